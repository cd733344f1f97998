/*
 * Shared helpers for the screen tests: resetting static image-loading state, a MediaStore provider
 * fake, a wait that pumps the main looper, stream and asset reading, picking a context-menu item,
 * the wallpaper folder path and reading a chooser's target intent. Tests call resetImageLoading
 * before each run and waitFor after starting any asynchronous load, since results arrive only
 * through the main looper. The helpers throw AssertionError when the screen does not behave as
 * expected, so a failure points at the missing menu item, chooser or timeout.
 */
package com.mivorio.dev680484.app696229;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the screen tests. */
final class TestSupport {

    /**
     * A test's application is new, while Glide, its request manager and AdController are process
     * singletons: they start again with each test, as with each start of the app.
     */
    static void resetImageLoading() {
        // Glide's teardown is not public, so reflection calls it to drop the singleton built for
        // an earlier test's application.
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
        // Clears the retriever's cached application-level manager so that the next request builds
        // one for this test's application.
        ReflectionHelpers.setField(RequestManagerRetriever.get(), "applicationManager", null);
        // With the instance null, the next getInstance builds a fresh controller with no kept
        // images.
        AdController.instance = null;
        // 0 is the state before any hardware draw, which the texture test expects after a
        // software-only draw.
        TextureLimits.maxWidth = 0;
        TextureLimits.maxHeight = 0;
    }

    /**
     * The device's MediaStore as this app uses it: rows found by their _data path, or inserted
     * with it. Robolectric's own refuses the _data column, which apps that target SDK 28 may write.
     */
    public static class MediaStoreFake extends ContentProvider {
        /**
         * A row's id is its index plus one, so the ids start at 1 and follow insertion order.
         */
        final List<String> paths = new ArrayList<>();

        static MediaStoreFake install() {
            // Registering under MediaStore's authority makes resolver calls on MediaStore URIs
            // reach this fake.
            return Robolectric.setupContentProvider(MediaStoreFake.class, MediaStore.AUTHORITY);
        }

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Ignores the selection text and uses args[0] as the path; it fills a one-column row,
            // so it assumes the projection asks for one column. For example, after inserting a and
            // then b, a query for b yields 2, and an unknown path yields an empty cursor.
            if (paths.contains(args[0])) cursor.addRow(new Object[]{paths.indexOf(args[0]) + 1});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A path inserted twice is stored twice and gets a new id, but queries keep finding
            // the first, lower id.
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            return ContentUris.withAppendedId(uri, paths.size());
        }

        /**
         * Type, update and delete are inert: null and zero rows.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    }

    /** Glide decodes on its own threads and delivers on the main looper. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round runs the main-looper tasks queued so far and then sleeps 10 ms; 500 rounds
        // give roughly five seconds plus the time spent running tasks.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition met during the last round still passes.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    static byte[] read(InputStream in) throws IOException {
        // The stream passed in is closed here, so the caller hands it over and must not reuse it.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Writes only the n bytes each read returned; the last chunk is usually shorter than
            // the buffer.
            for (int n; (n = stream.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    static byte[] asset(Context context, String file) throws IOException {
        // File names are resolved inside the gallery_0 asset folder that the screens load from.
        return read(context.getAssets().open("Gallery111911/gallery_0/" + file));
    }

    /** Picks an item of the context menu that a long press on the view opens. */
    static void select(Activity activity, View view, String title) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // Fills the menu just as a long press would, through the view's own context-menu creation.
        view.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // The first item whose title matches exactly is taken; a title that matches none falls
            // through to the error below.
            if (title.equals(item.getTitle().toString())) {
                // A false return means the activity did not handle the item, which counts as a
                // failure.
                if (!activity.onContextItemSelected(item)) throw new AssertionError("not handled: " + title);
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    /** A file in the Pictures subfolder that both screens copy wallpapers into. */
    static File picture(String name) {
        // Resolves to Pictures/Islamic Quotes/name in public external storage.
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Islamic Quotes"), name);
    }

    /** The intent that a chooser started by the activity offers. */
    static Intent chosen(Activity activity) {
        // getNextStartedActivity consumes the recorded intent, so a second call returns the
        // activity started after it, or null.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        if (chooser == null || !Intent.ACTION_CHOOSER.equals(chooser.getAction())) throw new AssertionError("no chooser: " + chooser);
        // The chooser wraps the real intent in EXTRA_INTENT; that wrapped intent is what is
        // returned.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
