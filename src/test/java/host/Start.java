/*
 * start() builds the manifest's launcher activity and follows every intent each activity starts. A
 * permission request is not built as an activity: it is answered by granting the permissions and
 * calling onRequestPermissionsResult on the activity that asked. When nothing more is started, the
 * messages queued for UnityPlayer are printed, and login() drives the login SDK to the guest
 * button on the last activity reached. show() and collect() print an activity's visible text in a
 * depth-first walk of its views. Every Robolectric step runs on the main looper, which the code
 * idles before reading results.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.m6.guestlogin.M6_LoginManager;
import com.netease.ntunisdk.unisdk4UnityPlugin.PermissionUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import standin.LoginApi;
import standin.StandInServer;

import vn.com.quadeno.mto.sdk.MTOLoginUI;

/**
 * Starts the app in its host: `mvn test -Dtest=Start`. Robolectric launches the manifest's
 * launcher activity, the user allows the permissions it asks for, and each activity reached is
 * printed with its visible text, as is each message sent to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Host.platformPermissions();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The manifest must declare a launcher activity; otherwise this intent is null and the
        // next line throws.
        Intent launch = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class named in the intent is loaded by reflection and built through setup (create,
        // start, resume), with the intent passed so the activity can read its extras.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        show(activity);
        Intent next;
        // getNextStartedActivity removes each intent it returns, and it is read from the current
        // activity, which is replaced whenever a new one is built. The loop ends once the latest
        // activity has started nothing more.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                String[] asked = next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                System.out.println("== user allows " + Arrays.toString(asked));
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
                // A new int array holds only zeros, which equals
                // PackageManager.PERMISSION_GRANTED, so every requested permission is reported as
                // granted.
                int[] granted = new int[asked.length];
                // The result goes back to the same activity, which may start further intents, so
                // the loop continues without replacing it.
                activity.onRequestPermissionsResult(PermissionUtils.REQUEST_CODE, asked, granted);
                continue;
            }
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            show(activity);
        }
        // Pending main-looper work is run first so that messages it posts reach
        // UnityPlayer.sentMessages before they are printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== messages sent to Unity: " + UnityPlayer.sentMessages);
        login(activity);
    }

    /** The game's part in the login SDK, against the stand-in login server: init, then login. */
    static void login(Activity game) throws Exception {
        StandInServer.start();
        LoginApi.register();
        M6_LoginManager.init(game, true, M6_LoginManager.PRODUCTION_ENVIRONMENT, () -> System.out.println("== login SDK init completed"));
        M6_LoginManager.getInstance().registerLoginListener(new M6_LoginManager.OnLoginListener() {
            @Override
            public void onLoginSuccessful(String userID, String name, String sessionID, String channel, String countryCode,
                                          String token, String expiryTime, String auth, String socialID) {
                System.out.println("== onLoginSuccessful user " + userID + ", session " + sessionID + ", channel " + channel);
            }

            @Override
            public void onLoginCanceled() {
                System.out.println("== onLoginCanceled");
            }

            @Override
            public void onLoginFailed(int errorcode, String errormgs) {
                System.out.println("== onLoginFailed " + errorcode + " " + errormgs);
            }
        });
        M6_LoginManager.getInstance().login(game);
        // peekNextStartedActivity does not consume the intent, so the next line can still take it
        // with getNextStartedActivity.
        Host.until(() -> shadowOf(game).peekNextStartedActivity() != null);
        // The login screen is built from its class name only, without the started intent, so it
        // sees none of that intent's extras.
        Activity screen = Robolectric.buildActivity(Class.forName(shadowOf(game).getNextStartedActivity().getComponent().getClassName()).asSubclass(Activity.class)).setup().get();
        show(screen);
        // The guest button is a ViewGroup whose first child is the TextView holding its label.
        System.out.println("== user taps " + ((TextView) ((ViewGroup) screen.findViewById(MTOLoginUI.BTN_GUEST)).getChildAt(0)).getText());
        // idleFor moves the looper clock two seconds forward, running the delayed tasks that fall
        // due before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(MTOLoginUI.BTN_GUEST).performClick();
        // The test ends only once the login screen finishes, or fails after Host.until's 20-second
        // timeout.
        Host.until(() -> screen.isFinishing());
    }

    /**
     * Idling first applies pending layout and text updates, so the printed text is current.
     */
    static void show(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        System.out.println("== activity " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : "") + ": " + text);
    }

    static void collect(View view, StringBuilder text) {
        // A view that is not VISIBLE skips its whole subtree. Visible TextViews with text are
        // appended in depth-first order, giving for example "[Sign in] [Guest] ".
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
