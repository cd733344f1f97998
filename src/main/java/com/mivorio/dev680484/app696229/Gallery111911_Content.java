/*
 * Shows a swipeable gallery of photos that are bundled as assets, with one fragment per page, a
 * caption toggle, sharing and setting a photo as wallpaper. The photo list comes from string-array
 * resources. The pager adapter builds a PhotoViewerFragment for each position and keeps weak
 * references to the live ones, so caption state can be pushed to them when a page scrolls or the
 * toggle is used. Sharing copies the asset into private files and sends it through a provider URI.
 * Setting a wallpaper first checks write-storage permission, then copies the asset to a public
 * Pictures subfolder, registers it with MediaStore and offers an "attach data" chooser, falling
 * back to WallpaperManager or a helper dialog. A receiver registered in onCreate and unregistered
 * in onDestroy shows a toast after a wallpaper set directly by this activity.
 */
package com.mivorio.dev680484.app696229;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery111911_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so one helper is shared by every instance of this activity; checkActivityHelper
     * consults it with this activity and "none".
     */
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();

    private AdController adController = null;

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // During a drag both the page being left and the next one are visible, so both get the
        // current caption state; on the last page position + 1 is out of range and updateFragment
        // ignores it.
        updateFragment(position, captionState, false);
        updateFragment(position + 1, captionState, false);
    }

    @Override
    public void onPageSelected(final int index) {
        pager.cachedState = null;
        updateFragment(index, captionState, false);
    }

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;

    int pendingIndex = -1;
    /**
     * Fixed at true here, so onCreate always honours an index_position extra.
     */
    private boolean restoreIndex = true;

    /**
     * Computed once when the activity is constructed; it gates the wallpaper menu entries and
     * every wallpaper path.
     */
    private boolean wallpaperSupported = !DeviceCapabilities.disallowsWallpaper();
    private boolean shareSupported = true;
    /**
     * Starting caption state for a fresh launch; when false, onCreateOptionsMenu also removes the
     * captions toggle.
     */
    private boolean captionsDefault = true;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set true just before a direct WallpaperManager.setStream, so the receiver only toasts for
     * wallpaper changes this activity started; reset after the toast or on failure.
     */
    private boolean wallpaperPending = false;

    /**
     * Current caption visibility; it is saved under "CaptionState" and handed to each fragment
     * that getItem creates.
     */
    private boolean captionState = captionsDefault;

    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // ACTION_WALLPAPER_CHANGED also fires for changes made elsewhere; the flag keeps those
            // silent.
            if (wallpaperPending) {
                Toast.makeText(context,
                        com.mivorio.dev680484.app696229.R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
                        .show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    protected final boolean isContentActivity() {
        return true;
    }

    @Override
    public final String[] getContentClassNames() {
        return getResources().getStringArray(
                com.mivorio.dev680484.app696229.R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityName() {
        return "Photo";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(com.mivorio.dev680484.app696229.R.string.Gallery111911_activity_title);
    }

    @Override
    protected final boolean checkActivityHelper() {
        return activityHelper.check(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(com.mivorio.dev680484.app696229.R.layout.photo_main);
    }

    @Override
    protected final int getThemeStyle() {
        // Maps the two unpinned detail styles to their pinned counterparts; any other style is
        // returned unchanged.
        int foundResource = super.getThemeStyle();

        if (foundResource == com.mivorio.dev680484.app696229.R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            foundResource = com.mivorio.dev680484.app696229.R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (foundResource == com.mivorio.dev680484.app696229.R.style.DetailOverrides_UnpinnedNoImage) {
            foundResource = com.mivorio.dev680484.app696229.R.style.DetailOverrides_PinnedNoImage;
        }

        return foundResource;
    }

    /**
     * Loads the content-placement banner after the base load.
     */
    @Override
    public final void loadAds() {
        super.loadAds();

        AdBanner.loadBanner(this, findViewById(
                com.mivorio.dev680484.app696229.R.id.contentAdLayout),
                AdConfig.AdPlacements.CONTENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        boolean isHandled = false;
        // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share; group
        // 2 is consumed with no action.
        final int current = pager.getCurrentItem();
        if (current != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperSupported) {
                        // If permission is already granted, the wallpaper is set at once;
                        // otherwise it is set later from onRequestPermissionsResult.
                        requestStoragePermission();
                    }
                    isHandled = true;
                    break;
                case 2:
                    isHandled = true;
                    break;
                case 3:
                    if (shareSupported) {
                        final Intent chooser = createShareChooser(current);
                        if (chooser != null) {
                            startActivity(chooser);
                        }
                    }
                    isHandled = true;
                    break;
                default:
                    isHandled = super.onContextItemSelected(item);
            }
        } else {
            isHandled = super.onContextItemSelected(item);
        }

        return isHandled;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActivity();

        if (savedInstanceState != null) {
            // A missing key falls back to true, not to captionsDefault.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionState = captionsDefault;
        }

        // Must be set before setAdapter below, because getItem passes adController into every
        // fragment it creates.
        adController = AdController.getInstance(this);

        final IntentFilter wallpaperFilter = new IntentFilter(
                Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; registering twice or leaving it registered
        // would break that pairing.
        this.registerReceiver(wallpaperReceiver, wallpaperFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(
                com.mivorio.dev680484.app696229.R.id.pager);

        // Converts 16 dp to pixels and truncates; for example, at density 2.0 the margin is 32 px.
        pager.setPageMargin((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        if (restoreIndex) {
            final Bundle extras = getIntent().getExtras();
            int tempPosition = -1;
            if (extras != null) {
                // A missing extra or -1 leaves the pager on page 0; otherwise it jumps there
                // without animation.
                tempPosition = extras.getInt("index_position",
                        -1);
            }

            if (tempPosition != -1) {
                pager.setCurrentItem(tempPosition, false);
            }
        }

        AdBanner.loadBanner(this,
                        findViewById(com.mivorio.dev680484.app696229.R.id.contentAdLayout),
                AdConfig.AdPlacements.CONTENT);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v,
                                    final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(
                com.mivorio.dev680484.app696229.R.string.photo_context_menu_title);

        if (wallpaperSupported) {
            // Group ids 1 and 3 here must stay in step with the switch in onContextItemSelected.
            menu.add(1, 0, 0,
                    com.mivorio.dev680484.app696229.R.string.photo_context_menu_wallpaper);
        }
        if (shareSupported) {
            menu.add(3, 0, 0,
                    com.mivorio.dev680484.app696229.R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(
                com.mivorio.dev680484.app696229.R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(com.mivorio.dev680484.app696229.R.id.captions);
            }

            if (!wallpaperSupported) {
                menu.removeItem(com.mivorio.dev680484.app696229.R.id.set_as_wallpaper);
            }
        }

        if (shareSupported) {
            // Added in code with id R.id.share so that onOptionsItemSelected's share case handles
            // it; it is always shown as an action with the share icon.
            final MenuItem shareItem = menu.add(0, com.mivorio.dev680484.app696229.R.id.share, 0,
                    com.mivorio.dev680484.app696229.R.string.options_menu_share);

            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(com.mivorio.dev680484.app696229.R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean isHandled = false;
        switch (item.getItemId()) {
            case com.mivorio.dev680484.app696229.R.id.set_as_wallpaper:
                requestStoragePermission();
                isHandled = true;
                break;
            case com.mivorio.dev680484.app696229.R.id.captions:
                // Flips the state, forces the visible page to update, then pushes the new state
                // without forcing to every other fragment still held in pageFragments.
                captionState = !captionState;
                final int currentIndex = pager.getCurrentItem();

                updateFragment(currentIndex, captionState, true);

                for (int counter = 0; counter < pagerAdapter.getCount(); counter++) {
                    // Entries cleared in destroyItem or reclaimed by the garbage collector return
                    // null and are skipped; pages created later pick up captionState in getItem.
                    final PhotoViewerFragment photoFragment = (PhotoViewerFragment) (pagerAdapter.pageFragments
                            .get(counter) != null ? pagerAdapter.pageFragments
                            .get(counter).get() : null);
                    if ((counter != currentIndex) && (photoFragment != null)) {
                        photoFragment.setCaptionState(captionState, false);
                    }
                }

                isHandled = true;
                break;
            case com.mivorio.dev680484.app696229.R.id.share:
                final Intent chooser = createShareChooser(pager.getCurrentItem());
                if (chooser != null) {
                    startActivity(chooser);
                }

                isHandled = true;
                break;
            default:
                break;
        }

        if (!isHandled) {
            isHandled = super.onOptionsItemSelected(item);
        }

        return isHandled;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Set to 2 by requestStoragePermission; this value must equal the case handled in
     * onRequestPermissionsResult.
     */
    private int permissionRequestCode;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // Only the first result is checked; an empty array, as when the request is
                // cancelled, or a denial does nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the page showing when the result arrives, not the one showing when the
                    // request was made.
                    setWallpaper(pager.getCurrentItem());
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Defaults to true when the key is missing, the same as onCreate.
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Read back under the same key in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * instantiateItem returns the fragment already attached at that index or creates one through
     * getItem; indexes outside 0..count-1 are ignored, and force is passed straight to the
     * fragment.
     */
    private void updateFragment(final int index, final boolean newState, final boolean force) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment viewerFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);

            if (viewerFragment != null) {
                viewerFragment.setCaptionState(newState, force);
            }
        }
    }

    /**
     * Builds one PhotoViewerFragment per entry of the photo files array; pageFragments maps each
     * position to a weak reference to the last fragment instantiated there.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<>();

        public PhotoPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(final ViewGroup container, final int position, final Object object) {
            super.destroyItem(container, position, object);

            // Clearing the reference makes the caption loop in onOptionsItemSelected skip pages
            // that have been torn down.
            WeakReference<Fragment> oldFragment = pageFragments.get(position);

            if (oldFragment != null) {
                oldFragment.clear();
            }
        }

        @Override
        public final int getCount() {
            // The length of the files array alone sets the page count; the titles and captions
            // arrays are indexed by the same position in getItem, so they need at least as many
            // entries.
            return getResources().getStringArray(
                    com.mivorio.dev680484.app696229.R.array.Gallery111911_photo_files).length;
        }

        @Override
        public final Fragment getItem(final int position) {
            Fragment frag = null;

            final Resources resources = getResources();

            if (resources != null) {
                final String[] photoFiles = resources.getStringArray(
                        com.mivorio.dev680484.app696229.R.array.Gallery111911_photo_files);
                final String[] photoTitles = resources.getStringArray(
                        com.mivorio.dev680484.app696229.R.array.Gallery111911_photo_titles);
                final String[] photoCaptions = resources.getStringArray(
                        com.mivorio.dev680484.app696229.R.array.Gallery111911_photo_captions);

                // If any array or the resources is unavailable, null is returned in place of a
                // fragment.
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    frag = PhotoViewerFragment.newInstance(
                            "Gallery111911/gallery_0/" + photoFiles[position],
                            photoTitles[position], photoCaptions[position], captionState, adController);
                }
            }

            return frag;
        }

        @Override
        public final Object instantiateItem(final ViewGroup container, final int position) {
            Object fragment = super.instantiateItem(container, position);

            if (fragment != null) {
                // The cast assumes every page this adapter produces is a PhotoViewerFragment.
                PhotoViewerFragment viewerFragment = (PhotoViewerFragment) fragment;
                WeakReference<Fragment> oldFragment = pageFragments.get(position);

                // Any older reference for this position is cleared before it is replaced with the
                // current fragment.
                if (oldFragment != null) {
                    oldFragment.clear();
                }

                this.pageFragments.put(position, new WeakReference<>(viewerFragment));
            }

            return fragment;
        }
    }

    private void showPermissionDialog(String msg, DialogInterface.OnClickListener listener) {

        // OK and Cancel share one listener, which tells them apart by the button code it receives.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create()
                .show();
    }

    // Copies the photo asset into the app's files dir and wraps it in a share intent.
    private Intent buildShareIntent(int position) {

        if (shareSupported) {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            // getPhotoPath yields an empty string for an out-of-range position or a blank array
            // entry.
            String path = getPhotoPath(position);
            if (path != "") {
                // The extension keeps its dot; for example, "Gallery111911/gallery_0/a.png" gives
                // ".png".
                String extension = path.substring(path.lastIndexOf("."));
                // A name based on the current millisecond time gives each share its own file, for
                // example "1234567890123.png".
                String fileName = System.currentTimeMillis() + extension;

                File outputFile = new File(getFilesDir(), fileName);
                InputStream in = null;
                FileOutputStream fileOutput = null;
                try {
                    in = getAssets().open(path);
                    byte[] buffer = new byte[1024];

                    int read;
                    fileOutput = new FileOutputStream(outputFile);
                    // Copies in 1 KB chunks until read returns -1 at end of stream.
                    while ((read = in.read(buffer, 0, 1024)) > 0) {
                        fileOutput.write(buffer, 0, read);
                    }
                    fileOutput.close();
                    in.close();

                    // The authority is the package name plus ".provider"; the read-grant flag lets
                    // the chosen app open this content URI.
                    final Uri providerUri = FileProviderWrapper.getUriForFile
                            (getApplicationContext(),
                                    getPackageName() + ".provider", outputFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, providerUri);
                    return intent;
                } catch (final Exception exception) {
                    try {
                        if (fileOutput != null) fileOutput.close();
                        if (in != null) in.close();
                    } catch (IOException closeException) {
                    }
                    return null;
                }
            }
        }
        return null;
    }

    private Intent createShareChooser(final int position) {
        if (shareSupported) {
            final Intent intent = buildShareIntent(position);

            if (intent != null) {
                // A null intent from buildShareIntent is passed on as null, and both callers then
                // skip startActivity.
                return Intent.createChooser(intent, getString(com.mivorio.dev680484.app696229.R.string.share_using));
            }
        }
        return null;

    }

    private String getPhotoPath(final int position) {
        // For example, position 0 with entry "a.jpg" returns "Gallery111911/gallery_0/a.jpg"; an
        // out-of-range position or empty entry returns "".
        final String [] photoFiles = getResources().getStringArray(com.mivorio.dev680484.app696229.R.array.Gallery111911_photo_files);
        if (position >= 0 && position < photoFiles.length) {
            if (!"".equals(photoFiles[position])) {
                return "Gallery111911/gallery_0/" + photoFiles[position];
            }
        }

        return "";
    }

    // Copies the photo asset into the public Pictures folder and returns the new file's URI.
    private Uri copyPhotoToPictures(int position, boolean setAsWallpaper) {
        String assetPath = getPhotoPath(position);

        if (assetPath != "") {

            // Parsed only to take the last path segment, for example "a.jpg" from the asset path.
            Uri photoUri = Uri.parse(assetPath);
            if (photoUri != null) {

                String fileName = photoUri.getLastPathSegment();

                String extension = fileName.substring(fileName.lastIndexOf("."));
                String tempFileName;
                // A wallpaper copy is named "wallpaper" plus the asset's extension; otherwise the
                // whole file name is the base and the extension is appended again, so "a.jpg"
                // becomes "a.jpg.jpg".
                if (setAsWallpaper) {
                    if (fileName != null &&
                            !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        tempFileName = "wallpaper";
                    } else {
                        extension = ".jpg";
                        tempFileName = "wallpaper";
                    }
                } else {
                    if (fileName != null &&
                            !"".equals(fileName)) {
                        tempFileName = fileName;
                    } else {
                        extension = ".jpg";
                        tempFileName = "image";
                    }
                }

                File temporaryDir;
                // From API 8 the public Pictures directory is used; older versions build the same
                // folder under the external storage root. Both use the same fixed subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    temporaryDir = new File(Environment.
                            getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Islamic Quotes");
                } else {
                    temporaryDir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures"
                            + File.separator + "Islamic Quotes");
                }
                if (!temporaryDir.exists()) {
                    // Creates the folder chain the first time a photo is copied.
                    temporaryDir.mkdirs();
                }

                String temporaryUri = temporaryDir.getAbsolutePath();

                if (temporaryUri != null) {
                    temporaryUri = buildUniqueFileUrl(temporaryUri, tempFileName, extension);
                }

                Uri finalUri = null;
                File newFile = null;

                if (temporaryUri != null) {
                    finalUri = Uri.parse(temporaryUri);

                    if (finalUri != null) {
                        newFile = new File(finalUri.getPath());
                    }
                }

                if (newFile != null) {

                    try {
                        // AssetManager.openFd works only for assets stored uncompressed; an
                        // IOException is logged, and the URI is still returned.
                        AssetFileDescriptor sourceDescriptor = getResources().getAssets().openFd(assetPath);
                        copyStream(sourceDescriptor, newFile);

                        // Asks the media scanner to index the new file so it appears in MediaStore
                        // and gallery apps.
                        Intent mediaScannerIntent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, finalUri);
                        this.sendBroadcast(mediaScannerIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                return finalUri;
            }
        }

        return null;
    }

    private void setAsImage(int position) {
        if (wallpaperSupported) {
            String photoPath = getPhotoPath(position);

            if (photoPath != "") {

                // wallpaperSupported is true here, so the copy is named wallpaper, wallpaper1 and
                // so on.
                Uri copiedImageUri = copyPhotoToPictures(position, wallpaperSupported);

                // The attach-data intent is given a MediaStore content URI, not a file path.
                final Uri mediaUri = findMediaUri(this, new File(copiedImageUri.getPath()));

                if (mediaUri != null) {

                    // ACTION_ATTACH_DATA lets the user pick an app that can use the image, such as
                    // a wallpaper setter or contact photo.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(mediaUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    final Intent chooser = Intent.createChooser(intent, getString(
                            R.string.set_as_chooser_title));
                    // A chooser started from outside the pager flow gets its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException ex) {

                        // No activity handles the chooser, so fall back to setting the wallpaper directly
                        if (WallpaperHelper.canOpen()) {
                            // With no handler for the chooser, WallpaperHelper's dialog is
                            // preferred when it can open; otherwise the asset is streamed straight
                            // to WallpaperManager.
                            WallpaperHelper.showWallpaperDialog(this);
                        } else {
                            try {
                                if (photoPath != "") {
                                    try {
                                        // Set before setStream so the wallpaper-changed broadcast
                                        // that follows produces the success toast.
                                        wallpaperPending = true;
                                        final InputStream imageStream = getResources()
                                                .getAssets().open(photoPath);
                                        WallpaperManager.getInstance(this)
                                                .setStream(imageStream);
                                        imageStream.close();
                                    } catch (final IOException exception) {
                                        wallpaperPending = false;
                                        Toast.makeText(this,
                                                R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException npe) {
                            }
                        }
                    }
                }


            }
        }
    }


    /**
     * Copies the descriptor's stream into dstFile with an 8 KB buffer until end of stream; errors
     * are logged and rethrown, and both streams are closed in finally.
     */
    private static void copyStream(AssetFileDescriptor sourceFd, File dstFile) throws IOException {


        InputStream input = null;
        OutputStream output = null;
        try {
            input = new BufferedInputStream(sourceFd.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(dstFile));

            byte[] buf = new byte[8192];
            int len;
            while ((len = input.read(buf)) != -1) {
                output.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (input != null) input.close();
                if (output != null) output.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private void requestStoragePermission() {
        // Kept in a field so the rationale dialog's callback can pass it to requestPermissions.
        permissionRequestCode = 2;

        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, the explanation dialog is shown first and only OK sends the
            // request; Cancel drops the wallpaper action.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery111911_Content.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;
                                }
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            // Already granted, so the wallpaper is set for the visible page with no prompt.
            setWallpaper(pager.getCurrentItem());
        }
    }

    private void setWallpaper(final int position) {
        if (wallpaperSupported) {
            // Only below API 9 without chooser support is the asset streamed directly into
            // WallpaperManager; everything else goes through setAsImage's copy-and-chooser path.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserSupported()) {
                final String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        wallpaperPending = true;
                        final InputStream imageStream = getResources()
                                .getAssets().open(photoPath);
                        WallpaperManager.getInstance(this).setStream(imageStream);
                        imageStream.close();
                    } catch (final IOException exception) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                setAsImage(position);
            }
        }
    }


    private static String buildUniqueFileUrl(String dirPath, String fileName, String extension) {
        String tempFileName = fileName + extension;

        File newFile = new File(dirPath, tempFileName);

        int counter = 0;

        while (newFile.exists()) {
            ++counter;
            tempFileName = fileName + counter + extension;
            newFile = new File(dirPath, tempFileName);
        }

        return "file://" + dirPath + File.separator + tempFileName;
    }

    // Looks up the MediaStore entry for the file, inserting one if the file exists but is not indexed.
    private static Uri findMediaUri(final Context context, final File file) {
        // Matches on MediaStore's _data column holding the absolute path.
        final String filePath = file.getAbsolutePath();

        final String name = MediaStore.Images.Media._ID;
        final String selection = "_data=? ";
        final String[] projection = new String[]{name};
        final String[] selectionArgs = new String[]{filePath};
        final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final String sortOrder = null;
        final ContentResolver contentResolver = context.getContentResolver();

        Cursor query = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
        try {
            if (query != null && query.moveToFirst()) {
                int columnIndex = query.getColumnIndex(name);
                int id = query.getInt(columnIndex);
                // The first matching row's id is appended to the external images URI, for example
                // id 42 gives .../images/media/42.
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
            } else if (file.exists()) {
                // An existing file with no MediaStore row gets one inserted with its path, and the
                // new row's URI is returned.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values);
            } else {
                return null;
            }
        } finally {
            // The cursor is closed on every return path, including the early return of a found id.
            if (query != null) query.close();
        }
    }
}
