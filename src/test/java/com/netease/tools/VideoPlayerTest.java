/*
 * Robolectric tests for VideoPlayer, which adds a video overlay as the last child of the
 * activity's content view. In the normal mode the skip button stays hidden until the full-screen
 * button is tapped, while in click-jump mode a tap on that button ends the video. Ending by skip,
 * by completion or by tap hides the overlay and sends VoiceListener.OnStopPlayVideo() to Unity
 * once per video.
 */
package com.netease.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.netease.l10.R;
import com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private AndroidPlugin plugin;

    @Before
    public void setUp() {
        plugin = Robolectric.buildActivity(AndroidPlugin.class).setup().get();
        UnityPlayer.sentMessages.clear();
    }

    /** The overlay added last over the Unity activity's content. */
    private View overlay() {
        ViewGroup content = (ViewGroup) plugin.findViewById(android.R.id.content);
        // This is read right after playback starts, so the last child is the newly added overlay.
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void skipIsHiddenUntilFullScreenTapThenSkipEndsTheVideo() {
        VideoPlayer.PlayVideo("/sdcard/intro.mp4");
        View overlay = overlay();
        View skip = overlay.findViewById(R.id.jump_button);
        assertEquals("/sdcard/intro.mp4", shadowOf((VideoView) overlay.findViewById(R.id.video_view)).getVideoPath());
        assertEquals(View.INVISIBLE, skip.getVisibility());

        overlay.findViewById(R.id.fullscreen_button).performClick();
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();

        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(Arrays.asList("VoiceListener.OnStopPlayVideo()"), UnityPlayer.sentMessages);
    }

    @Test
    public void completionEndsTheVideoAndClickJumpModeSkipsOnAnyTap() {
        VideoPlayer.PlayVideo("https://cdn.example/intro.mp4");
        View first = overlay();
        // Calls the completion listener the player registered, as if playback had reached its end.
        shadowOf((VideoView) first.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
        assertEquals(View.GONE, first.getVisibility());

        VideoPlayer.PlayClickJumpVideo("/sdcard/intro.mp4");
        // A second play adds a new overlay, so it is read again.
        View second = overlay();
        second.findViewById(R.id.fullscreen_button).performClick();
        assertEquals(View.GONE, second.getVisibility());
        assertEquals(Arrays.asList("VoiceListener.OnStopPlayVideo()", "VoiceListener.OnStopPlayVideo()"), UnityPlayer.sentMessages);
    }
}
