/*
 * Robolectric tests for push handling: GTFirebaseMessagingService turns a message into work for
 * GTNotificationJobIntentService, which posts notification 100. The WorkQueue shadow records each
 * enqueued intent and job, so deliver can check the job id and service and then run the job's work
 * on the same thread. A third test checks that a new token is stored where Utilities.getIID reads
 * it.
 */
package com.quadeno.mb.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.m6.guestlogin.utils.Utilities;
import com.google.firebase.messaging.RemoteMessage;
import com.netease.ntunisdk.unisdk4UnityPlugin.FakeMainActivity;
import com.quadeno.mb.sdk.push.fcm.GTFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FcmPushTest.WorkQueue.class)
public class FcmPushTest {
    /** The job scheduler's part: keeps the work that is enqueued, so the test can hand it to the job. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * The lists are static and shared across tests, so deliver clears both before each
         * message.
         */
        static final List<Intent> work = new ArrayList<Intent>();
        static final List<JobInfo> jobs = new ArrayList<JobInfo>();

        @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item.getIntent());
            jobs.add(job);
            return super.enqueue(job, item);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers the message to the FCM service, then runs the job that it enqueued. */
    private void deliver(RemoteMessage message) {
        WorkQueue.work.clear();
        WorkQueue.jobs.clear();
        Robolectric.buildService(GTFirebaseMessagingService.class).create().get().onMessageReceived(message);
        // This fails with an index error if the service enqueued nothing.
        assertEquals(1000, WorkQueue.jobs.get(0).getId());
        assertEquals(GTNotificationJobIntentService.class.getName(), WorkQueue.jobs.get(0).getService().getClassName());
        // Runs the enqueued work directly on a fresh service instead of through the scheduler.
        Robolectric.buildService(GTNotificationJobIntentService.class).create().get().onHandleWork(WorkQueue.work.get(0));
    }

    @Test
    public void dataMessageShowsItsTitleAndTextOnTheDefaultChannelAndOpensTheLaunchActivity() throws Exception {
        deliver(new RemoteMessage.Builder("x").addData("message", "Arena opens").addData("title", "Event").build());

        Notification shown = shadowOf(manager).getNotification(100);
        assertEquals("Event", shadowOf(shown).getContentTitle());
        assertEquals("Arena opens", shadowOf(shown).getContentText());
        assertEquals("push_default", shown.getChannelId());
        // Sending the tap intent must start FakeMainActivity.
        shown.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FakeMainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void notificationBodyShowsUnderTheAppNameAndNullShowsNothing() {
        // The text "null" counts as no message, so nothing is posted.
        deliver(new RemoteMessage.Builder("x").addData("message", "null").build());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        Bundle bundle = new Bundle();
        // These FCM keys make the bundle a notification message with the given body.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.body", "Server maintenance at 10:00");
        deliver(new RemoteMessage(bundle));
        Notification shown = shadowOf(manager).getNotification(100);
        // No title was sent, and the title shown is Security.
        assertEquals("Security", shadowOf(shown).getContentTitle());
        assertEquals("Server maintenance at 10:00", shadowOf(shown).getContentText());
    }

    @Test
    public void newTokenIsReadBackAsTheInstallId() {
        Robolectric.buildService(GTFirebaseMessagingService.class).create().get().onNewToken("token-1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The token is read back through a plain activity, so it is stored outside the service.
        assertEquals("token-1", Utilities.getIID(activity));
    }
}
