/*
 * Robolectric tests for the styled notifications. StyleNotification fetches an image from the URL
 * it is given and posts a big-picture notification with its buttons as actions, while
 * StyleNotificationWithoutImage posts a big-text notification or one with a large icon. Both post
 * under id 100 on a channel they create, and the image fetched here comes back 64 by 32, as the
 * asserts show.
 */
package com.quadeno.mb.sdk.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.quadeno.mb.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.ImageHost;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StyleNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Waits for the task's background work with get(), then idles the main looper so whatever the
     * task posts there runs before notification 100 is read.
     */
    private Notification shown(StyleNotification task) throws Exception {
        task.execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(manager).getNotification(100);
    }

    @Test
    public void imageNotificationShowsTheDownloadedPictureAndButtonsAndASecondOneShowsToo() throws Exception {
        ImageHost.register();
        StandInServer.start();
        PendingIntent open = PendingIntent.getActivity(app, 1, new Intent("open"), PendingIntent.FLAG_IMMUTABLE);
        // The buttons are added as Join then Later and come back as actions in that order.
        Notification first = shown(StyleNotification.getInstance(app, "Event", "Arena opens")
                .setImageUrl("https://api.portal.example/images/64x32.png")
                .setNotificationButton(Arrays.asList(new StyleNotificationButton(0, "Join", open), new StyleNotificationButton(0, "Later", open))));

        assertEquals(Notification.BigPictureStyle.class.getName(), first.extras.getString(Notification.EXTRA_TEMPLATE));
        Bitmap picture = first.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(64, picture.getWidth());
        assertEquals(32, picture.getHeight());
        assertEquals("Join", first.actions[0].title);
        assertEquals("Later", first.actions[1].title);
        // The channel must exist on the manager, because Android 8 and later show no notification
        // on a missing channel.
        assertNotNull(manager.getNotificationChannel(first.getChannelId()));

        // A second instance with no image still posts, replacing notification 100.
        Notification second = shown(StyleNotification.getInstance(app, "Event", "Arena closes"));
        assertEquals("Arena closes", shadowOf(second).getContentText());
    }

    @Test
    public void withoutImageShowsBigText() {
        StyleNotificationWithoutImage.getInstance(app, "Event", "Arena opens at 20:00").setBigTextStyle(true).execute();

        Notification shown = shadowOf(manager).getNotification(100);
        assertEquals(Notification.BigTextStyle.class.getName(), shown.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Arena opens at 20:00", shown.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
    }

    @Test
    public void withoutImageShowsTheLargeIconItIsGivenElseTheAppIcon() {
        StyleNotificationWithoutImage.getInstance(app, "Event", "Arena opens").setLargeIcon(R.drawable.image).execute();
        // The drawable is 32 wide, so the large icon shown is the one given.
        assertEquals(32, shadowOf(manager).getNotification(100).getLargeIcon().loadDrawable(app).getIntrinsicWidth());
        // Given only a small icon, a large icon is still set.
        StyleNotificationWithoutImage.getInstance(app, "Event", "Arena opens").setSmallIcon(R.drawable.image).execute();
        assertNotNull(shadowOf(manager).getNotification(100).getLargeIcon());
    }
}
