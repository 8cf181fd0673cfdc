/*
 * Tests the wallpaper preview opened from the fifth thumbnail, with AsyncTask work run inline.
 * Each test taps a button by its label, lets the looper run and checks the resulting intent, file,
 * toast, wallpaper or permission request. The storage actions only do their work after grant;
 * without it they just request WRITE_EXTERNAL_STORAGE.
 */
package com.cyrivan.wallpapershd;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class Main2ActivityTest extends AppTest {
    Main2Activity preview;
    /**
     * Resource id, not position, of the tapped image; preview.item and the wallpaper checks
     * compare against it.
     */
    int drawable;

    /** Opens the preview as a tap on the fifth thumbnail does. */
    @Before
    public void openThumbnail() {
        MainActivity main = launch();
        ((RecyclerView) main.findViewById(R.id.my_recycler_view)).getChildAt(4).performClick();
        // Child 4 is list position 4 only because the grid has not scrolled since launch.
        drawable = MainActivity.list.get(4);
        // Robolectric records but does not start the next activity, so the queued intent, with its
        // extras, is started here.
        preview = start(Main2Activity.class, shadowOf(main).getNextStartedActivity());
        // The background part of an AsyncTask then finishes inside the tap, and one idle()
        // afterwards delivers its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    }

    boolean enterPostponed() {
        // Reads Activity's private transition state: true while the entry transition is postponed,
        // false once it has been started.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(preview, "mActivityTransitionState"), "mIsEnterPostponed");
    }

    static void assertInMediaStore(Uri uri) {
        assertTrue(uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
    }

    @Test
    public void previewShowsTappedImageThenReleasesTransition() throws Exception {
        assertEquals(R.drawable.na5, drawable);
        assertEquals(drawable, preview.item);
        // The enter transition waits for the image and may only be released once Picasso has set a
        // drawable.
        assertTrue(enterPostponed());
        idleUntilDrawn(preview.imageView);
        assertNotNull(preview.imageView.getDrawable());
        assertFalse(enterPostponed());
        // This AdView only shows "Ad" after loadAd, so the text shows the banner was requested.
        assertEquals("Ad", ((AdView) preview.findViewById(R.id.adView)).getText().toString());
    }

    @Test
    public void shareOffersMediaStoreImageToChooser() {
        grant();
        tap(preview, "Share");
        // The loading view shows while the task's result is pending and hides once idle() delivers
        // it.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.loading).getVisibility());
        idle();
        assertEquals(View.GONE, preview.findViewById(R.id.loading).getVisibility());
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertInMediaStore(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void setAsOffersMediaStoreImageToAttachChooser() {
        grant();
        tap(preview, "Set as");
        idle();
        Intent attach = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/jpeg", attach.getType());
        assertInMediaStore(attach.getData());
    }

    @Test
    public void saveWritesFileUnderWallpaperHd() {
        grant();
        tap(preview, "Save");
        idle();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "WallpaperHD").listFiles();
        assertEquals(1, saved.length);
        // Matches e.g. Wallpaper4821.png, but not Wallpaper.png or a .jpg name.
        assertTrue(saved[0].getName().matches("Wallpaper\\d+\\.png"));
        assertTrue(saved[0].length() > 0);
        assertEquals("Saved in SD card {WallpaperHD folder}", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveReportsFailureWhenFolderCannotBeMade() throws Exception {
        grant();
        // A plain file named WallpaperHD occupies the folder's path, so the folder cannot be made
        // and Save must end in the failure toast.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "WallpaperHD").createNewFile());
        tap(preview, "Save");
        idle();
        assertEquals("Could not save the wallpaper", ShadowToast.getTextOfLatestToast());
    }

    /** PicassoProvider stores nothing, so a media store served by it returns null from insert. */
    @Test
    public void shareAndSetAsReportFailedMediaStoreInsert() {
        grant();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new PicassoProvider());
        // Both actions insert into the media store first, so each must show the same failure
        // toast.
        for (String word : new String[] {"Share", "Set as"}) {
            tap(preview, word);
            idle();
            assertEquals("Could not share the wallpaper", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void setWallpaperUsesResourceOrMirroredBitmap() {
        WallpaperManager wallpapers = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        tap(preview, "Set wallpaper");
        idle();
        // Unmirrored, the resource id itself is handed to the wallpaper manager.
        assertTrue(wallpapers.hasResourceWallpaper(drawable));
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());

        tap(preview, "Mirror");
        tap(preview, "Set wallpaper");
        idle();
        assertTrue(preview.flip);
        // Mirrored, a bitmap is set instead; the shadow records it was made with a matrix whose
        // MSCALE_X is -1, a horizontal flip, from a bitmap decoded from the same resource.
        Bitmap set = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
        float[] values = new float[9];
        shadowOf(set).getCreatedFromMatrix().getValues(values);
        assertEquals(-1f, values[Matrix.MSCALE_X], 0f);
        assertEquals(drawable, shadowOf(shadowOf(set).getCreatedFromBitmap()).getCreatedFromResId());
    }

    @Test
    public void mirrorTogglesPreviewAndButton() {
        View mirror = tap(preview, "Mirror");
        // Mirror flips the preview with scaleX -1 and dims its button to half opacity; a second
        // tap restores both.
        assertEquals(-1f, preview.imageView.getScaleX(), 0f);
        assertEquals(0.5f, mirror.getAlpha(), 0f);
        tap(preview, "Mirror");
        assertEquals(1f, preview.imageView.getScaleX(), 0f);
        assertEquals(1f, mirror.getAlpha(), 0f);
    }

    @Test
    public void closeFinishes() {
        tap(preview, "Close");
        assertTrue(preview.isFinishing());
    }

    @Test
    public void withoutStoragePermissionActionsOnlyAskForIt() {
        for (String word : new String[] {"Share", "Set as", "Save"}) {
            ShadowActivity.PermissionsRequest before = shadowOf(preview).getLastRequestedPermission();
            tap(preview, word);
            idle();
            ShadowActivity.PermissionsRequest request = shadowOf(preview).getLastRequestedPermission();
            assertNotSame(before, request);
            // Each action asks again with request code 1234 for WRITE_EXTERNAL_STORAGE alone;
            // assertNotSame shows a new request per tap.
            assertEquals(1234, request.requestCode);
            assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        }
        // Robolectric starts one ACTION_REQUEST_PERMISSIONS activity per request; draining them
        // shows nothing else was started.
        for (Intent next; (next = shadowOf(preview).getNextStartedActivity()) != null; ) {
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next.getAction());
        }
        // No toast means no action ran past the permission check.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
