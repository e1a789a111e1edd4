/*
 * Gives every other test its way into the app. launch() resets process-wide state, registers a
 * fresh service and returns a resumed MainActivity. Afterwards, tests move the main looper with
 * idle(), and after any click that starts or stops the timer they call deliverServiceCalls() so
 * the service receives the app's intents. The static service field is replaced whenever a stop is
 * seen, so tests must read it again after each delivery. The start test walks the visible views
 * and renders the window to a PNG.
 */
package com.eldetra.apps.workouttimer;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collection;

/**
 * Starts the app in its host, Robolectric, and does the host's part that Robolectric leaves out:
 * binding hands the real CountDownTimerService's binder, and the service calls the app makes are
 * delivered to that service. Run alone it prints the main screen and saves it as
 * target/main-screen.png (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    /**
     * Only registerService assigns this field, so it always holds the most recently created
     * service, shared by all tests in the JVM.
     */
    static ServiceController<CountDownTimerService> service;

    /** Creates the service and hands its binder to every bindService of the app. */
    static void registerService() {
        Application app = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate before any bind can reach it.
        service = Robolectric.buildService(CountDownTimerService.class).create();
        // Every bindService for this component receives this one binder until registerService runs
        // again.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CountDownTimerService.class), service.get().onBind(null));
    }

    /** Launches MainActivity through create, start, resume and visible. */
    static ActivityController<MainActivity> launch() {
        // Robolectric moves the clock on each animation frame, so a 3 s animation would eat 3 s
        // of a countdown: animations end at once, as with the device's animator scale off.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale",
                ReflectionHelpers.ClassParameter.from(float.class, 0f));
        // Activities of earlier tests in this JVM stay registered with AppCompat, which would
        // recreate them on a night mode change: a new process has none.
        ((Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
        // The service is registered before setup() so that any bind the activity makes while
        // starting finds the binder.
        registerService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs what the activity posted while starting, so the caller gets a settled screen.
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Delivers each startService to the service, and destroys it on stopService. Robolectric
     * records bindService calls among the started ones too: those carry no extras.
     */
    static void deliverServiceCalls() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Each call removes one recorded intent, so an intent is never delivered twice across
        // calls.
        for (Intent start; (start = app.getNextStartedService()) != null; ) {
            if (start.getExtras() != null) {
                // Start id 1 is passed every time; a test that needs another id calls startCommand
                // itself, as aSecondStartReplacesTheRunningCountdown does with 2.
                service.withIntent(start).startCommand(0, 1);
            }
        }
        // A single recorded stop destroys the service and registers a fresh one, so later binds
        // receive the new instance's binder.
        if (app.getNextStoppedService() != null) {
            service.destroy();
            registerService();
        }
        // Runs whatever the delivered commands posted to the main looper.
        idle();
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = launch().get();
        System.out.println("Toolbar: " + activity.getSupportActionBar().getTitle());
        View window = activity.getWindow().getDecorView();
        print(window);
        // The latest dialog may already be dismissed, hence the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog on top:");
            print(dialog.getWindow().getDecorView());
        }
        // The bitmap takes the decor view's laid-out size, and the class's NATIVE graphics mode
        // lets draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the run's working directory; if the target folder does not
        // exist, FileOutputStream throws.
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main-screen.png");
    }

    private static void print(View view) {
        // An INVISIBLE or GONE view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text prints that text; any other view, including an empty TextView,
        // prints its content description if it has one, so icon buttons still show up.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + view.getContentDescription());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
