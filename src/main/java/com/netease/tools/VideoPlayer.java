/*
 * Shows a full-screen video overlay over the Unity activity and tells the Unity side when it
 * closes. The static entry points all work on the single m_Inst: they set click_to_jump to pick
 * one of two layouts and then call ShowVideoView. ShowVideoView and removeNewView post their work
 * to the UI thread. While a video is shown, the object is registered as a headset-plug receiver.
 * removeNewView tears the overlay down, unregisters the receiver and sends OnStopPlayVideo to the
 * VoiceListener object.
 */
package com.netease.tools;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.netease.l10.R;
import com.unity3d.player.UnityPlayer;

public class VideoPlayer extends BroadcastReceiver {
    private ViewGroup newView;
    private VideoView video;
    private View currView;
    private Button jump_button;
    private Button fullscreen_button;
    /**
     * Chooses the layout and what the fullscreen button does; the static entry points set it right
     * before each ShowVideoView call.
     */
    private boolean click_to_jump = true;

    /**
     * The only instance the static methods use, so the overlay state lives here and its fields
     * track one overlay at a time.
     */
    static VideoPlayer m_Inst = new VideoPlayer();

    public void ShowVideoView(final String videoPath) {
        final Activity activity = UnityPlayer.currentActivity;
        
        activity.runOnUiThread(new Runnable() {
            public void run() {
            	currView = activity.getCurrentFocus(); 

                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.HEADSET_PLUG");
                // Registered here and unregistered in removeNewView; between the two, onReceive
                // restarts playback on each headset plug or unplug broadcast.
                activity.registerReceiver(VideoPlayer.this, filter);

                if (click_to_jump){
                    newView = (ViewGroup) View.inflate(activity, R.layout.jump_video_2, null);
                }
                else{
                    newView = (ViewGroup) View.inflate(activity, R.layout.jump_video, null);
                }
                // The overlay covers the whole content area.
                activity.addContentView(newView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                video = newView.findViewById(R.id.video_view);
                jump_button = newView.findViewById(R.id.jump_button);
                // The skip button starts hidden, and only the toggle in the non-click-to-jump
                // branch below ever shows it.
                jump_button.setVisibility(View.INVISIBLE);
                fullscreen_button = newView.findViewById(R.id.fullscreen_button);

                // Any path starting with http, including https, is streamed as a URI; anything
                // else is read as a local file path.
                if(videoPath.startsWith("http"))
                    video.setVideoURI(Uri.parse(videoPath));
                else
                    video.setVideoPath(videoPath);
                video.requestFocus();
                video.start();
                // Draws the video surface above the window so the views under the overlay do not
                // cover it.
                video.setZOrderOnTop(true);

                video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        removeNewView();
                    }
                });

                jump_button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (video != null) {
                            video.stopPlayback();
                        }
                        removeNewView();
                    }
                });

                // In click-to-jump mode a tap on the fullscreen button skips the video at once;
                // otherwise the tap only toggles the skip button, and that button does the
                // skipping.
                if (click_to_jump){
                    fullscreen_button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (video != null) {
                                video.stopPlayback();
                            }
                            removeNewView();
                        }
                    });
                }
                else{
                    fullscreen_button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (jump_button != null) {
                                int visible = jump_button.getVisibility();
                                if (visible != View.VISIBLE) {
                                    jump_button.setVisibility(View.VISIBLE);
                                }
                                else {
                                    jump_button.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    });
                }
            }
        });    
        
    }

    public void removeNewView() {
        final Activity activity = UnityPlayer.currentActivity;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The null check makes a repeated call a no-op, so the receiver is unregistered
                // and Unity notified at most once per shown overlay.
                if (newView != null) {
                    if (video != null) {
                        video.setVisibility(View.GONE);
                    }
                    if (newView != null) {
                        newView.setVisibility(View.GONE);
                        ((ViewGroup) newView.getParent()).removeView(newView);
                    }
                    newView = null;
                    video = null;
                    jump_button = null;
                    fullscreen_button = null;
                    activity.unregisterReceiver(VideoPlayer.this);

                    UnityPlayer.UnitySendMessage("VoiceListener", "OnStopPlayVideo", "");
                }
            }
        });
    }


    /**
     * Restarts the current video after the activity resumes; it does nothing when no overlay is
     * shown, because removeNewView clears video.
     */
    public static void OnResume() {
        if(m_Inst.video != null) {
            m_Inst.video.requestFocus();
            m_Inst.video.start();
            m_Inst.video.setZOrderOnTop(true);
        }
    }

    public static void PlayClickJumpVideo(String videoPath) {
        m_Inst.click_to_jump = true;
        m_Inst.ShowVideoView(videoPath);
    }

    public static void PlayVideo(String videoPath) {
        m_Inst.click_to_jump = false;
        m_Inst.ShowVideoView(videoPath);
    }

    public static void StopVideo() {
        m_Inst.removeNewView();
        // removeNewView only posts its work, so this flag is already false when the removal runs,
        // which does not read it.
        m_Inst.click_to_jump = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(video != null) {
            video.requestFocus();
            video.start();
            video.setZOrderOnTop(true);
        }
    }
}
