/*
 * Tests that images loaded through AdController and ImageLoadCallback arrive, are kept and reach
 * the right view. The viewer's first photo must decode as ARGB_8888 and be returned again for the
 * same path. A view whose tag has moved on to another path must be skipped. The first
 * hardware-accelerated draw of MaxTextureSizeLinearLayout must record limits in TextureLimits that
 * later decodes stay within. Every test first resets the process-wide loading state, because those
 * singletons would otherwise carry cached images and recorded limits from one test into the next.
 */
package com.mivorio.dev680484.app696229;

import static com.mivorio.dev680484.app696229.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadingTest {

    /**
     * One asset path serves as the load key, the callback's path and the view tag, so equal
     * strings are what tie a request to its view.
     */
    private static final String PHOTO = "Gallery111911/gallery_0/red.jpg";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before each test so that no cached drawable or nonzero limit left by an earlier
        // test can decide this one's result.
        TestSupport.resetImageLoading();
    }

    /** A hardware-accelerated canvas that reports the given bitmap limits. */
    private static Canvas gpuCanvas(final int maxWidth, final int maxHeight) {
        // The 1x1 bitmap only gives the canvas a target; the overrides alone make it look like a
        // GPU canvas that reports the limits passed in.
        return new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override public boolean isHardwareAccelerated() { return true; }
            @Override public int getMaximumBitmapWidth() { return maxWidth; }
            @Override public int getMaximumBitmapHeight() { return maxHeight; }
        };
    }

    @Test
    public void viewerPhotoLandsAsArgb8888AndIsThenKept() throws Exception {
        Gallery111911_Content activity = Robolectric.buildActivity(Gallery111911_Content.class).setup().get();
        final ImageView photo = activity.pagerAdapter.pageFragments.get(0).get().getView().findViewById(R.id.photo);

        // Decoding runs off the main thread, so the drawable appears only after waitFor has pumped
        // the main looper.
        waitFor(() -> photo.getDrawable() != null);
        BitmapDrawable drawable = (BitmapDrawable) photo.getDrawable();
        assertEquals(Bitmap.Config.ARGB_8888, drawable.getBitmap().getConfig());
        assertEquals(96, drawable.getBitmap().getWidth());

        ImageView other = new ImageView(app);
        // A fresh view requesting the same path gets the identical drawable object straight back
        // from get, which shows the first load's result was kept under PHOTO; assertSame checks
        // identity, not equal pixels.
        assertSame(drawable, AdController.getInstance(app).get(PHOTO, new ImageLoadCallback(other, PHOTO)));
    }

    @Test
    public void callbackLeavesAViewThatNowWaitsForAnotherPath() throws Exception {
        ImageView reused = new ImageView(app);
        final ImageView waiting = new ImageView(app);
        reused.setTag(PHOTO);
        waiting.setTag(PHOTO);
        AdController.getInstance(app).get(PHOTO, new ImageLoadCallback(reused, PHOTO));
        AdController.getInstance(app).get(PHOTO, new ImageLoadCallback(waiting, PHOTO));
        // Both requests are already queued when the tag changes, so the callback has to compare
        // the tag with its path at delivery time, not when it is created.
        reused.setTag("Gallery111911/gallery_0/blue.jpg");

        waitFor(() -> waiting.getDrawable() != null);
        // Checked only after the other view received its image, so the delivery for the reused
        // view has had its chance to run.
        assertNull(reused.getDrawable());
    }

    @Test
    public void firstHardwareDrawRecordsTextureLimitsThatDecodingKeepsWithin() throws Exception {
        Gallery111911_Content activity = Robolectric.buildActivity(Gallery111911_Content.class).setup().get();
        View root = activity.findViewById(R.id.pager).getRootView().findViewById(android.R.id.content);
        // Assumes the first child of the content view is the custom layout; a layout change would
        // make this cast throw ClassCastException.
        MaxTextureSizeLinearLayout layout = (MaxTextureSizeLinearLayout) ((android.view.ViewGroup) root).getChildAt(0);

        // Drawing has to be enabled at the start, or onDraw would never run to record the limits.
        assertFalse(layout.willNotDraw());
        // A software canvas records nothing, so the width stays at the 0 set by the reset.
        layout.onDraw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        assertEquals(0, TextureLimits.maxWidth);
        layout.onDraw(gpuCanvas(50, 40));
        assertEquals(50, TextureLimits.maxWidth);
        assertEquals(40, TextureLimits.maxHeight);
        // Later passes skip onDraw.
        assertTrue(layout.willNotDraw());

        // With the limits at 50 x 40, a new decode must fit inside them, for example no wider than
        // 50 pixels, whatever the asset's own size.
        final ImageView view = new ImageView(app);
        view.setTag("Gallery111911/gallery_0/blue.jpg");
        AdController.getInstance(app).get("Gallery111911/gallery_0/blue.jpg", new ImageLoadCallback(view, "Gallery111911/gallery_0/blue.jpg"));
        waitFor(() -> view.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertTrue(bitmap.getWidth() <= 50 && bitmap.getHeight() <= 40);
    }
}
