package app.com.imagegallery2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.infuseapps.gallery.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainImagesActivityTest {

    /**
     * setup runs the activity through create, start and resume and makes it visible before
     * returning.
     */
    private MainImagesActivity start() {
        return Robolectric.buildActivity(MainImagesActivity.class).setup().get();
    }

    @Test
    public void startShowsEveryImageNewestFirstWithThumbnails() throws Exception {
        Device.mediaStore(true);
        // Written out of time order, so the grid's order must come from the modification times and
        // not from the order of writing.
        Device.picture("old.png", Color.RED, 1_000_000L);
        Device.picture("new.png", Color.BLUE, 3_000_000L);
        Device.picture("mid.png", Color.GREEN, 2_000_000L);
        MainImagesActivity activity = start();
        GridView grid = Device.waitForLoad(activity);

        // With default qualifiers the activity holds a phone in portrait; compare the large-land
        // test below.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(3, grid.getNumColumns());
        assertEquals(3, grid.getAdapter().getCount());
        int[] newestFirst = {Color.BLUE, Color.GREEN, Color.RED};
        for (int i = 0; i < 3; i++) {
            assertEquals(newestFirst[i], Device.shown(grid.getChildAt(i)));
        }
    }

    @Test
    public void storageIsAskedForLoadsWhenGrantedAndClosesWhenDenied() throws Exception {
        // Storage is not granted, so the activity has to ask for it.
        Device.mediaStore(false);
        Device.picture("one.png", Color.RED, 1_000_000L);
        MainImagesActivity denied = start();
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Both requested permissions are answered as denied.
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The app was not allowed to read"));
        assertTrue(denied.isFinishing());

        // A second activity over the same ungranted state asks again; granting both then lets the
        // load run.
        MainImagesActivity granted = start();
        request = shadowOf(granted).getLastRequestedPermission();
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        GridView grid = Device.waitForLoad(granted);
        assertEquals(1, grid.getAdapter().getCount());
        // Selection works on the grid loaded after the grant.
        Device.longPress(grid, 0);
        assertTrue(granted.isSelectionModeEnabled);
    }

    @Test
    public void noImagesShowsTheMessageAndBackCloses() throws Exception {
        // No pictures are written, so the load finds none.
        Device.mediaStore(true);
        MainImagesActivity activity = start();
        GridView grid = Device.waitForLoad(activity);

        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noImgMsgTextView).getVisibility());
        assertEquals("No images found", ShadowToast.getTextOfLatestToast());
        // Changing columns with no images must not throw before the test goes on to back.
        shadowOf(activity).clickMenuItem(R.id.changeGrid);
        // With no selection active, back closes the activity.
        Device.pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressSelectsTapsToggleAndBackLeavesSelectionThenCloses() throws Exception {
        Device.mediaStore(true);
        Device.picture("a.png", Color.RED, 1_000_000L);
        Device.picture("b.png", Color.GREEN, 2_000_000L);
        MainImagesActivity activity = start();
        GridView grid = Device.waitForLoad(activity);

        // The action mode title gives the count of selected tiles in parentheses.
        Device.longPress(grid, 0);
        assertEquals("(1)", activity.mActionMode.getTitle());
        Device.tap(grid, 1);
        assertEquals("(2)", activity.mActionMode.getTitle());
        // A second tap on tile 0 deselects it, leaving only position 1 in the selection list.
        Device.tap(grid, 0);
        assertEquals("(1)", activity.mActionMode.getTitle());
        assertEquals(1, (int) activity.selectionIntegerArrayList.get(0));

        // The first back only leaves selection mode and empties the list; the second closes the
        // activity.
        Device.pressBack(activity);
        assertFalse(activity.isSelectionModeEnabled);
        assertTrue(activity.selectionIntegerArrayList.isEmpty());
        assertFalse(activity.isFinishing());
        Device.pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteAsksThenRemovesTheSelectedFilesAndReloadsAfterFourSeconds() throws Exception {
        Device.mediaStore(true);
        // By time, c (blue) is tile 0, b (green) is tile 1 and a (red) is tile 2.
        File kept = Device.picture("a.png", Color.RED, 1_000_000L);
        File second = Device.picture("b.png", Color.GREEN, 2_000_000L);
        File first = Device.picture("c.png", Color.BLUE, 3_000_000L);
        MainImagesActivity activity = start();
        GridView grid = Device.waitForLoad(activity);

        // The long press selects tile 0 and the tap after it deselects it, so delete finds nothing
        // selected and shows only the toast.
        Device.longPress(grid, 0);
        Device.tap(grid, 0);
        activity.mActionMode.getMenu().performIdentifierAction(R.id.grid_menu_delete, 0);
        assertEquals("Please select one or more images to delete", ShadowToast.getTextOfLatestToast());

        // One selected file gets the singular question.
        Device.tap(grid, 0);
        activity.mActionMode.getMenu().performIdentifierAction(R.id.grid_menu_delete, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete selected image?", shadowOf(dialog).getMessage());
        // Cancelling leaves selection mode and keeps the file.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isSelectionModeEnabled);
        assertTrue(first.exists());

        // Two selected files get the plural question; confirming removes both and reports the path
        // to the media scanner, while a.png stays.
        Device.longPress(grid, 0);
        Device.tap(grid, 1);
        activity.mActionMode.getMenu().performIdentifierAction(R.id.grid_menu_delete, 0);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete selected images?", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.exists());
        assertFalse(second.exists());
        assertTrue(kept.exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(first.getPath()));

        // Right after the delete the grid still lists three; only after four seconds of looper
        // time does the reload show the one remaining red picture.
        assertEquals(3, grid.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Device.waitForLoad(activity);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(Color.RED, Device.shown(grid.getChildAt(0)));
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void changeGridTogglesThreeAndTwoColumnsWithTilesByDensityTier() throws Exception {
        Device.mediaStore(true);
        Device.picture("a.png", Color.RED, 1_000_000L);
        MainImagesActivity activity = start();
        GridView grid = Device.waitForLoad(activity);
        // 480 dpi: 480 * 2.2 = 1056 for three columns, 480 * 3.3 = 1584 for two, over density 3.
        assertEquals(352, grid.getChildAt(0).getLayoutParams().width);

        shadowOf(activity).clickMenuItem(R.id.changeGrid);
        // A spinner covers the column change and is gone after one second of looper time.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(spinner.isShowing());
        assertEquals(2, grid.getNumColumns());
        assertEquals(528, grid.getChildAt(0).getLayoutParams().width);

        // A second click switches back to three columns and the narrower tiles.
        shadowOf(activity).clickMenuItem(R.id.changeGrid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, grid.getNumColumns());
        assertEquals(352, grid.getChildAt(0).getLayoutParams().width);
    }

    @Test
    @Config(qualifiers = "large-land")
    public void tabletIsHeldInLandscapeWithFiveColumns() {
        // Storage is not granted and nothing waits for a load; only the orientation and column
        // count are checked.
        Device.mediaStore(false);
        MainImagesActivity activity = start();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(5, ((GridView) activity.findViewById(R.id.gridView)).getNumColumns());
    }

    @Test
    public void moreAppsOpensThePlayStorePageOrSaysItIsMissing() {
        Device.mediaStore(false);
        MainImagesActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.openPlayStore);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The first click starts a VIEW intent for a play.google.com URI.
        assertEquals("play.google.com", intent.getData().getHost());

        // With checkActivities on, Robolectric's startActivity throws ActivityNotFoundException
        // when nothing resolves the intent, as on a device without the store; the activity then
        // shows the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.openPlayStore);
        assertEquals("Play store app not found.", ShadowToast.getTextOfLatestToast());
    }
}
