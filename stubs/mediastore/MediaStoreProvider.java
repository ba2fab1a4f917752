// Stand-in for the device's MediaStore provider (authority "media"), for runs under Robolectric:
// each query lists the image files under the external storage, oldest first, as rows of _id and
// _data; "_data=?" picks one file; images/media/<id> opens the file of that row.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if (projection == null) {
            projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        List<File> images = listImages();
        for (int i = 0; i < images.size(); i++) {
            String path = images.get(i).getPath();
            // Any selection other than _data=? yields no rows, and sortOrder is ignored here,
            // unlike the real MediaStore, which evaluates the selection as SQL and applies the
            // requested order.
            if (selection != null && !(selection.equals(MediaStore.Images.Media.DATA + "=?")
                    && path.equals(selectionArgs[0]))) {
                continue;
            }
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add(MediaStore.Images.Media._ID, i + 1);
            row.add(MediaStore.Images.Media.DATA, path);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<File> images = listImages();
        int index = (int) ContentUris.parseId(uri) - 1;
        if (index < 0 || index >= images.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(images.get(index), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removes nothing and reports zero rows, unlike the real MediaStore, which deletes the
        // matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /** The image files under the external storage, oldest first. */
    private static List<File> listImages() {
        List<File> images = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), images);
        images.sort(Comparator.comparingLong(File::lastModified).thenComparing(File::getPath));
        return images;
    }

    private static void collect(File dir, List<File> images) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, images);
            } else if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) {
                images.add(file);
            }
        }
    }
}
