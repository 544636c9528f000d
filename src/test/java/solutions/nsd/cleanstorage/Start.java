package solutions.nsd.cleanstorage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app with Robolectric playing the device's part: launches the launcher activity,
 * presses the buttons named in -Dpress (words, comma separated) and prints the screen after each
 * step. Run by the README's start command; left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ActivityController<? extends Activity> screen = launch();
        print(screen.get(), "launched");
        // Without -Dpress the split gives one empty word, which the check below skips, so the app
        // is only launched.
        for (String word : System.getProperty("press", "").split(",")) {
            if (!word.trim().isEmpty()) {
                screen = press(screen, word.trim());
                print(screen.get(), "pressed " + word.trim());
            }
        }
    }

    /** Launches the app's launch activity as the launcher does. */
    static ActivityController<? extends Activity> launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when there is no launcher activity, and open then
        // throws.
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    static ActivityController<? extends Activity> open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Clicks the shown button carrying the word, then does what Android would: runs any service
     * the click started until it stops itself, delivers the broadcasts, and opens any activity
     * that was started.
     */
    static ActivityController<? extends Activity> press(ActivityController<? extends Activity> screen, String word) throws Exception {
        button(screen.get(), word).performClick();
        Intent service;
        // getNextStartedService removes the intent it returns. Each service runs until it stops
        // before the next one is taken, including services started by an earlier one.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, service).create().startCommand(0, 1);
            waitForStop(type);
        }
        // Runs posted work and delivered broadcasts before looking for a started activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null) {
            // The replaced activity ends as Android would end it, before the new one opens.
            screen.pause().stop().destroy();
            screen = open(next);
        }
        return screen;
    }

    /** Waits while the service works on its own thread, until it stops itself. */
    static void waitForStop(Class<? extends Service> type) throws InterruptedException {
        // Any stopped service ends the wait, and type appears only in the message. The loop polls
        // every 10 ms, about 6000 times before giving up.
        for (int waited = 0; shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() == null; waited += 10) {
            if (waited > 60000) {
                throw new IllegalStateException(type.getName() + " did not stop within a minute");
            }
            Thread.sleep(10);
        }
    }

    static Button button(Activity activity, String word) {
        for (TextView view : shown(activity.getWindow().getDecorView())) {
            // The whole text must match, case included.
            if (view instanceof Button && view.getText().toString().equals(word)) {
                return (Button) view;
            }
        }
        throw new IllegalArgumentException("no shown button carries the word " + word);
    }

    static java.util.List<TextView> shown(View view) {
        java.util.List<TextView> found = new java.util.ArrayList<>();
        // isShown needs every ancestor to be visible, so buttons inside a GONE layout are never
        // found.
        if (view.isShown() && view instanceof TextView) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    static void print(Activity activity, String step) {
        System.out.println("== " + step + " ==");
        for (TextView view : shown(activity.getWindow().getDecorView())) {
            System.out.println((view instanceof Button ? "[" + view.getText() + "]" : view.getText()));
        }
        // The latest toast of the whole run, so it may come from an earlier step.
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
}
