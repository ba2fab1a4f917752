/*
 * Shows the images the media store lists as a thumbnail grid, lets the user mark several and
 * delete them, and opens a tapped image in FullScreenViewActivity. onCreate checks storage
 * permission and calls loadImageGallery. That method's worker thread reads file paths and passes
 * them through a Handler to the main thread, where a new ImageAdapter is attached. The adapter
 * draws cells from imagePathStringArrayList, fetches thumbnails on demand into bitmapImageMap, and
 * styles them from selectionIntegerArrayList and isSelectionModeEnabled. After a delete, or a
 * refresh result code from the full-screen view, the gallery is rescanned and loadImageGallery
 * runs again.
 */
package app.com.imagegallery2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.constant.Constants;

import com.infuseapps.gallery.R;
import com.startapp.android.publish.StartAppSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

public class MainImagesActivity extends Activity {
    /**
     * Request code matched in onRequestPermissionsResult for the combined read and write storage
     * request.
     */
    private static final int REQUEST_READ_STORAGE = 100;
    /**
     * Image file paths in reversed cursor order; a list index is both the grid position and the
     * value stored in selectionIntegerArrayList.
     */
    private ArrayList<String> imagePathStringArrayList = new ArrayList<>();
    /**
     * Thumbnail cache keyed by file path. getView empties it once it holds more than 400 entries,
     * and it is also cleared on every reload and before opening the full-screen view.
     */
    private LinkedHashMap<String, Bitmap> bitmapImageMap = new LinkedHashMap<>();
    private ContentResolver contentResolver;
    /**
     * Holds either 3 or 2; the grid-toggle menu item flips between them.
     */
    private int nosOfColumns = 3;
    private GridView imagesGrid;
    /**
     * Set by the loader thread when the image query returns no rows, so the handler shows the
     * empty message instead of the grid.
     */
    private boolean isNoImage;
    private TextView noImgMsgTextView;
    /**
     * Not a screen density but the side of a grid cell before getActualDPsFromPixels scales it; it
     * is also passed to the full-screen view.
     */
    public float densityDpi;
    /**
     * Holds the latest path query and is closed at the end of getRealPathFromUri.
     */
    private Cursor cursor;
    private Activity mActivity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_grid_layout);

        // Thumbnail size grows with screen density
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // A density of 1.0 means 160 dpi, so a density of 3.0 gives 480.
        deviceDensity = metrics.density * 160f;
        densityDpi = deviceDensity;
        // At 480 dpi the 2.2 branch gives 1056. Below 240 dpi the value stays the raw dpi, and
        // exactly 240 multiplies by 1.
        if (densityDpi >= 560f) {
            densityDpi *= 2.8;
        } else if (densityDpi >= 480f) {
            densityDpi *= 2.2;
        } else if (densityDpi >= 400f) {
            densityDpi *= 1.8;
        } else if (densityDpi >= 320f) {
            densityDpi *= 1.45;
        } else if (densityDpi >= 240f)
            densityDpi *= 1;

        // resetImageSelection skips all its work while this list is still null.
        selectionIntegerArrayList = new ArrayList<>();
        System.out.println("densityDpi >>>  " + densityDpi);
        imagesGrid = findViewById(R.id.gridView);

        noImgMsgTextView = findViewById(R.id.noImgMsgTextView);
        mActivity = MainImagesActivity.this;

        //==================   StartApp SDK code ==============================//
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);


        //============  orientation setting code ================//
        if (isTablet(this.mActivity)) {
            // Large and extra-large screens are locked to landscape with five columns.
            // nosOfColumns still reads 3, so the first grid toggle goes to two columns.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            imagesGrid.setNumColumns(5);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // Loading starts at once only if both read and write are already granted; otherwise both
        // are requested and loading waits for onRequestPermissionsResult.
        boolean result_read_storage=false;
        if (     ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
            result_read_storage=true;
        }
        if (!result_read_storage){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_READ_STORAGE);
        }else {
            // A failure while starting the load is reported by a toast rather than closing the
            // screen.
            try {
                loadImageGallery();
            } catch (Exception e) {
                e.printStackTrace();
                showErrorHandleMsg();
            }
        }

        // Attached whether storage access was granted before creation or is granted at the prompt.
        imagesGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {
                // The first long press starts the contextual action mode and highlights the
                // pressed cell. The position is not added to selectionIntegerArrayList here, since
                // only the item click listener changes that list. Later long presses do nothing
                // while the mode is active.
                if (!isSelectionModeEnabled) {
                    isSelectionModeEnabled = true;
                    mActionMode = MainImagesActivity.this.startActionMode(mContentSelectionActionModeCallback);
                    if (v instanceof ImageView) {
                        ImageView imgImageView = (ImageView) v;
                        imgImageView.setBackgroundResource(R.drawable.grid_bg_selected);
                        imgImageView.setColorFilter(Color.parseColor("#70000000"));
                    }
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }


    /**
     * Contextual bar for multi-select deletion. Its title shows the selected count, and ending the
     * mode clears the selection.
     */
    private ActionMode.Callback mContentSelectionActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            MainImagesActivity.this.getMenuInflater().inflate(R.menu.menu_grid, menu);
            // The title starts at one; the item click listener rewrites it with the list size
            // after each tap.
            actionMode.setTitle("(1)");
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.grid_menu_delete: {
                    // An empty selection only gets a toast and leaves the action mode open.
                    if (selectionIntegerArrayList.size() == 0) {
                        Toast mToast = Toast.makeText(MainImagesActivity.this, "Please select one or more images to delete", Toast.LENGTH_LONG);
                        mToast.setGravity(Gravity.CENTER, 0, 0);
                        mToast.show();
                    } else {
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(MainImagesActivity.this);
                        mBuilder.setTitle("Delete");
                        if (selectionIntegerArrayList.size() == 1) {
                            mBuilder.setMessage("Are you sure you want to delete selected image?");
                        } else {
                            mBuilder.setMessage("Are you sure you want to delete selected images?");
                        }
                        mBuilder.setPositiveButton("Delete", new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each selected position is mapped to its path, so the media
                                // scanner can be told which files were removed. Files are deleted
                                // one by one on the main thread while the progress dialog shows.
                                String deletedPaths[] = new String[selectionIntegerArrayList.size()];
                                deleteImgProgressDialog = ProgressDialog.show(MainImagesActivity.this, "", "deleting images...");
                                for (int i = 0; i < selectionIntegerArrayList.size(); i++) {
                                    String uriPath = imagePathStringArrayList.get(selectionIntegerArrayList.get(i));
                                    deletedPaths[i] = uriPath;
                                    deletePicture(uriPath);
                                }
                                // Finishing the action mode and scheduling the reload both happen
                                // inside this call.
                                callBroadCastToRefreshGallery(deletedPaths);
                            }
                        });
                        mBuilder.setNegativeButton("Cancel", new OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Finishing the mode triggers onDestroyActionMode, which clears
                                // the selection.
                                mActionMode.finish();
                            }
                        });
                        mBuilder.show();
                    }

                    break;
                }
            }
            return false;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            System.out.println("Action mode cancel");
            // Cancel and delete both end here, which clears the selection list and redraws the
            // cells without highlights.
            resetImageSelection();
        }
    };

    public ProgressDialog deleteImgProgressDialog;
    public boolean isSelectionModeEnabled;
    public float deviceDensity;

    public ArrayList<Integer> selectionIntegerArrayList;
    public ActionMode mActionMode;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.changeGrid: {
                // Toggles between three and two columns and resizes both the column width and the
                // cell size. The spinner is dismissed by a one-second timer, not by any loading
                // step.
                final ProgressDialog pd = new ProgressDialog(this, R.style.MyTheme);
                pd.setCancelable(false);
                pd.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                pd.show();

                nosOfColumns = nosOfColumns == 3 ? 2 : 3;
                // At 480 dpi, getActualDPsFromPixels turns 200 into 66 and 100 into 33.
                int columnWidth = nosOfColumns == 3 ? 100 : 200;
                imagesGrid.setColumnWidth((int) getActualDPsFromPixels(this, columnWidth));
                if (nosOfColumns == 3)
                    getUpdatedDPI(3);
                else
                    getUpdatedDPI(2);

                imagesGrid.setNumColumns(nosOfColumns);
                // The adapter is null until the first load succeeds, so toggling before then only
                // changes the grid settings.
                if (mImageAdapter != null)
                    mImageAdapter.notifyDataSetChanged();
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pd != null)
                            pd.dismiss();
                    }
                }, 1000);
                break;
            }
            case R.id.openPlayStore: {
                try {
                    // If no app can handle the link, startActivity throws and the toast is shown
                    // instead.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Play store app not found.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * to get updated dpi when the number of grid columns changes.....
     */
    private void getUpdatedDPI(int columns) {

        // Recomputes densityDpi from the raw deviceDensity rather than its current value, so
        // toggling back and forth never compounds. Each two-column factor is 1.5 times the
        // three-column one; for example, 480 dpi gives 1056 for three columns and 1584 for two.
        // Below 240 dpi neither branch assigns, so densityDpi keeps its old value.
        if (columns == 3) {
            if (deviceDensity >= 560f) {
                densityDpi = (float) (deviceDensity * 2.8);
            } else if (deviceDensity >= 480f) {
                densityDpi = (float) (deviceDensity * 2.2);
            } else if (deviceDensity >= 400f) {
                densityDpi = (float) (deviceDensity * 1.8);
            } else if (deviceDensity >= 320f) {
                densityDpi = (float) (deviceDensity * 1.45);
            } else if (deviceDensity >= 240f)
                densityDpi = deviceDensity * 1;

        } else {
            if (deviceDensity >= 560f) {
                densityDpi = (float) (deviceDensity * 4.2);
            } else if (deviceDensity >= 480f) {
                densityDpi = (float) (deviceDensity * 3.3);
            } else if (deviceDensity >= 400f) {
                densityDpi = (float) (deviceDensity * 2.7);
            } else if (deviceDensity >= 320f) {
                densityDpi = (float) (deviceDensity * 2.175);
            } else if (deviceDensity >= 240f)
                densityDpi = (float) (deviceDensity * 1.5);
        }

    }

    public void onBackPressed() {
        // Back first leaves selection mode; only a press outside selection mode closes the
        // activity. The selection is cleared either way.
        if (isSelectionModeEnabled) {
            isSelectionModeEnabled = false;
        } else
            finish();
        resetImageSelection();
    }

    private void resetImageSelection() {
        if (selectionIntegerArrayList != null) {
            isSelectionModeEnabled = false;
            selectionIntegerArrayList.clear();
            // The grid has no adapter while it loads or when there are no images.
            if (mImageAdapter != null)
                mImageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A missing path is skipped silently and a failed delete is only logged, so the rescan and
     * reload that follow still run.
     */
    public void deletePicture(String imgPath) {
        File fDelete = new File(imgPath);
        if (fDelete.exists()) {
            if (fDelete.delete()) {
                Log.e("Delete", "file Deleted :" + imgPath);
            } else {
                Log.e("Delete", "file not Deleted :" + imgPath);
            }
        }
    }

    private ProgressDialog mDelayProgressDialog;

    public void callBroadCastToRefreshGallery(String deletedPaths[]) {
        // The delete item exists only while the action mode is open, so mActionMode is set here.
        // Ending the mode clears the selection before the grid reloads.
        mActionMode.finish();
        // From API 14 only the deleted paths are rescanned, so the media store drops their rows.
        // Older systems get a media-mounted broadcast for the whole external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MediaScannerConnection.scanFile(this, deletedPaths, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("Gallery", "Scanned " + path + ":");
                            Log.i("Gallery", "-> uri=" + uri);
                        }
                    });
        } else {
            Log.e("Gallery", " < 14");
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }

        deleteImgProgressDialog.dismiss();

        // The reload waits a fixed 4000 ms instead of waiting for onScanCompleted, so the scan can
        // update the store before the path query runs again.
        mDelayProgressDialog = ProgressDialog.show(mActivity, "", "refreshing gallery...");
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mDelayProgressDialog.dismiss();
                    loadImageGallery();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 4000);
    }

    private ProgressDialog imgProgressDialog;

    public void loadImageGallery() throws Exception {
        // Must be called on the main thread, because the handler below binds to the calling
        // thread's looper and changes views.
        imgProgressDialog = ProgressDialog.show(mActivity, "", "loading images...");
        // The thumbnail cache is emptied first. The path list is replaced only in the handler, so
        // the attached adapter keeps reading the old list while the worker thread fills a new one.
        bitmapImageMap.clear();
        final Handler imageLoadHandler = new Handler() {
            public void handleMessage(Message msg) {
                // msg.obj is the list built by getRealPathFromUri on the worker thread.
                imagePathStringArrayList = (ArrayList<String>) msg.obj;
                // An empty query hides the grid and shows the message and toast instead of
                // attaching an adapter.
                if (isNoImage) {
                    imagesGrid.setVisibility(View.GONE);
                    noImgMsgTextView.setVisibility(View.VISIBLE);
                    Toast mToast = Toast.makeText(mActivity, getString(R.string.no_img), Toast.LENGTH_LONG);
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                    imgProgressDialog.dismiss();
                } else {
                    // A new adapter is built only after the worker thread has handed over the
                    // filled path list.
                    mImageAdapter = new ImageAdapter(MainImagesActivity.this.mActivity);
                    imagesGrid.setAdapter(mImageAdapter);
                    imagesGrid.setOnItemClickListener(new OnItemClickListener() {
                        public void onItemClick(AdapterView a, View v, int position, long id) {
                            if (isSelectionModeEnabled) {
                                // remove(Integer) removes the position by value, so it is not
                                // taken as a list index.
                                if (selectionIntegerArrayList.contains(position)) {
                                    selectionIntegerArrayList.remove(Integer.valueOf(position));
                                } else {
                                    selectionIntegerArrayList.add(position);
                                }

                                try {
                                    if (mActionMode != null)
                                        mActionMode.setTitle("(" + selectionIntegerArrayList.size() + ")");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Redraws the cells so getView applies or clears the highlight for
                                // the changed position.
                                mImageAdapter.notifyDataSetChanged();
                            } else {
                                Intent mIntent = new Intent(MainImagesActivity.this,
                                        FullScreenViewActivity.class);
                                // The full list, the tapped path and its index travel together.
                                // 200 is the request code that onActivityResult matches.
                                mIntent.putStringArrayListExtra("imagespatharrlist", imagePathStringArrayList);
                                mIntent.putExtra("imagePath", imagePathStringArrayList.get(position));
                                mIntent.putExtra("imagePosition", position);
                                mIntent.putExtra("deviceDensity", densityDpi);
                                // The thumbnail cache is dropped before leaving, and a refresh
                                // result on return clears it again through loadImageGallery.
                                bitmapImageMap.clear();
                                startActivityForResult(mIntent, 200);
                            }

                        }
                    });
                    imgProgressDialog.dismiss();
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                // contentResolver is assigned before the message is sent, so it is set by the time
                // the handler creates the adapter that uses it.
                contentResolver = getContentResolver();
                imageLoadHandler.obtainMessage(0, getRealPathFromUri(MainImagesActivity.this,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI)).sendToTarget();
            }
        }.start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 200 with result 500 or REFRESH_GALLERY_CODE reloads at once.
        // REFRESH_GALLERY_WITH_DELAY_CODE reloads after the same 4000 ms wait used after deleting.
        // Any other result changes nothing.
        if ((requestCode == 200 && resultCode == 500) || (requestCode == 200 && resultCode == Constants.REFRESH_GALLERY_CODE)) {


            try {
                loadImageGallery();
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (requestCode == 200 && resultCode == Constants.REFRESH_GALLERY_WITH_DELAY_CODE) {

            mDelayProgressDialog = ProgressDialog.show(mActivity, "", "refreshing gallery...");
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        mDelayProgressDialog.dismiss();
                        loadImageGallery();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 4000);


        }

    }

    public Bitmap getThumbnail(ContentResolver cr, String path)
            throws Exception {

        // Finds the media-store id of the row whose DATA column equals the path, then asks for its
        // MINI_KIND thumbnail with a sample size of 2. It returns null when no row matches, and
        // the cursor is closed on both branches.
        Cursor ca = cr.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{path}, null);
        Bitmap bitmap = null;
        if (ca != null && ca.moveToFirst()) {
            int id = ca.getInt(ca.getColumnIndex(MediaStore.Images.Media._ID));
            ca.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id,
                    MediaStore.Images.Thumbnails.MINI_KIND, options);

        } else if (ca != null) {
            ca.close();
        }
        return bitmap;
    }

    /**
     * Runs on the loader thread. It fills and returns a new path list, which the handler then
     * hands to the adapter on the main thread.
     */
    public ArrayList<String> getRealPathFromUri(Context context, Uri contentUri) {
        ArrayList<String> pathArrayList = new ArrayList<>();
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj,
                    null, null, null);
            // moveToFirst on an empty cursor leaves it after the last row, so the loop adds
            // nothing.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                pathArrayList.add(cursor.getString(column_index));
                cursor.moveToNext();
            }

        } finally {
            // Runs even if reading fails, so a query with no rows still sets isNoImage and the
            // cursor is closed.
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    isNoImage = true;
                }
                cursor.close();
            }
            // Reversing puts the last row the cursor returned first in the grid.
            Collections.reverse(pathArrayList);

        }
        return pathArrayList;
    }

    public ImageAdapter mImageAdapter;

    /**
     * Reads the outer path list, cache, selection and densityDpi directly, so notifyDataSetChanged
     * is enough to apply a change to any of them.
     */
    private class ImageAdapter extends BaseAdapter {

        private Context context;

        public ImageAdapter(Context localContext) {
            context = localContext;
        }

        @Override
        public int getCount() {
            // Counts whatever list the field holds now; the handler swaps that field on the main
            // thread.
            return imagePathStringArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            // The item is its own position; callers use that position to index the path list.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // When more than 400 thumbnails are cached, the whole cache is dropped rather than
            // trimmed.
            if (bitmapImageMap.size() > 400)
                bitmapImageMap.clear();

            ImageView picturesView;
            if (convertView == null) {
                picturesView = new ImageView(context);
            } else {
                picturesView = (ImageView) convertView;
            }

            picturesView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            picturesView.setPadding(8, 8, 8, 8);
            // Each cell is a square whose side is densityDpi after getActualDPsFromPixels. For
            // example, 320 dpi gives 464 for three columns, which becomes 232 pixels.
            picturesView.setLayoutParams(new GridView.LayoutParams((int) getActualDPsFromPixels(mActivity, (int) densityDpi), (int) getActualDPsFromPixels(mActivity, (int) densityDpi)));
            try {
                final Bitmap mBitmap = bitmapImageMap.get(imagePathStringArrayList.get(position));
                if (mBitmap != null) {
                    picturesView.setImageBitmap(mBitmap);
                } else {
                    // A cache miss loads the thumbnail on the main thread. A null result is stored
                    // too, but it reads back as null, so that path is queried again on the next
                    // draw.
                    final Bitmap mBitmap1 = getThumbnail(contentResolver,
                            imagePathStringArrayList.get(position));
                    picturesView.setImageBitmap(mBitmap1);
                    bitmapImageMap.put(imagePathStringArrayList.get(position), mBitmap1);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both states set the background and the filter explicitly, because a recycled view
            // still carries the styling of the cell it last showed.
            if (isSelectionModeEnabled) {
                if (selectionIntegerArrayList.contains(position)) {
                    picturesView.setBackgroundResource(R.drawable.grid_bg_selected);
                    // The 0x70 alpha darkens the selected image; the 0 used for unselected cells
                    // is fully transparent, so no tint shows.
                    picturesView.setColorFilter(Color.parseColor("#70000000"));
                } else {
                    picturesView.setBackgroundResource(R.drawable.grid_bg);
                    picturesView.setColorFilter(0);
                }
            } else {
                picturesView.setBackgroundResource(R.drawable.grid_bg);
                picturesView.setColorFilter(0);
            }
            return picturesView;
        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_READ_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only the first result, READ_EXTERNAL_STORAGE, decides whether loading
                    // starts; the write result is not checked.
                    try {
                        loadImageGallery();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorHandleMsg();
                    }
                } else {
                    Toast toast = Toast.makeText(this, "The app was not allowed to read to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // On refusal the toast is shown and the activity closes.
                    finish();
                }
                return;
            }
        }
    }

    public float getActualDPsFromPixels(Context context, int pixels) {
        Resources r = context.getResources();
        // Divides by the display's scale factor: 300 at 480 dpi gives 100, and at 160 dpi the
        // value is unchanged.
        return pixels / (r.getDisplayMetrics().densityDpi / 160f);
    }

    private void showErrorHandleMsg() {
        Toast mToast = Toast.makeText(mActivity, getString(R.string.error_msg), Toast.LENGTH_LONG);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    public static boolean isTablet(Context context) {
        // Masks the size bits of screenLayout, so LARGE and XLARGE screens both count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
