/*
 * Robolectric tests of the index screen, Gallery111911, launched through the manifest's launcher
 * intent, so they also prove which activity is the launcher. They cover grid sizing, thumbnail
 * loading, opening the viewer, the context menu and sharing through FileAssetProvider. They also
 * cover each branch of the wallpaper flow: permission already granted, permission requested, a
 * rationale dialog, and the fallbacks when no app or picker takes the photo. MediaStoreFake is
 * kept in a field so tests can pre-list paths and read back what the screen inserted.
 */
package com.mivorio.dev680484.app696229;

import static com.mivorio.dev680484.app696229.TestSupport.asset;
import static com.mivorio.dev680484.app696229.TestSupport.chosen;
import static com.mivorio.dev680484.app696229.TestSupport.picture;
import static com.mivorio.dev680484.app696229.TestSupport.read;
import static com.mivorio.dev680484.app696229.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Gallery111911Test {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Kept so tests can add paths before an action and check afterwards what was inserted.
     */
    private TestSupport.MediaStoreFake mediaStore;

    @Before
    public void setUp() {
        TestSupport.resetImageLoading();
        mediaStore = TestSupport.MediaStoreFake.install();
    }

    /** Starts the manifest's launcher activity as Android does. */
    private Gallery111911 launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launcher intent, so the cast on return fails if the launcher is
        // not Gallery111911.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return (Gallery111911) Robolectric.buildActivity(type, launcher).setup().get();
    }

    private RecyclerView.ViewHolder holder(Gallery111911 activity, int position) {
        // Null for a position that has no laid-out view. The grid has at least three columns, so
        // all three tiles sit in the first row.
        return activity.recyclerView.findViewHolderForAdapterPosition(position);
    }

    private void select(Gallery111911 activity, int position, String title) {
        TestSupport.select(activity, holder(activity, position).itemView, title);
    }

    private void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static int colour(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The decoded bitmap must be ARGB_8888; the test fails here for any other format.
        assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
        // Only the centre pixel is read, so edges and scaling seams cannot change which channel
        // wins.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void launcherShowsTitleAndOneSquareThumbnailPerIndexFile() throws Exception {
        Gallery111911 activity = launch();

        assertEquals("Photo Gallery", activity.getTitle().toString());
        RecyclerView recycler = activity.recyclerView;
        assertEquals(3, recycler.getAdapter().getItemCount());

        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        // Example: a 480 by 800 screen gives a tile of min(160, 266) = 160 and ceil(480/160) = 3
        // columns. In landscape, 800 by 480 gives min(266, 160) = 160 and 5 columns.
        int tile = Math.min(width / 3, height / 3);
        int columns = (int) Math.ceil(width / (double) tile);
        assertEquals(columns, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());

        Rect offsets = new Rect();
        // Reads the first decoration's offsets for the first child; GridSpacingDecoration puts
        // half the spacing on each side.
        recycler.getItemDecorationAt(0).getItemOffsets(offsets, recycler.getChildAt(0), recycler, new RecyclerView.State());
        float density = app.getResources().getDisplayMetrics().density;
        // Left plus right must give the full 4 dp, rounded: at density 1.5, 2 dp per side is 3 px,
        // so 6 px together, and round(6.0) is 6.
        assertEquals(Math.round(4 * density), offsets.left + offsets.right);

        final int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int position = 0; position < 3; position++) {
            final ImageView thumbnail = ((Gallery111911.PhotoAdapter.PhotoViewHolder) holder(activity, position)).thumbnail;
            // Tiles fill the width exactly: in the 480-wide example, each thumbnail is 480 / 3 =
            // 160 px square.
            assertEquals(width / columns, thumbnail.getLayoutParams().width);
            assertEquals(width / columns, thumbnail.getLayoutParams().height);
            // Glide delivers thumbnails in the background, so each one is awaited before its pixel
            // is read.
            waitFor(() -> thumbnail.getDrawable() != null);
            int pixel = colour(thumbnail);
            // Compares the strongest channel instead of an exact colour, because lossy JPEG
            // decoding shifts the values slightly. A tie with blue resolves to blue.
            int strongest = Color.red(pixel) > Color.green(pixel) ? (Color.red(pixel) > Color.blue(pixel) ? Color.RED : Color.BLUE)
                    : (Color.green(pixel) > Color.blue(pixel) ? Color.GREEN : Color.BLUE);
            assertEquals(colours[position], strongest);
        }
    }

    @Test
    public void tapOpensViewerAtThatPhoto() throws Exception {
        Gallery111911 activity = launch();

        // performClick runs the tile's click listener at once, so the started intent can be read
        // right after.
        holder(activity, 1).itemView.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery111911_Content.class.getName(), started.getComponent().getClassName());
        // The -1 default makes a missing extra fail the check rather than pass as 0.
        assertEquals(1, started.getIntExtra("index_position", -1));
    }

    @Test
    public void longPressOffersWallpaperAndShare() throws Exception {
        Gallery111911 activity = launch();

        // Builds the context menu directly, as a long press on the tile would.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        holder(activity, 2).itemView.createContextMenu(menu);

        assertEquals("Photo", menu.getHeaderTitle().toString());
        assertEquals(2, menu.size());
        assertEquals("Set as wallpaper", menu.getItem(0).getTitle().toString());
        assertEquals("Share", menu.getItem(1).getTitle().toString());
        // The wallpaper item's id is 2, the same number later used as the permission request code.
        assertEquals(2, menu.getItem(0).getItemId());
    }

    @Test
    public void shareOffersTheAssetProviderUriThatServesThePhoto() throws Exception {
        Gallery111911 activity = launch();

        select(activity, 1, "Share");

        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI path is the asset path inside the assets folder; FileAssetProvider strips the
        // leading slash to open it.
        assertEquals("content://com.mivorio.dev680484.app696229.provider.FileAssetProvider/Gallery111911/gallery_0/green.jpg", uri.toString());
        ContentResolver resolver = app.getContentResolver();
        // The type comes from the .jpg extension alone.
        assertEquals("image/jpeg", resolver.getType(uri));
        assertArrayEquals(asset(app, "green.jpg"), read(resolver.openInputStream(uri)));
    }

    @Test
    public void wallpaperWithPermissionCopiesScansAndOffersSetAs() throws Exception {
        grantStorage();
        Gallery111911 activity = launch();

        // Permission is already held, so selecting the item copies the photo at once, with no
        // request.
        select(activity, 0, "Set as wallpaper");

        File copy = picture("wallpaper.jpg");
        assertArrayEquals(asset(app, "red.jpg"), read(new FileInputStream(copy)));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast must be the media scan for the new copy.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(copy.getAbsolutePath(), scan.getData().getPath());
        Intent attach = chosen(activity);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The copy becomes the first entry in MediaStoreFake, and the set-as intent carries its
        // content URI, media/1, rather than a file URI.
        assertEquals(Uri.parse("content://media/external/images/media/1"), attach.getData());
        assertEquals(copy.getAbsolutePath(), mediaStore.paths.get(0));
    }

    @Test
    public void wallpaperWithoutPermissionAsksFirstAndGoesOnWithTheSamePhotoOnceGranted() throws Exception {
        Gallery111911 activity = launch();
        ShadowActivity shadow = shadowOf(activity);

        select(activity, 2, "Set as wallpaper");
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Request code 2 is what onRequestPermissionsResult below must match to carry on with the
        // wallpaper.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Robolectric records the request as a started activity with the system's permission
        // action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());
        // Nothing is copied until the permission arrives.
        assertFalse(picture("wallpaper.jpg").exists());

        grantStorage();
        // The result is delivered by hand; the screen must still remember position 2 and copy
        // blue.jpg at this point.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(asset(app, "blue.jpg"), read(new FileInputStream(picture("wallpaper.jpg"))));
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen(activity).getAction());

        // A second copy takes a new name; one that the media scan has listed is found, not inserted.
        File second = picture("wallpaper1.jpg");
        mediaStore.paths.add(second.getAbsolutePath());
        select(activity, 0, "Set as wallpaper");
        assertArrayEquals(asset(app, "red.jpg"), read(new FileInputStream(second)));
        // Still two entries: the pre-listed path was found and not inserted again, and its URI is
        // media/2.
        assertEquals(2, mediaStore.paths.size());
        assertEquals(Uri.parse("content://media/external/images/media/2"), chosen(activity).getData());
    }

    @Test
    public void rationaleDialogRequestsOnlyOnItsPositiveButton() throws Exception {
        // With a rationale wanted, an explanation dialog comes before any request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Gallery111911 activity = launch();

        select(activity, 0, "Set as wallpaper");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Cancelling must request nothing. The looper is idled so that any request posted by the
        // click would already show up.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        select(activity, 0, "Set as wallpaper");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void successToastShowsOnceAndOnlyForAChangeTheScreenAskedFor() throws Exception {
        grantStorage();
        Gallery111911 activity = launch();

        // A wallpaper change that the screen did not start shows no toast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        // With no app for "set as" and no wallpaper picker, the photo is set directly.
        shadowOf(app).checkActivities(true);
        select(activity, 1, "Set as wallpaper");
        // No dialog appears, because canOpen finds no picker to offer.
        assertNull(ShadowDialog.getLatestDialog());
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Two change broadcasts are sent, yet only one toast may appear.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());

        // With a wallpaper picker, a dialog offers it instead.
        ComponentName picker = new ComponentName("com.android.wallpaper", "Picker");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        // A DEFAULT-category filter for ACTION_SET_WALLPAPER lets resolveActivity find the picker,
        // so canOpen now returns true.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
        select(activity, 1, "Set as wallpaper");
        // checkActivities is still on, so the chooser still cannot open, and the dialog offering
        // the picker shows instead.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
