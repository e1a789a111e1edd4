/*
 * Exercises the timer screen end to end. Each test launches MainActivity with consent already
 * PERSONALIZED, sets a rest time through the next-exercise dialog, then clicks buttons and
 * advances the main looper clock with runSeconds to drive the countdown. click() also hands the
 * real CountDownTimerService the intents the app started, so the service runs the countdown and
 * its updates reach the fragment. Results are read from view text and state, drawable resource
 * ids, the service's SoundPool playbacks, its foreground notification, preferences and toasts.
 */
package com.eldetra.apps.workouttimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimerFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Set before launch so that the consent dialog never covers the timer dialogs read by
        // latestDialog.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.PERSONALIZED);
        controller = AppLauncher.launch();
        activity = controller.get();
    }

    private AlertDialog latestDialog() {
        // Casts whichever dialog was created last; callers use it only right after opening an
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void setRestTime(String seconds) {
        // Opens the dialog with the next button, types the seconds and presses OK; a rejected
        // value leaves the dialog open, which the first test relies on.
        click(R.id.btNext);
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.nextExercise_input)).setText(seconds);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppLauncher.idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        AppLauncher.deliverServiceCalls();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int imageRes(int id) {
        // getCreatedFromResId gives the drawable's resource id, so icons can be compared by
        // resource.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private List<View> setIcons() {
        List<View> icons = new ArrayList<>();
        ViewGroup layout = activity.findViewById(R.id.fragment_view);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // Only plain ImageViews count: image buttons and the workout icon are left out,
            // leaving the icons that rests add.
            if (child instanceof ImageView && !(child instanceof ImageButton) && child.getId() != R.id.ivWorkoutIcon) {
                icons.add(child);
            }
        }
        return icons;
    }

    private SoundPool soundPool() {
        // The service's private soundPool field is read by reflection, so its name must match the
        // field.
        SoundPool pool = ReflectionHelpers.getField(AppLauncher.service.get(), "soundPool");
        // Fires the pool's load-complete callback for beep41 as if loading had succeeded.
        shadowOf(pool).notifyResourceLoaded(R.raw.beep41, true);
        return pool;
    }

    private String notificationText() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // 101 is the foreground notification id that restCountsDownWithBeepsThenReturnsToWorking
        // checks.
        Notification notification = shadowOf(manager).getNotification(101);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private void runSeconds(double seconds) {
        // Runs everything due within the given time; for example, 3.5 seconds becomes 3500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.round(seconds * 1000)));
    }

    @Test
    public void restTimeDialogRejectsShortTimesAndSetsTheExercise() {
        // Empty input gives error 01 and keeps the dialog open.
        setRestTime("");
        assertEquals(activity.getString(R.string.exercise_dialog_message_error_01), ShadowToast.getTextOfLatestToast());
        assertTrue(latestDialog().isShowing());
        // 6 seconds is too short and gives error 02.
        setRestTime("6");
        assertEquals(activity.getString(R.string.exercise_dialog_message_error_02), ShadowToast.getTextOfLatestToast());
        assertTrue(latestDialog().isShowing());
        // 30 is accepted: exercise 1 begins, the start button turns on, and the warning point is
        // 15, half of 30, just as 8 gives 4 below.
        setRestTime("30");
        assertEquals("Nuevo ejercicio establecido", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.data_exercise_label) + ": 1", text(R.id.tvExercise_Label));
        assertEquals(activity.getString(R.string.button_main_start), text(R.id.tvButtonRest_text));
        assertTrue(activity.findViewById(R.id.btRestStart).isEnabled());
        assertEquals(15, activity.mainFragment.warningSeconds);
        // Reopening the dialog shows the last accepted value.
        click(R.id.btNext);
        assertEquals("30", ((EditText) latestDialog().findViewById(R.id.nextExercise_input)).getText().toString());
    }

    @Test
    public void startWorkingShowsWorkingAndAlternatesTheIcon() {
        setRestTime("8");
        // The first start click only switches to working; a second click begins the rest.
        click(R.id.btRestStart);
        assertEquals(activity.getString(R.string.data_status_working_label), text(R.id.tvStatus_label));
        assertTrue(activity.findViewById(R.id.btFinish).isEnabled());
        // Working keeps the screen on and stores isWorking in the default preferences.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isWorking", false));
        // The working icon alternates each second: icon 1 after one second, icon 2 after two.
        runSeconds(1);
        assertEquals(R.drawable.working_icon_1, imageRes(R.id.ivWorkoutIcon));
        runSeconds(1);
        assertEquals(R.drawable.working_icon_2, imageRes(R.id.ivWorkoutIcon));
    }

    @Test
    public void restCountsDownWithBeepsThenReturnsToWorking() {
        setRestTime("8");
        click(R.id.btRestStart);
        // This click bypasses deliverServiceCalls so the start intent can be inspected before it
        // reaches the service.
        activity.findViewById(R.id.btRestStart).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        // The intent carries the rest seconds, the notification channel and the sound setting.
        assertEquals(8, started.getIntExtra("restTime", 0));
        assertEquals("1001", started.getStringExtra("channel_id"));
        assertTrue(started.getBooleanExtra("soundEnabled", false));
        AppLauncher.deliverServiceCalls();
        assertEquals(101, shadowOf(AppLauncher.service.get()).getLastForegroundNotificationId());
        ProgressBar progress = activity.findViewById(R.id.circularProgressbar);
        // The progress bar counts whole seconds, so its max and its start value both equal the 8 s
        // rest.
        assertEquals(8, progress.getMax());
        assertEquals(8, progress.getProgress());
        assertEquals(activity.getString(R.string.data_status_resting_label), text(R.id.tvStatus_label));
        assertEquals(1, setIcons().size());
        SoundPool pool = soundPool();
        // After 3.5 s of an 8 s rest the clock reads 00:05 (8 - 3), and the warning at 4 has not
        // come yet.
        runSeconds(3.5);
        assertEquals("00:05", text(R.id.tvChronometer));
        assertFalse(activity.mainFragment.warningShown);
        // At 4.5 s it reads 00:04, which equals warningSeconds (8 / 2), so the warning shows,
        // still with no beep.
        runSeconds(1);
        assertEquals("00:04", text(R.id.tvChronometer));
        assertTrue(activity.mainFragment.warningShown);
        assertEquals(0, shadowOf(pool).getResourcePlaybacks(R.raw.beep41).size());
        // At 7.5 s it reads 00:01; the notification shows the same time, and three beep41 plays
        // have happened.
        runSeconds(3);
        assertEquals("00:01", text(R.id.tvChronometer));
        assertEquals(activity.getString(R.string.notification_resting) + ": 00:01", notificationText());
        assertEquals(3, shadowOf(pool).getResourcePlaybacks(R.raw.beep41).size());
        // At 8.5 s the rest is over: one beep42 plays, and the notification and status are back to
        // working.
        runSeconds(1);
        assertEquals(1, shadowOf(pool).getResourcePlaybacks(R.raw.beep42).size());
        assertEquals(activity.getString(R.string.notification_working), notificationText());
        assertEquals(activity.getString(R.string.data_status_working_label), text(R.id.tvStatus_label));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isWorking", false));
    }

    @Test
    public void aSecondStartReplacesTheRunningCountdown() {
        setRestTime("8");
        click(R.id.btRestStart);
        activity.findViewById(R.id.btRestStart).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        AppLauncher.deliverServiceCalls();
        runSeconds(2);
        // The same intent with start id 2 restarts the 8 s count, so 9 s after the first start the
        // rest is still running, where the first countdown would have ended.
        AppLauncher.service.withIntent(started).startCommand(0, 2);
        runSeconds(7);
        assertEquals(activity.getString(R.string.data_status_resting_label), text(R.id.tvStatus_label));
        assertEquals("00:02", text(R.id.tvChronometer));
    }

    @Test
    public void eachRestAddsASetIconLaidOutInARow() {
        setRestTime("8");
        click(R.id.btRestStart);
        // Each round starts a rest and runs 9 s, longer than the 8 s rest, so it returns to
        // working before the next click.
        for (int rest = 1; rest <= 3; rest++) {
            click(R.id.btRestStart);
            assertEquals(rest, setIcons().size());
            runSeconds(9);
        }
        // Icons of one row, side by side: sorted by their left edge, none overlaps the next.
        List<View> icons = setIcons();
        icons.sort(Comparator.comparingInt(View::getLeft));
        for (int i = 1; i < icons.size(); i++) {
            assertTrue(icons.get(i).getLeft() >= icons.get(i - 1).getRight());
            assertEquals(icons.get(0).getTop(), icons.get(i).getTop());
        }
    }

    @Test
    public void newRestTimeDuringARestStartsTheNextExerciseWhenItEnds() {
        setRestTime("8");
        click(R.id.btRestStart);
        // This second click starts the rest, and the new time below is given while the rest runs.
        click(R.id.btRestStart);
        setRestTime("10");
        assertEquals(1, setIcons().size());
        // Once the held rest ends, the icons clear, exercise 2 begins and the button reads resume.
        runSeconds(9);
        assertEquals(0, setIcons().size());
        assertEquals(activity.getString(R.string.data_exercise_label) + ": 2", text(R.id.tvExercise_Label));
        assertEquals(activity.getString(R.string.button_main_resume), text(R.id.tvButtonRest_text));
    }

    @Test
    public void soundAndFlashButtonsToggleAndReachTheCountdown() {
        setRestTime("8");
        click(R.id.btRestStart);
        // Flash is turned on while working, before the rest starts.
        click(R.id.btFlash);
        assertEquals(R.drawable.custom_bt_flash_on, imageRes(R.id.btFlash));
        click(R.id.btRestStart);
        SoundPool pool = soundPool();
        runSeconds(9);
        // After the rest, rlFlashScreen has a background left by the flash.
        assertNotNull(activity.findViewById(R.id.rlFlashScreen).getBackground());

        // Both traces are reset so that the second rest's checks see only its own effects.
        activity.findViewById(R.id.rlFlashScreen).setBackground(null);
        shadowOf(pool).clearPlayed();
        click(R.id.btRestStart);
        // Sound is turned off during the running rest, and no beep41 plays for the rest of it.
        click(R.id.btSound);
        assertEquals(R.drawable.custom_bt_sound_off, imageRes(R.id.btSound));
        runSeconds(9);
        assertEquals(0, shadowOf(pool).getResourcePlaybacks(R.raw.beep41).size());
        assertNull(activity.findViewById(R.id.rlFlashScreen).getBackground());
    }

    @Test
    public void finishAsksThenStopsTheServiceResetsAndShowsTheAd() {
        setRestTime("8");
        click(R.id.btRestStart);
        click(R.id.btRestStart);
        // Back during a training asks first; that dialog is dismissed so the finish button's
        // dialog becomes the latest.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.stopTraining_dialog_title),
                ((TextView) latestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        latestDialog().dismiss();
        click(R.id.btFinish);
        // Clearing just before confirming means the ad log found below comes from finishing.
        ShadowLog.clear();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming records a stopService, which deliverServiceCalls turns into destroying the
        // service and registering a fresh one.
        AppLauncher.deliverServiceCalls();
        assertEquals(0, setIcons().size());
        assertEquals(activity.getString(R.string.button_main_start), text(R.id.tvButtonRest_text));
        assertFalse(activity.findViewById(R.id.btRestStart).isEnabled());
        assertFalse(activity.findViewById(R.id.btFinish).isEnabled());
        assertTrue(ConsentAndAdsTest.logged("MyInterstitial", "The ad was shown."));
        // With the training reset, back finishes the activity without asking.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreationKeepsTheTrainingAndTheMenuOpensSettings() {
        setRestTime("8");
        click(R.id.btRestStart);
        click(R.id.btRestStart);
        // The first rest runs out; the click after it starts a second rest that is still running
        // at recreation, giving two icons.
        runSeconds(9);
        click(R.id.btRestStart);
        controller.recreate();
        activity = controller.get();
        AppLauncher.idle();
        assertEquals(2, setIcons().size());
        assertEquals(8, ((ProgressBar) activity.findViewById(R.id.circularProgressbar)).getMax());
        assertEquals(activity.getString(R.string.data_status_resting_label), text(R.id.tvStatus_label));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvStatus_label).getVisibility());
        assertEquals(activity.getString(R.string.data_exercise_label) + ": 1", text(R.id.tvExercise_Label));
        // Calling testMethodX with null leaves both set icons in place.
        activity.testMethodX(null);
        assertEquals(2, setIcons().size());
        // The settings menu item starts PrefActivity.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(PrefActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
