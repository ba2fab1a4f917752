package app.com.imagegallery2;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): MainImagesActivity on the pictures of -Dpictures=DIR. Prints the paths the
 * grid shows and saves a screenshot to target/gallery.png. Plain `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryStart {

    @Test
    public void start() throws Exception {
        Device.mediaStore(true);
        Device.pictures().mkdirs();
        for (File picture : new File(System.getProperty("pictures")).listFiles()) {
            Files.copy(picture.toPath(), new File(Device.pictures(), picture.getName()).toPath(),
                    StandardCopyOption.COPY_ATTRIBUTES);
        }
        MainImagesActivity activity = Robolectric.buildActivity(MainImagesActivity.class).setup().get();
        GridView grid = Device.waitForLoad(activity);

        View window = activity.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        try (FileOutputStream out = new FileOutputStream("target/gallery.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A tap on the first tile hands the grid's paths, in its order, to the full-screen view.
        if (grid.getAdapter() != null) {
            Device.tap(grid, 0);
            for (String path : shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("imagespatharrlist")) {
                System.out.println(path);
            }
        }
        System.out.println("Screenshot: target/gallery.png");
    }
}
