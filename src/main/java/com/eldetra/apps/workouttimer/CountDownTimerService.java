/*
 * Runs a rest countdown as a foreground service and reports its progress to the UI. onStartCommand
 * reads the channel id, sound flag and rest length from the starting intent, clears the beep
 * flags, and starts a RestTimer that ticks every 500 ms. Each tick may beep in the last three
 * seconds, updates notification 101 with the remaining time, and sends a local "time_info"
 * broadcast. onFinish plays the end beep, marks the working phase in shared preferences and
 * broadcasts completion. Sound comes from a single-stream SoundPool built in onCreate, and bound
 * clients reach the instance through LocalBinder to toggle sound.
 */
package com.eldetra.apps.workouttimer;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class CountDownTimerService extends Service {
    /**
     * Handed to every bound client by onBind; see LocalBinder.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * The countdown currently running; replaced on each onStartCommand and cancelled in onDestroy.
     */
    private RestTimer restTimer;
    /**
     * Read on each tick and at finish, so a change through setSoundEnabled takes effect
     * mid-countdown; onStartCommand overwrites it from the intent, keeping the current value if
     * the extra is absent.
     */
    private boolean soundEnabled;
    private boolean vibrateEnabled = false;
    /**
     * Obtained in onCreate; used only by vibrate().
     */
    Vibrator vibrator;
    private SoundPool soundPool;
    /**
     * Sample ids returned by SoundPool.load in initSounds: beep1 for the last-three-second ticks,
     * beep2 for the end of the countdown.
     */
    private int beep1Id;
    private int beep2Id;

    // Vibration and the duration pattern in milliseconds
    // Start without a delay, Each element then alternates between vibrate, sleep, vibrate, sleep...
    long[] shortVibratePattern = new long[]{0, 300, 300};

    // Start without a delay, Each element then alternates between vibrate, sleep, vibrate, sleep...
    long[] longVibratePattern = new long[]{0, 1000, 1000};

    /**
     * Notification channel for every notification posted here; static and set from the start
     * intent, so onStartCommand must run before any tick or finish posts a notification.
     */
    private static String channelId = "";
    // Attribute that helps know were the sound was already played or not
    boolean beep1Played = false;
    /**
     * beep1Played covers the 0-second bucket, beep2Played the 1-second bucket and beep3Played the
     * 2-second bucket; resetBeepFlags clears all three at each start.
     */
    boolean beep2Played = false;
    boolean beep3Played = false;

    /**
     * Becomes true on the first load-complete callback, whichever sample finished and whatever its
     * status; until then playBeep1 and playBeep2 stay silent.
     */
    private boolean soundLoaded = false;

    /**
     * Registers the callback that flips soundLoaded; initSounds calls it after queueing both
     * loads.
     */
    private void setupLoadListener(){
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                soundLoaded = true;
            }
        });
    }

    /**
     * Reports whether any output device is wired headphones, a wired headset, or a Bluetooth A2DP
     * or SCO device; the beep methods use this to lower the volume.
     */
    private boolean isHeadsetConnected() {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        for(AudioDeviceInfo deviceInfo : mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if(deviceInfo.getType()==AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || deviceInfo.getType()==AudioDeviceInfo.TYPE_WIRED_HEADSET
                    || deviceInfo.getType()==AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                    || deviceInfo.getType()==AudioDeviceInfo.TYPE_BLUETOOTH_SCO){

                return true;
            }
        }
        return false;
    }

    /**
     * CountDownTimer whose callbacks produce all per-tick and end-of-rest output of the service.
     */
    public class RestTimer extends CountDownTimer {

        public RestTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            Intent counterIntent = new Intent("time_info");
            // Whole seconds left, truncated: with 500 ms ticks, 2999 to 2000 ms gives 2, so each
            // of the last three buckets usually sees two ticks, and the played flags keep the beep
            // to one per bucket.
            int counterValue = (int) millisUntilFinished / 1000;
            switch (counterValue) {
                case 0:
                    // Beep extras carry false on the tick that plays the beep and true otherwise,
                    // including when sound is off or the beep already sounded in this bucket.
                    if(soundEnabled && !beep1Played) {
                        playBeep1();
                        counterIntent.putExtra("VALUE_COUNTER_ONTICK_BEEP1", false);
                    } else {
                        counterIntent.putExtra("VALUE_COUNTER_ONTICK_BEEP1", true);
                    }
                    if (vibrateEnabled) {
                        vibrate(1);
                    }
                    beep1Played = true;
                    break;
                // Cases 1 and 2 repeat case 0 with their own flag and extra key; all three play
                // beep1, and the vibration is not gated by the flags.
                case 1:
                    if(soundEnabled && !beep2Played) {
                        playBeep1();
                        counterIntent.putExtra("VALUE_COUNTER_ONTICK_BEEP2", false);
                    } else {
                        counterIntent.putExtra("VALUE_COUNTER_ONTICK_BEEP2", true);
                    }
                    if (vibrateEnabled) {
                        vibrate(1);
                    }
                    beep2Played = true;
                    break;
                case 2:
                    if(soundEnabled && !beep3Played) {
                        playBeep1();
                        counterIntent.putExtra("VALUE_COUNTER_ONTICK_BEEP3", false);
                    } else {
                        counterIntent.putExtra("VALUE_COUNTER_ONTICK_BEEP3", true);
                    }
                    if (vibrateEnabled) {
                        vibrate(1);
                    }
                    beep3Played = true;
                    break;
            }
            // Adds a second so the display counts down from the full rest time: 4300 ms left gives
            // 5300, shown as 00:05 and sent as 5 seconds, and the last bucket (500 ms) shows 00:01
            // rather than 00:00.
            long originalRestTime = millisUntilFinished+1000;
            // Minutes and seconds both wrap at 60, so 75300 ms becomes 01:15 and an hour or more
            // loses its hours.
            String formattedRestTime = String.format("%02d:%02d",
                    originalRestTime / (1000 * 60) % 60,
                    originalRestTime / 1000 % 60);
            // Reuses notification id 101, so this text replaces the foreground notification posted
            // in onStartCommand.
            showNotification(getString(R.string.notification_resting)+": "+formattedRestTime);
            counterIntent.putExtra("VALUE_COUNTER_ONTICK_STRING", formattedRestTime);
            counterIntent.putExtra("VALUE_COUNTER_ONTICK_SECONDS",
                    (int) originalRestTime / 1000);

            LocalBroadcastManager.getInstance(CountDownTimerService.this).sendBroadcast(counterIntent);
        }

        @Override
        public void onFinish() {
            // End of rest: beep2 and the long vibration, then the notification text switches to
            // the working message.
            if(soundEnabled) {
                playBeep2();
            }
            if (vibrateEnabled) {
                vibrate(2);
            }
            Intent counterIntent = new Intent("time_info");
            counterIntent.putExtra("VALUE_COUNTER_FINISH", true);
            showNotification(getString(R.string.notification_working));
            // Stores true under isWorking, which onStartCommand set to false when the rest began.
            saveTimerRunning(true);
            LocalBroadcastManager.getInstance(CountDownTimerService.this).sendBroadcast(counterIntent);
        }
    }

    /**
     * Writes the flag to the default shared preferences asynchronously via apply.
     */
    private void saveTimerRunning(boolean isTimerRunning) {
        System.out.println("== === Service timerRunning: " + isTimerRunning);
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(CountDownTimerService.this).edit();
        preferences.putBoolean("isWorking", isTimerRunning);
        preferences.apply();
    }

    /**
     * Plays beep1 once, at priority 0, without looping and at normal rate: 10% volume when a
     * headset-type output is present, full volume otherwise; silent until soundLoaded is set.
     */
    private void playBeep1(){
        if(soundLoaded){
            if(isHeadsetConnected()){
                soundPool.play(beep1Id,0.1f,0.1f,0, 0,1);
            }else{
                soundPool.play(beep1Id,1,1,0, 0,1);
            }
        }
    }

    /**
     * Same as playBeep1 for the end-of-rest sample.
     */
    private void playBeep2(){
        if(soundLoaded){
            if(isHeadsetConnected()){
                soundPool.play(beep2Id,0.1f,0.1f,0, 0,1);
            }else{
                soundPool.play(beep2Id,1,1,0, 0,1);
            }
        }
    }

    /**
     * Run at every start so a new countdown beeps again in its last three seconds.
     */
    private void resetBeepFlags() {
        beep3Played = false;
        beep2Played = false;
        beep1Played = false;
    }

    /**
     * Builds a notification on channelId that opens MainActivity when tapped and posts it under id
     * 101; request code 100 with FLAG_UPDATE_CURRENT reuses the same PendingIntent as
     * onStartCommand.
     */
    private void showNotification(String message){
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 100,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setSmallIcon(R.drawable.ic_stat_name);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(message);
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setContentIntent(pendingIntent);
        // Pass the Notification to the NotificationManager:
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(this);
        notificationManager.notify(101, builder.build());
    }

    /**
     * Type 1 gives the short 300 ms pattern, any other value the 1000 ms one; repeat index -1
     * plays the pattern once.
     */
    private void vibrate(int vibrationType) {
        if (vibrationType == 1) {
            vibrator.vibrate(shortVibratePattern,-1);
        } else {
            vibrator.vibrate(longVibratePattern,-1);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Builds the pool with the constructor suited to the API level, queues both samples at
     * priority 1, then registers the load listener.
     */
    protected void initSounds(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createSoundPool();
        } else {
            createLegacySoundPool();
        }
        beep1Id = soundPool.load(this, R.raw.beep41,1);
        beep2Id = soundPool.load(this, R.raw.beep42,1);
        setupLoadListener();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createSoundPool(){
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // At most one stream plays at a time; starting another when the limit is reached makes
        // SoundPool stop a stream to make room.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(attributes)
                .build();
    }

    @SuppressWarnings("deprecation")
    protected void createLegacySoundPool(){
        // Older constructor: one stream on the music stream, with quality argument 0.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC,0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Vibrator and sound pool are prepared once per service instance, before any start command
        // arrives.
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

        initSounds();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The static channel id comes from the start intent and is used by every later
        // notification, including those from ticks.
        CountDownTimerService.channelId = intent.getStringExtra("channel_id");
        // A missing extra keeps the current soundEnabled value.
        this.soundEnabled = intent.getBooleanExtra("soundEnabled", soundEnabled);
        resetBeepFlags();

        // The restTime extra is given in seconds
        int restTime = intent.getIntExtra("restTime", 0) * 1000;
        // A countdown still running from an earlier start is replaced, not left ticking.
        if (restTimer != null) {
            restTimer.cancel();
        }
        // Ticks every 500 ms; a restTime of 0 (extra missing) makes CountDownTimer finish at once
        // without ticking.
        restTimer = new RestTimer(restTime, 500);
        restTimer.start();
        // Marks the rest phase in preferences; onFinish switches it back to true.
        saveTimerRunning(false);
        // Creating notification without timer
        Intent notificationIntent = new Intent(this, MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(notificationIntent);

        // Same request code and flag as showNotification, so both notifications open MainActivity
        // through one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 100,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setSmallIcon(R.drawable.set_done);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText("Service running");
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setContentIntent(pendingIntent);

        // Pass the Notification to the NotificationManager:
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(this);
        notificationManager.notify(101, builder.build());
        // Same id 101 as notify and showNotification, so later tick updates change this foreground
        // notification instead of adding new ones.
        startForeground(101, builder.build());

        // Not recreated by the system if killed; the countdown ends with the process.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cancels the countdown before releasing the pool so no later tick plays a released
        // sample, then tells receivers through VALUE_ONDESTROY that the service is gone.
        if (restTimer != null) {
            restTimer.cancel();
        }
        soundPool.release();
        super.onDestroy();
        Intent timeInfoIntent = new Intent("time_info");
        timeInfoIntent.putExtra("VALUE_ONDESTROY", true);
        LocalBroadcastManager.getInstance(CountDownTimerService.this).sendBroadcast(timeInfoIntent);
    }

    /**
     * Called by bound clients; the next tick or onFinish reads the new value.
     */
    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    /**
     * Lets a client in the same process get this service instance directly and call its public
     * methods.
     */
    public class LocalBinder extends Binder {
        CountDownTimerService getService() {
            // Return this instance so clients can call public methods
            return CountDownTimerService.this;
        }
    }
}
