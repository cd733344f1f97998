/*
 * Robolectric tests of the viewer screen, Gallery111911_Content, started the way the index starts
 * it: with an optional index_position extra and FLAG_ACTIVITY_CLEAR_TOP. Every test resets image
 * loading and installs MediaStoreFake first. Each then drives the screen through options-menu
 * clicks, context-menu selections and pager moves. The helpers read a page's view through the
 * adapter's pageFragments, so a page can only be checked once the pager has created its fragment.
 */
package com.mivorio.dev680484.app696229;

import static com.mivorio.dev680484.app696229.TestSupport.asset;
import static com.mivorio.dev680484.app696229.TestSupport.chosen;
import static com.mivorio.dev680484.app696229.TestSupport.picture;
import static com.mivorio.dev680484.app696229.TestSupport.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class Gallery111911ContentTest {

    /**
     * Robolectric's application, used here for intents, resources, permissions and the content
     * resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.resetImageLoading();
        TestSupport.MediaStoreFake.install();
    }

    /** Starts the viewer as the index does. */
    private ActivityController<Gallery111911_Content> start(Integer index) {
        Intent intent = new Intent(app, Gallery111911_Content.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A null index leaves the extra out, which is the case
        // opensAtFirstPageWithoutIndexPosition covers.
        if (index != null) intent.putExtra("index_position", index);
        // setup() takes the activity through create, start, resume and visible, so the pager's
        // pages exist when the test begins.
        return Robolectric.buildActivity(Gallery111911_Content.class, intent).setup();
    }

    private static View page(Gallery111911_Content activity, int position) {
        // Returns the root view of the fragment that the adapter holds for that position.
        return activity.pagerAdapter.pageFragments.get(position).get().getView();
    }

    private static TextView text(View page, int id) {
        return page.findViewById(id);
    }

    private static void selectFromContextMenu(Gallery111911_Content activity, int position, String title) {
        TestSupport.select(activity, page(activity, position).findViewById(R.id.photo), title);
    }

    private static void swipeTo(Gallery111911_Content activity, int position) {
        activity.pager.setCurrentItem(position);
        // Idling the main looper runs whatever the page change queued before the test reads any
        // page.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void opensAtIndexPositionWithTitleCaptionAndPhoto() throws Exception {
        Gallery111911_Content activity = start(2).get();

        // Three index entries: Red, Green and Blue at positions 0, 1 and 2.
        assertEquals(3, activity.pagerAdapter.getCount());
        assertEquals(2, activity.pager.getCurrentItem());
        final View page = page(activity, 2);
        assertEquals("Blue", text(page, R.id.title).getText().toString());
        assertEquals("A blue placeholder photo", text(page, R.id.caption).getText().toString());
        assertEquals(View.VISIBLE, text(page, R.id.caption).getVisibility());
        // A 16 dp page margin, rounded: 16 px at density 1.0 and 32 px at density 2.0.
        assertEquals(Math.round(16 * app.getResources().getDisplayMetrics().density), activity.pager.getPageMargin());
        // getThemeResId is reached by reflection. The viewer must use the Pinned style, not
        // MivorioActivity's default UnpinnedNoImage.
        assertEquals(R.style.DetailOverrides_PinnedNoImage, (int) ReflectionHelpers.callInstanceMethod(activity, "getThemeResId"));

        // Moving back one page checks that the neighbouring page is bound with its own title.
        swipeTo(activity, 1);
        assertEquals("Green", text(page(activity, 1), R.id.title).getText().toString());
    }

    @Test
    public void opensAtFirstPageWithoutIndexPosition() {
        Gallery111911_Content activity = start(null).get();

        assertEquals(0, activity.pager.getCurrentItem());
        assertEquals("Red", text(page(activity, 0), R.id.title).getText().toString());
    }

    @Test
    public void captionsToggleHidesThemOnEveryPageAndSurvivesRecreate() {
        ActivityController<Gallery111911_Content> controller = start(1);
        Gallery111911_Content activity = controller.get();

        // One toggle must reach every page the pager holds, not only the one showing.
        shadowOf(activity).clickMenuItem(R.id.captions);
        assertEquals(View.GONE, text(page(activity, 1), R.id.caption).getVisibility());
        assertEquals(View.GONE, text(page(activity, 2), R.id.caption).getVisibility());

        // recreate destroys and rebuilds the activity; the hidden state must come back on the
        // rebuilt pages.
        activity = controller.recreate().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, text(page(activity, 1), R.id.caption).getVisibility());
        // Swiping to page 0 checks a page other than the one that was showing when the activity
        // was rebuilt.
        swipeTo(activity, 0);
        assertEquals(View.GONE, text(page(activity, 0), R.id.caption).getVisibility());

        // A second toggle shows the captions again, both on the page showing and on its neighbour.
        shadowOf(activity).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, text(page(activity, 0), R.id.caption).getVisibility());
        assertEquals(View.VISIBLE, text(page(activity, 1), R.id.caption).getVisibility());
    }

    @Test
    public void shareOffersTheShowingPhotoThroughTheFileProvider() throws Exception {
        Gallery111911_Content activity = start(0).get();

        shadowOf(activity).clickMenuItem(R.id.share);
        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The authority is the package name plus .provider, and reading the URI back must give
        // exactly the bytes of red.jpg.
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
        assertArrayEquals(asset(app, "red.jpg"), read(app.getContentResolver().openInputStream(uri)));

        // The context menu acts on the page showing after a move.
        swipeTo(activity, 1);
        selectFromContextMenu(activity, 1, "Share");
        uri = chosen(activity).getParcelableExtra(Intent.EXTRA_STREAM);
        // Green is page 1, so its bytes prove that the context menu acted on the page moved to,
        // not on the first page.
        assertArrayEquals(asset(app, "green.jpg"), read(app.getContentResolver().openInputStream(uri)));
    }

    @Test
    public void setAsWallpaperOffersSetAsForThePageShowing() throws Exception {
        // Storage permission is granted first, so the copy is made without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery111911_Content activity = start(2).get();

        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen(activity).getAction());
        // The copy lands as wallpaper.jpg where picture() resolves it, and must match blue.jpg
        // byte for byte.
        assertArrayEquals(asset(app, "blue.jpg"), read(new FileInputStream(picture("wallpaper.jpg"))));

        swipeTo(activity, 0);
        selectFromContextMenu(activity, 0, "Set as wallpaper");
        assertEquals(Intent.ACTION_ATTACH_DATA, chosen(activity).getAction());
        // A second copy in the same test takes the name wallpaper1.jpg instead of overwriting the
        // first.
        assertArrayEquals(asset(app, "red.jpg"), read(new FileInputStream(picture("wallpaper1.jpg"))));
    }
}
