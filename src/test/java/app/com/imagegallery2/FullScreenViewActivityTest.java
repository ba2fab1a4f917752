/*
 * Runs the grid and the full-screen view together under Robolectric with native graphics, so test
 * pictures are real PNGs whose centre pixel tells which image a view holds. The tap helper must
 * run first in each test: it writes three pictures, starts the grid, waits for the load, taps a
 * tile and returns the intent the grid started, which the test then feeds to
 * FullScreenViewActivity. The fields it sets let tests check files and send results back to that
 * same grid.
 */
package app.com.imagegallery2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import app.constant.Constants;

import com.infuseapps.gallery.R;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullScreenViewActivityTest {
    /**
     * Set by tap; null until it has run.
     */
    private File red;
    private File green;
    private File blue;
    private MainImagesActivity grid;

    /** Three pictures in the grid, blue green red; a tap on a tile gives the full-screen intent. */
    private Intent tap(int position) throws Exception {
        Device.mediaStore(true);
        // Modification times set the grid's order, newest first: blue (3,000,000), then green,
        // then red, so position 1 is green.
        red = Device.picture("red.png", Color.RED, 1_000_000L);
        green = Device.picture("green.png", Color.GREEN, 2_000_000L);
        blue = Device.picture("blue.png", Color.BLUE, 3_000_000L);
        grid = Robolectric.buildActivity(MainImagesActivity.class).setup().get();
        Device.tap(Device.waitForLoad(grid), position);
        ShadowActivity.IntentForResult started = shadowOf(grid).getNextStartedActivityForResult();
        // The grid starts the full-screen view for a result with request code 200.
        assertEquals(200, started.requestCode);
        return started.intent;
    }

    /** The page that the pager shows. */
    private static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages sit side by side at multiples of the pager width, so the one whose left edge
            // equals the scroll offset is on screen; in mid-scroll none matches and the helper
            // throws.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page at " + pager.getScrollX());
    }

    @Test
    public void tapShowsThatImageFullScreenAndASwipeTheNext() throws Exception {
        Intent intent = tap(1);
        assertEquals(FullScreenViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Arrays.asList(blue.getPath(), green.getPath(), red.getPath()),
                intent.getStringArrayListExtra("imagespatharrlist"));
        assertEquals(green.getPath(), intent.getStringExtra("imagePath"));
        assertEquals(1, intent.getIntExtra("imagePosition", -1));

        FullScreenViewActivity full = Robolectric.buildActivity(FullScreenViewActivity.class, intent).setup().get();
        ViewPager pager = full.findViewById(R.id.pager);
        assertEquals(Color.GREEN, Device.shown(page(pager)));

        pager.beginFakeDrag();
        // A leftward drag of 70% of the width moves the pager from page 1 to page 2, as asserted
        // below.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        // One second of looper time lets the settle scroll run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll(); // what the next frame's draw does: the page settles
        assertEquals(2, pager.getCurrentItem());
        assertEquals(Color.RED, Device.shown(page(pager)));
    }

    @Test
    public void deleteThereRemovesTheFileAndTheGridReloadsAfterTheDelay() throws Exception {
        Intent intent = tap(0);
        FullScreenViewActivity full = Robolectric.buildActivity(FullScreenViewActivity.class, intent).setup().get();
        shadowOf(full).clickMenuItem(R.id.grid_menu_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(blue.exists());
        assertEquals(Constants.REFRESH_GALLERY_WITH_DELAY_CODE, shadowOf(full).getResultCode());
        // Page 0 now holds what was page 1.
        assertEquals(Color.GREEN, Device.shown(page(full.findViewById(R.id.pager))));

        GridView images = grid.findViewById(R.id.gridView);
        // Hands the grid the full-screen view's result, as if that activity had finished with it.
        shadowOf(grid).receiveResult(intent, Constants.REFRESH_GALLERY_WITH_DELAY_CODE, null);
        // Nothing reloads yet: the refresh waits on a delay that only idleFor advances.
        assertEquals(3, images.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Device.waitForLoad(grid);
        assertEquals(2, images.getAdapter().getCount());
        assertEquals(Color.GREEN, Device.shown(images.getChildAt(0)));

        assertTrue(green.delete());
        // The plain refresh code reloads without that delay: waitForLoad alone, with no idleFor,
        // brings the count to 1.
        shadowOf(grid).receiveResult(intent, Constants.REFRESH_GALLERY_CODE, null);
        assertEquals(2, images.getAdapter().getCount()); // the old list stays while the loader runs
        Device.waitForLoad(grid);
        assertEquals(1, images.getAdapter().getCount());
    }
}
