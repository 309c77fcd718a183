/*
 * Robolectric tests for the plugin's picture jobs, a scanner launch and a share call, each driven
 * through the activity's shadow. A started pick, crop or scan intent is read back, a result is fed
 * in with receiveResult, and the outcome is read from the saved file and from
 * UnityPlayer.sentMessages, where each entry reads object.method(result). The full-picture path
 * scales the picked image and saves it as a PNG, while the avatar path copies the pick, launches a
 * square crop and saves the cropped file. Each picture job sends eResult_Picture first and then
 * eResult_Success or eResult_Failed.
 */
package com.netease.ntunisdk.unisdk4UnityPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.c4mprod.ezcodescanner.camera.CameraActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AndroidPluginJobsTest {
    private AndroidPlugin plugin;
    private ShadowActivity shadow;
    private File saveDir;

    @Before
    public void setUp() {
        plugin = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
        shadow = shadowOf(plugin);
        saveDir = new File(plugin.getCacheDir(), "avatars");
        // Messages collect in a static list, so it is emptied before each test.
        UnityPlayer.sentMessages.clear();
    }

    /**
     * Writes a blank PNG of the given size, used both as a picked file and as a crop result.
     */
    private static File image(File file, int width, int height) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Runs one full-picture pick into saveDir/full.png and returns only the saved file's
     * dimensions, since a bounds-only decode loads no pixels.
     */
    private BitmapFactory.Options pickAndSave(int width, int height) throws Exception {
        plugin.SettingTotalAvaterFormMobileNew("Avatar", "OnPhoto", "full.png", saveDir.getPath());
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Putting the width in the URI gives each pick its own key for the size hint, so two picks
        // in one test do not share a size.
        Uri picked = Uri.parse("content://media/external/images/media/" + width);
        // The gallery's image decodes to this size (Robolectric's MediaStore decodes no content).
        ShadowBitmapFactory.provideWidthAndHeightHints(picked, width, height);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(saveDir, "full.png").getPath(), size);
        return size;
    }

    @Test
    public void fullPictureIsScaledToFitSavedAsPngAndReported() throws Exception {
        // 2048 by 1024 is halved to 1024 by 512, limited by its width.
        BitmapFactory.Options saved = pickAndSave(2048, 1024);
        assertEquals(1024, saved.outWidth);
        assertEquals(512, saved.outHeight);
        // Bytes 1 to 3 of a PNG file spell PNG, so this checks the saved format and not just the
        // file name.
        assertEquals("PNG", new String(Files.readAllBytes(new File(saveDir, "full.png").toPath()), 1, 3, "US-ASCII"));
        assertEquals(Arrays.asList("Avatar.OnPhoto(eResult_Picture)", "Avatar.OnPhoto(eResult_Success)"), UnityPlayer.sentMessages);
    }

    @Test
    public void scaleFollowsTheTighterSideAndNeverEnlarges() throws Exception {
        // 1000 by 1536 is also halved, this time limited by its height, 768 of 1536. 800 by 600
        // stays at its own size because the scale never goes above one.
        BitmapFactory.Options tall = pickAndSave(1000, 1536);
        assertEquals(500, tall.outWidth);
        assertEquals(768, tall.outHeight);
        BitmapFactory.Options small = pickAndSave(800, 600);
        assertEquals(800, small.outWidth);
        assertEquals(600, small.outHeight);
    }

    @Test
    public void cancelledPickReportsFailure() {
        plugin.SettingTotalAvaterFormMobile("Avatar", "OnPhoto", "full.png");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Index 1 is checked because eResult_Picture is sent first.
        assertEquals("Avatar.OnPhoto(eResult_Failed)", UnityPlayer.sentMessages.get(1));
    }

    @Test
    public void avatarIsCroppedSquareThenSavedAndReported() throws Exception {
        plugin.SettingAvaterFormMobileNew("Avatar", "OnFace", "face.png", saveDir.getPath());
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // The picked image is a 300 by 200 file in the cache.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(new File(plugin.getCacheDir(), "p.png"), 300, 200))));

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop works on a copy of the pick named face.png under external storage.
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "face.png")), crop.getData());
        assertEquals(1, crop.getIntExtra("aspectY", 0));
        assertEquals(900, crop.getIntExtra("outputX", 0));
        assertFalse(crop.getBooleanExtra("return-data", true));
        // The test writes the crop result itself, a 900 by 900 image at the path given as
        // EXTRA_OUTPUT.
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        image(cropped, 900, 900);
        shadow.receiveResult(crop, Activity.RESULT_OK, null);

        assertEquals(900, BitmapFactory.decodeFile(new File(saveDir, "face.png").getPath()).getWidth());
        // The crop output is deleted once it has been saved.
        assertFalse(cropped.exists());
        assertEquals(Arrays.asList("Avatar.OnFace(eResult_Picture)", "Avatar.OnFace(eResult_Success)"), UnityPlayer.sentMessages);
    }

    @Test
    public void failedCopyCancelledCropAndFailedSaveReportFailure() throws Exception {
        File file = image(new File(plugin.getCacheDir(), "p.png"), 300, 200);
        // The first pick names a file that does not exist, so copying it fails. The second pick
        // succeeds and launches a crop.
        for (File picked : new File[] {new File(saveDir, "gone.png"), file}) {
            plugin.SettingAvaterFormMobile("Avatar", "OnFace", "face.png");
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        }
        // Cancelling that crop gives the second failure.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // saveDir now points at a plain file, so saving a full picture under it fails.
        saveDir = file;
        pickAndSave(2048, 1024);
        assertEquals(Arrays.asList("Avatar.OnFace(eResult_Picture)", "Avatar.OnFace(eResult_Failed)", "Avatar.OnFace(eResult_Picture)",
                "Avatar.OnFace(eResult_Failed)", "Avatar.OnPhoto(eResult_Picture)", "Avatar.OnPhoto(eResult_Failed)"), UnityPlayer.sentMessages);
    }

    @Test
    public void scannerStartsWithItsFourExtras() {
        // The arguments map in order to the UI flag, the prompt text, the symbol value and the
        // landscape flag.
        AndroidPlugin.launchScannerImpl(plugin, true, "Point at a code", 5, false);
        Intent scan = shadow.getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(scan.getBooleanExtra(AndroidPlugin.EXTRA_BOOLEAN_UI, false));
        assertEquals("Point at a code", scan.getStringExtra(AndroidPlugin.EXTRA_STRING_TXT));
        assertEquals(5, scan.getIntExtra(AndroidPlugin.EXTRA_INT_SYMBOLS, 0));
        assertFalse(scan.getBooleanExtra(AndroidPlugin.EXTRA_BOOLEAN_LANDSCAPE, true));
    }

    @Test
    public void facebookShareWithoutThePluginDoesNothing() {
        // The share call here starts no activity and sends no message.
        plugin.shareToFacebook("{\"link\":\"https://example.com\"}");
        assertNull(shadow.getNextStartedActivity());
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }
}
