/*
 * Opens on the position named in the intent, over its own copy of the intent's path list, and lets
 * a ViewPager page through that list. The activity and its inner adapter share that one list: the
 * adapter sizes the pager by it and builds each page as an ImageView holding a screen-sized decode
 * of the path at that index, while the delete action removes the current index from it. After a
 * delete, the file is removed, the media scanner is told of its path and the result is set; then
 * the pager is rebuilt, or the activity finishes once no path remains.
 */
package app.com.imagegallery2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.constant.Constants;

import com.infuseapps.gallery.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the grid's images full screen, one a page, from the tapped one on; the user swipes to
 * the others and may delete the one shown.
 */
public class FullScreenViewActivity extends Activity {
    /**
     * Owned by this activity and read live by the adapter; a pager position is an index into it,
     * so removing an entry shifts every later page down by one.
     */
    private ArrayList<String> imagePathStringArrayList;
    private ViewPager viewPager;
    private FullScreenImageAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullscreen_view_layout);

        // A copy, so that a delete here leaves the caller's list as it is.
        imagePathStringArrayList = new ArrayList<>(getIntent().getStringArrayListExtra("imagespatharrlist"));
        viewPager = findViewById(R.id.pager);
        mAdapter = new FullScreenImageAdapter();
        viewPager.setAdapter(mAdapter);
        // A missing extra means page 0. This is set after setAdapter, since the pager can only
        // move among the pages its adapter reports.
        viewPager.setCurrentItem(getIntent().getIntExtra("imagePosition", 0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_grid, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item falls through to the superclass unhandled.
        if (item.getItemId() == R.id.grid_menu_delete) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
            mBuilder.setTitle("Delete");
            mBuilder.setMessage("Are you sure you want to delete this image?");
            mBuilder.setPositiveButton("Delete", new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Removes the page on screen; with [blue, green, red] at page 0, blue goes and
                    // the list becomes [green, red], so page 0 then shows green.
                    String path = imagePathStringArrayList.remove(viewPager.getCurrentItem());
                    new File(path).delete();
                    // Lets the MediaStore drop its entry for the path; no callback is wanted, so
                    // both last arguments are null.
                    MediaScannerConnection.scanFile(FullScreenViewActivity.this, new String[]{path}, null, null);
                    // The grid reloads after a delay, as after a delete from the grid itself.
                    setResult(Constants.REFRESH_GALLERY_WITH_DELAY_CODE);
                    // With no path left there is no page to show, so the activity closes instead
                    // of showing an empty pager.
                    if (imagePathStringArrayList.isEmpty()) {
                        finish();
                    } else {
                        // Because getItemPosition gives POSITION_NONE, this makes the pager
                        // discard its pages and rebuild them from the shortened list.
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
            mBuilder.setNegativeButton("Cancel", null);
            mBuilder.show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Decodes the file sampled down by powers of two while it stays larger than the screen.
     */
    private Bitmap decodeSampledBitmap(String path) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight and decodes no pixels; for a file that
        // cannot be decoded they become -1, the loop below never runs and the second decode gives
        // null, which leaves the page empty.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Halves again only while both sides would stay at least screen size; a 4000x3000 file on
        // an 800x600 screen goes 1, 2, then 4 and stops, since 4000/8 = 500 is under 800, giving
        // about 1000x750.
        while (options.outWidth / (options.inSampleSize * 2) >= metrics.widthPixels
                && options.outHeight / (options.inSampleSize * 2) >= metrics.heightPixels) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private class FullScreenImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imagePathStringArrayList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's view itself as its key, so comparing identity is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imgDisplay = new ImageView(FullScreenViewActivity.this);
            imgDisplay.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Decoding runs on the main thread whenever the pager builds a page.
            imgDisplay.setImageBitmap(decodeSampledBitmap(imagePathStringArrayList.get(position)));
            container.addView(imgDisplay);
            return imgDisplay;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // Pages are made anew after a delete, so none shows a removed image.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
