/*
 * setUp builds the game activity, initializes the Facebook SDK and sets a current access token.
 * The tests share photos taken from three sources: a file path, a gallery pick through
 * FBActivityHandling, and a screenshot composed with a view. Each share starts FacebookActivity.
 * sharedPhoto() takes that intent, reads the first media entry from its protocol arguments and
 * sends back a result bundle. The SDK turns that result into a call on listener, which appends it
 * to events, so each test compares the whole list of outcomes at the end.
 */
package vn.com.quadeno.fbsocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.android.m6.guestlogin.M6_LoginManager;
import com.android.m6.guestlogin.listener.M6_FBShareTaskCompleted;
import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;
import com.facebook.share.Sharer;
import com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import vn.com.quadeno.entity.enums.EImageType;

@RunWith(RobolectricTestRunner.class)
public class FBSocialManagementTest {
    private final List<String> events = new ArrayList<>();
    private AndroidPlugin game;
    /**
     * Outcomes are kept as strings, so a test can check the whole sequence, including the post ID,
     * in one assertEquals.
     */
    private final M6_FBShareTaskCompleted listener = new M6_FBShareTaskCompleted() {
        @Override
        public void onSuccess(Sharer.Result result) {
            events.add("success " + result.getPostId());
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }

        @Override
        public void onError(FacebookException error) {
            events.add("error " + error.getMessage());
        }
    };

    /** The game, with a Facebook user logged in (the share dialog then offers its web form). */
    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET");
        game = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
        FacebookSdk.sdkInitialize(game.getApplicationContext());
        // The constructor takes the token, application ID and user ID; the remaining arguments are
        // left null.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "100000000000010", "42", null, null, null, null, null, null));
    }

    /** The photo in the share dialog that the game opened; its answer, as Facebook gives it, comes back to the game. */
    private String sharedPhoto(String gesture) {
        // Idling lets the share run its posted work, so the dialog intent is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent dialog = shadowOf(game).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", dialog.getComponent().getClassName());
        // The share content sits under "params" inside the protocol method arguments.
        Bundle params = dialog.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS).getBundle("params");
        Bundle result = new Bundle();
        // In these tests the gesture "post" reaches onSuccess with the postId, and "cancel"
        // reaches onCancel.
        result.putString("completionGesture", gesture);
        result.putString("postId", "post-1");
        // receiveResult delivers the result to the game's onActivityResult, where the SDK routes
        // it to the share callback.
        shadowOf(game).receiveResult(dialog, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(dialog, result, null));
        // The returned string is the URI of the first shared photo, taken from the params read
        // before the result was delivered.
        return params.getStringArray("media")[0];
    }

    @Test
    public void aPhotoFileIsSharedAndTheResultReachesTheListenerAndAMissingFileIsReported() throws Exception {
        File photo = new File(game.getCacheDir(), "photo.png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        FBSocialManagement.sharePhotoToFacebook(game, photo.getPath(), "My photo", listener);
        assertEquals(Uri.fromFile(photo).toString(), sharedPhoto("post"));
        FBSocialManagement.sharePhotoToFacebook(game, photo.getPath(), "My photo", listener);
        sharedPhoto("cancel");
        assertEquals("[success post-1, cancel]", events.toString());

        // A path with no file behind it shows a toast and starts no dialog.
        FBSocialManagement.sharePhotoToFacebook(game, new File(game.getCacheDir(), "gone.png").getPath(), "My photo", listener);
        assertEquals("Your photo is not exists!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        // The login SDK's next Facebook dialog still gets its own result.
        M6_LoginManager.shareFacebookFeed(game, "https://game.example/event", "Event", "https://game.example/e.png", "Join us", listener);
        shadowOf(Looper.getMainLooper()).idle();
        Intent feed = shadowOf(game).getNextStartedActivity();
        Bundle posted = new Bundle();
        posted.putString("post_id", "post-2");
        shadowOf(game).receiveResult(feed, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(feed, posted, null));
        assertEquals("[success post-1, cancel, success post-2]", events.toString());
    }

    @Test
    public void aPhotoPickedFromTheGalleryIsCopiedToAFileAndShared() throws Exception {
        // The first pass picks a photo and the second cancels the pick.
        for (boolean picked : new boolean[]{true, false}) {
            FBSocialManagement.sharePhotoToFacebook(game, EImageType.LOCAL_STORAGE, null, "From my album", listener);
            Intent handling = shadowOf(game).getNextStartedActivity();
            // The intent to FBActivityHandling carries IMAGE_FROM_STORAGE under the key
            // thewaytoget.
            assertEquals(FBSocialManagement.IMAGE_FROM_STORAGE, handling.getIntExtra(FBSocialManagement.thewaytoget, -1));
            FBActivityHandling gallery = Robolectric.buildActivity(FBActivityHandling.class, handling).setup().get();
            Intent pick = shadowOf(gallery).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            Uri image = Uri.parse("content://media/external/images/media/7");
            // The stream is registered before the result is delivered, so the copy made from the
            // picked URI reads these three bytes.
            shadowOf(game.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[]{9, 8, 7}));
            shadowOf(gallery).receiveResult(pick, picked ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent().setData(image));
            // The gallery activity finishes whether or not a photo was picked.
            assertTrue(gallery.isFinishing());
            if (picked) {
                File copy = new File(Uri.parse(sharedPhoto("post")).getPath());
                assertEquals("[9, 8, 7]", java.util.Arrays.toString(Files.readAllBytes(copy.toPath())));
            }
        }
        // The cancelled pick reaches onError with "No photo was picked"; it starts no share
        // dialog, so sharedPhoto is not called for it.
        assertEquals("[success post-1, error No photo was picked]", events.toString());
    }

    @Test
    public void aScreenshotWithTheGivenViewComposedInIsWrittenToAFileAndShared() throws Exception {
        FrameLayout content = game.findViewById(android.R.id.content);
        // The white background and a red 20 by 20 badge with a left margin of 30 make the
        // screenshot's pixels predictable.
        content.setBackgroundColor(Color.WHITE);
        View badge = new View(game);
        badge.setBackgroundColor(Color.RED);
        FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(20, 20);
        at.leftMargin = 30;
        content.addView(badge, at);
        // The badge is invisible on screen, so any red in the image can only come from composing
        // the view in.
        badge.setVisibility(View.INVISIBLE); // drawn by the composition only
        shadowOf(Looper.getMainLooper()).idle();
        FBSocialManagement.sharePhotoToFacebook(game, EImageType.SCREENSHOT_CAPTURE, badge, "My screen", listener);
        File shot = new File(Uri.parse(sharedPhoto("post")).getPath());
        // The screenshot is expected in the public Pictures directory.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), shot.getParentFile());
        Bitmap image = BitmapFactory.decodeFile(shot.getPath());
        assertEquals(content.getWidth(), image.getWidth());
        // Pixel (35, 5) lies inside the badge, which spans x 30 to 49 and y 0 to 19. Pixel (5, 5)
        // lies outside it, on the white background.
        assertEquals(Color.RED, image.getPixel(35, 5));
        assertNotEquals(Color.RED, image.getPixel(5, 5));
        assertEquals("[success post-1]", events.toString());
    }
}
