package com.eldetra.apps.workouttimer;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

public class TimerFragment extends Fragment {

    private ImageButton restStartButton;    // Botón para iniciar el descanso
    private TextView buttonRestText;        //Texto del botón de inicio de descanso.
    private ImageButton nextButton;        // Botón para el siguiente ejercicio
    private ImageButton finishButton;        // Botón para terminar el entrenamiento
    private ImageButton flashButton;        // Botón del flash
    private ImageButton soundButton;     // Botón del sonido

    private ImageView workoutIcon;   //Icono de entrenamiento.
    private TextView exerciseLabel;         // Contador de ejercicio
    private TextView statusLabel;        //Indicador de estado.
    private TextView chronometerText;   // Contador de tiempo.
    ConstraintLayout contentLayout;    //Contenido del layout.
    private LinearLayout setsLabels;     //Layout inferior del view
    private ImageView setDoneIcon;    //Icono de serie terminada.
    private TimeInfoReceiver timeInfoReceiver;
    ProgressBar progressBar;   //Barra circular de progreso.
    CountDownTimerService timerService;   //Servicio
    RelativeLayout flashScreen;   //Layout que se usara como Flash.

    boolean serviceBound = false;      //Valor que indica que el servicio esta ligado a la actividad o no.
    View rootView;
    ConstraintSet constraintSet = new ConstraintSet(); //instancia de constraintSet para manipular el layout en tiempo de ejecución.

    private boolean flashOn = false;    //Valor de encendido/apagado del Flash
    private boolean soundEnabled = true;    //Valor de estado del sonido
    private boolean isResting = false;    //Valor que indica si el contador esta en modo descanso.
    private int restTime = 0;//tiempo destinado a el descanso introducido por el usuario
    private boolean isWorking = false;    // Valor que indica si el entrenamiento ha empezado o no.
    private int exerciseCount = 0;   //contador para mostrar el numero del ejercicio actual.
    private int setCount = 0; //Contador de series.
    private ArrayList<Integer> setViewIds = new ArrayList<>();//Id de las vistas creadas para las series.

    /**
     * Set when a new exercise is requested during a rest. The finish broadcast then goes to
     * startNextExercise instead of startWorking.
     */
    private boolean pendingFinish = false;    //Valor para indicar si queda pendiente iniciar un nuevo ejercicio o no.
    boolean warningShown = false;   //bandera para mostrar el color de aviso solo una vez.
    /**
     * Remaining seconds at or below which the warning colors start, derived as half of restTime.
     */
    int warningSeconds = 0;  //Segundos para el color de aviso.

    Handler handler = new Handler();  //Handler para el parpadeo del ícono de trabajo.
    //Parpadeo del ícono de trabajo.
    Runnable iconAnimator = new Runnable() {
        @Override
        public void run() {
            if (iconFlipped) {
                //Poner ícono pausa
                workoutIcon.setImageResource(R.drawable.working_icon_2);
                //Volver el cicle
                iconFlipped = false;
            } else {
                //Poner ícono play
                workoutIcon.setImageResource(R.drawable.working_icon_1);
                iconFlipped = true;
            }
            // The runnable posts itself again every second, alternating the two icons, until
            // removeCallbacks cancels it in stopIconAnimation or showRestingState.
            handler.postDelayed(iconAnimator, 1000);
        }
    };
    boolean iconFlipped = false;         //Bandera para saber que ícono esta visible.
    boolean timerRunning = false;        //Bandera de indicador si el contador inicio o no.

    /**
     * Clase interna para recibir la información del propio servicio del timmer actualmente.
     */
    private class TimeInfoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String intentAction = intent.getAction();
                if (intentAction.equals("time_info")) {
                    // El servicio envio el texto del timer.
                    if (intent.hasExtra("VALUE_COUNTER_ONTICK_STRING")) {
                        //Obtener los datos del servicio y ponerlos en las vistas.
                        int valueCounterTickSeconds = intent.getIntExtra(
                                "VALUE_COUNTER_ONTICK_SECONDS", 0);
                        chronometerText.setText(intent.getStringExtra(
                                "VALUE_COUNTER_ONTICK_STRING"));
                        // The bar's max is restTime (see setProgressMax), so the remaining seconds
                        // make the bar drain from full to empty.
                        progressBar.setProgress(valueCounterTickSeconds);

                        //Flash
                        if (flashOn) {
                            // The defaults are true, so a tick without these extras never flashes.
                            // A flash happens only on seconds 1 to 3, and only when the matching
                            // beep flag is false.
                            boolean valueCounterTickBeep1 = intent.getBooleanExtra(
                                    "VALUE_COUNTER_ONTICK_BEEP1", true);

                            boolean valueCounterTickBeep2 = intent.getBooleanExtra(
                                    "VALUE_COUNTER_ONTICK_BEEP2", true);

                            boolean valueCounterTickBeep3 = intent.getBooleanExtra(
                                    "VALUE_COUNTER_ONTICK_BEEP3", true);

                            switch (valueCounterTickSeconds) {
                                case 1:
                                    if (!valueCounterTickBeep1) {
                                        flashBackground();
                                    }
                                    break;
                                case 2:
                                    if (!valueCounterTickBeep2) {
                                        flashBackground();
                                    }
                                    break;
                                case 3:
                                    if (!valueCounterTickBeep3) {
                                        flashBackground();
                                    }
                                    break;
                                default:
                                    break;
                            }

                        }
                        //Mostrar el color de aviso una sola vez.
                        if (valueCounterTickSeconds <= warningSeconds && valueCounterTickSeconds > 0 && !warningShown) {
                            animateProgressBar(1);
                            animateStatusColor();
                            warningShown = true;
                        }
                    }

                    if (intent.getBooleanExtra("VALUE_COUNTER_FINISH", false)) {
                        // If a new exercise was requested during the rest, the end of the
                        // countdown goes to the ready state. Otherwise the next working phase
                        // starts on its own.
                        if (pendingFinish) {

                            startNextExercise();
                        } else {
                            startWorking();
                        }
                    }
                    // The service reports its own destruction, so the screen returns to the idle
                    // state.
                    if (intent.getBooleanExtra("VALUE_ONDESTROY", false)) {
                        resetTimerUi();
                    }

                }
            }
        }
    }

    /**
     * Método para eliminar del layout las vistas de series terminadas.
     */
    private void removeSetViews() {
        constraintSet.clone(contentLayout);
        for (int i = 0; i < (setViewIds.size()); i++) {
            ImageView oldSetDoneIcon = requireView().findViewById(
                    setViewIds.get(i));
            contentLayout.removeView(oldSetDoneIcon);
        }
        constraintSet.applyTo(contentLayout);
        setCount = 0;
        // A new list replaces the old ids, so the next addSetView starts again from the
        // single-icon layout.
        setViewIds = new ArrayList<>();
    }

    /*Borrar preferencia compartilda*/
    private void removePreference(String preference) {
        //Borrar preferencia.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        sharedPref.edit().remove(preference).commit();
    }

    /*Añadir vista de serie terminada*/
    private void addSetView() {

        contentLayout = rootView.findViewById(R.id.fragment_view);
        setDoneIcon = new ImageView(requireActivity());
        setDoneIcon.setId(View.generateViewId());
        setDoneIcon.setImageResource(R.drawable.set_done);
        ConstraintSet constraintSet = new ConstraintSet();
        contentLayout.addView(setDoneIcon);
        int idArray[];
        int vID = setDoneIcon.getId();
        // The new id is added before toIntArray so that idArray, the bias array and the chain all
        // include this icon.
        setViewIds.add(vID);
        idArray = toIntArray(setViewIds);

        // The pre-increment makes setCount include the icon just added. The bias array has one
        // zero per icon, matching idArray, so with three icons both arrays have length 3.
        float[] bias = createZeroArray(++setCount);

        //setCount > 1 crea series y corrige margenes.
        if (setCount > 1) {
            constraintSet.clone(contentLayout);

            // With two icons, the first is pinned left and the second right, and all ids are
            // chained packed across the full width of the view.
            if (setCount == 2) {
                constraintSet.connect(setViewIds.get(setViewIds.size() - 2),
                        ConstraintSet.TOP, setsLabels.getId(), ConstraintSet.BOTTOM, 0);
                constraintSet.connect(setViewIds.get(setViewIds.size() - 2),
                        ConstraintSet.LEFT, R.id.fragment_view, ConstraintSet.LEFT, 0);
                constraintSet.connect(vID, ConstraintSet.TOP,
                        setsLabels.getId(), ConstraintSet.BOTTOM, 0);
                constraintSet.connect(vID, ConstraintSet.RIGHT,
                        R.id.fragment_view, ConstraintSet.RIGHT, 0);
                constraintSet.createHorizontalChain(R.id.fragment_view, constraintSet.LEFT,
                        R.id.fragment_view, constraintSet.RIGHT, idArray, bias, constraintSet.CHAIN_PACKED);
            } else {
                constraintSet.connect(vID, ConstraintSet.TOP,
                        setsLabels.getId(), ConstraintSet.BOTTOM, 10);
                if (setCount == 3) {
                    // The third icon is placed against the first and second ids. Later icons use
                    // the first id and the previous one, at index size-2, because the new id sits
                    // at size-1. With four icons that means indexes 0 and 2.
                    constraintSet.addToHorizontalChain(vID, setViewIds.get(0), setViewIds.get(1));
                } else {
                    constraintSet.addToHorizontalChain(vID, setViewIds.get(0),
                            setViewIds.get(setViewIds.size() - 2));
                }
            }

        } else {//La primera serie
            // A single icon is centred by constraining it to both the left and right sides of
            // fragment_view.
            constraintSet.clone(contentLayout);
            constraintSet.connect(vID, ConstraintSet.TOP, setsLabels.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.connect(vID, ConstraintSet.LEFT,
                    R.id.fragment_view, ConstraintSet.LEFT, 0);
            constraintSet.connect(vID, ConstraintSet.RIGHT,
                    R.id.fragment_view, ConstraintSet.RIGHT, 0);
        }
        constraintSet.applyTo(contentLayout);

        // Once there is more than one icon, every icon gets 5 px side margins, not just the new
        // one.
        if (setCount > 1) {
            for (int i = 0; i < idArray.length; i++) {
                ImageView sets = requireView().findViewById(idArray[i]);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)
                        sets.getLayoutParams();
                layoutParams.setMargins(5, 0, 5, 0);
                sets.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Método auxiliar para convertir una lista de Integers a array de int's.
     *
     * @param data lista con las Id's de los ImageView de las series.
     * @return array de int's.
     */
    private int[] toIntArray(List<Integer> data) {
        int[] result = new int[data.size()];
        for (int i = 0; i < data.size(); i++) {
            result[i] = data.get(i);
        }
        return result;
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // This channel id must match the "channel_id" extra sent in startTimerService.
            NotificationChannel channel = new NotificationChannel("1001", name, importance);
            channel.setDescription(description);
            //Desactivar el sonido al crear el Canal.
            channel.setSound(null, null);
            // The importance is lowered before the channel is registered below.
            channel.setImportance(NotificationManager.IMPORTANCE_LOW);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = requireActivity().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void setRestButtonEnabled(boolean state) {
        if (state) {
            restStartButton.setEnabled(true);
            buttonRestText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorTextBT_enable,
                    null));
        } else {
            restStartButton.setEnabled(false);
            buttonRestText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorTextBT_disable,
                    null));
        }
    }

    private float[] createZeroArray(int arrayCount) {
        float[] retorno = new float[arrayCount];
        for (int i = 0; i < arrayCount; i++) {
            retorno[i] = 0;
        }
        return retorno;
    }

    //region Input dialog for exercise.
    private void onExerciseInput(EditText exerciseInput, DialogInterface dialog, int which) {
        if (exerciseInput.getText().toString() != null &&
                !exerciseInput.getText().toString().equals("") &&
                Integer.parseInt(exerciseInput.getText().toString()) >= 0) {
            //Si el tiempo introducido es de 6 segundos o menos no se permite setearlo.
            if (Integer.parseInt(exerciseInput.getText().toString()) > 6) {
                dialog.dismiss();
                restTime = Integer.parseInt(exerciseInput.getText().toString());
                // Half the rest time, truncated toward zero. For example, 15 gives 7.
                warningSeconds = (int) (restTime * 0.50);
                onRestTimeSet();
            } else {
                Toast.makeText(requireActivity().getApplicationContext(), R.string.exercise_dialog_message_error_02,
                        Toast.LENGTH_LONG).show();
                showRestDialog();
            }
        } else {
            Toast.makeText(requireActivity().getApplicationContext(), R.string.exercise_dialog_message_error_01,
                    Toast.LENGTH_LONG).show();
            showRestDialog();
        }
    }

    public static TimerFragment newInstance() {
        return new TimerFragment();
    }

    private void onRestTimeSet() {
        Toast.makeText(requireActivity(), "Nuevo ejercicio establecido", Toast.LENGTH_SHORT).show();
        // During a rest, the change waits for the countdown to finish (see the
        // VALUE_COUNTER_FINISH handling). Outside a rest, it applies right away.
        if (isResting) { //Si se esta descansando, el nuevo ejercicio se inicia al terminar el contador.
            pendingFinish = true;//Se indica que se inicializara el contador para iniciar un nuevo ejercicio.
        } else {
            startNextExercise();
        }
    }

    /**
     * Muestra el dialog con el editText para el tiempo de descanso y pide un tiempo mayor a 6 segundos.*/
    private void showRestDialog() {

        // Obtener la vista del dialog
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) requireActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View exerDialogV = layoutInflaterAndroid.inflate(R.layout.activity_exercise_dialog, requireView()
                .findViewById(R.id.layout_exercise_dialog));

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        final EditText exerciseInput = exerDialogV.findViewById(R.id.nextExercise_input);
        //If the user had entered time previously, we set it.
        if (restTime != 0) {
            exerciseInput.setText("" + restTime);
            // The cursor goes to the end of the prefilled value. For example, 45 puts the
            // selection at 2.
            exerciseInput.setSelection(Integer.toString(restTime).length());
        }

        builder.setView(exerDialogV);//Show the dialog within the inflated view.

        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> onExerciseInput(exerciseInput, dialog, which));

        final Dialog dialog = builder.create();
        //Show the keyboard.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
    * @param cSets numero actual de series.*/
    private void rebuildSetViews(int cSets) {
        // This call sets setCount to 0, and each addSetView below raises it by one, so the loop
        // ends with setCount equal to cSets. Callers pass the count as an argument because reading
        // setCount after this call would give 0.
        removeSetViews();
        for (int i = 0; i < cSets; i++) {
            addSetView();
        }
    }

    private void resetWarningFlag() {
        warningShown = false;
    }

    private void showReadyState() {
        progressBar.setProgress(0);
        chronometerText.setVisibility(View.INVISIBLE);
        workoutIcon.setVisibility(View.VISIBLE);
        workoutIcon.setImageResource(R.drawable.working_icon_0);
    }

    /**
     * This returns the screen to its initial state. With exerciseCount at 0 and the rest button
     * disabled, a new rest time must be set with the next button before starting.
     */
    private void resetTimerUi() {
        removeSetViews();
        stopIconAnimation();
        chronometerText.setVisibility(View.INVISIBLE);
        workoutIcon.setImageResource(R.drawable.working_icon_3);
        workoutIcon.setVisibility(View.VISIBLE);
        buttonRestText.setText(R.string.button_main_start);
        statusLabel.setText("");
        if (statusLabel.getVisibility() == View.VISIBLE) {
            statusLabel.setVisibility(View.INVISIBLE);
        }
        progressBar.setProgress(0);
        exerciseCount = 0;
        setWorking(false);
        setResting(false);
        setRestButtonEnabled(false);
    }

    private void saveWorkingState(boolean working) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(requireActivity());
        // The flag is written only while the stored value is not already true. Once true, it stays
        // true until removePreference("isWorking") deletes it, so passing false here has no effect
        // after that.
        if (!sharedPref.getBoolean("isWorking", false)) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("isWorking", working);
            editor.apply();
        }
    }

    private void setProgressMax() {
        progressBar.setProgress(restTime);
        progressBar.setMax(restTime);
        progressBar.setSecondaryProgress(restTime);
    }

    private void setResting(boolean resting) {
        this.isResting = resting;
    }
    //endregion

    /**
    * @param enable activar/desactivar sonido.*/
    private void setSoundEnabled(boolean enable) {
        if (enable) {
            soundEnabled = true;
            soundButton.setImageResource(R.drawable.custom_bt_sound_on);
        } else {
            soundEnabled = false;
            soundButton.setImageResource(R.drawable.custom_bt_sound_off);
        }
        //El servicio esta ligado
        if (serviceBound) {
            // Sound changes reach a running countdown only through the bound service. When the
            // service is not bound, the value travels with the next startTimerService intent
            // instead.
            sendSoundToService(enable);
        }

    }

    private void sendSoundToService(boolean enable) {
        //Enviar modo sonido cambiado al servicio.
        timerService.setSoundEnabled(enable);
    }

    public void startTimerService() {
        //Activa los flags que indican que la ejercitación acabó y ahora se descansa.
        setResting(true);//It sets that the workout has finished and started to timer of rest.

        //This method allows to send the rest time to the service to start the countdown timer.
        Intent timerIntent = new Intent(requireActivity(), CountDownTimerService.class);

        //Envia el tiempo de pausa seteado por el usuario.
        timerIntent.putExtra("restTime", restTime);

        //Enviar id del canal.
        timerIntent.putExtra("channel_id", "1001");

        //Enviar modo sonido
        timerIntent.putExtra("soundEnabled", soundEnabled);

        //It only starts the service, but doesn't bind.
        requireActivity().startService(timerIntent);
    }

    public void setFlashOn(boolean flashOn) {
        this.flashOn = flashOn;
        if (flashOn) {
            flashButton.setImageResource(R.drawable.custom_bt_flash_on);
        } else {
            flashButton.setImageResource(R.drawable.custom_bt_flash_off);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onViewStateRestored. "cSets" holds setCount and
        // "cExercises" holds exerciseCount.
        outState.putBoolean("isWorking", isWorking);
        outState.putBoolean("isResting", isResting);
        outState.putInt("restTime", restTime);
        outState.putInt("cSets", setCount);
        outState.putInt("cExercises", exerciseCount);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isResting) {
            chronometerText.setVisibility(View.INVISIBLE);
            statusLabel.setVisibility(View.INVISIBLE);
        }

        //Controlar si el botón debe estar habilitado o no.
        if (isWorking || isResting) {
            // Finishing is possible only while a training is in progress, whether working or
            // resting.
            finishButton.setEnabled(true);
        } else {
            finishButton.setEnabled(false);
        }

        // The rest button stays disabled before the first exercise is set and during a rest. Any
        // other state enables it.
        if ((!isWorking && !isResting && exerciseCount == 0) || isResting) {
            setRestButtonEnabled(false);
        } else {//si no se esta descansando y hay entrenamiento o ejercicios previos
            setRestButtonEnabled(true);
        }
        // The service is bound each time here and unbound in onStop, so timerService is used only
        // while serviceBound is true.
        bindTimerService();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.stopIconAnimation();
        if (serviceBound) {
            unbindTimerService();
        }

    }

    /**
     * Restaura el estado guardado del fragmento.
     *
     * @param savedInstanceState Si el fragmento es recreado desde un estado anterior el
     *                           Bundle tendrá el último estado de datos suministrado.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {

        if (savedInstanceState != null) {

            // State is restored before the superclass call. Resting redraws the full progress bar,
            // and working redraws the working labels.
            restTime = savedInstanceState.getInt("restTime");
            warningSeconds = (int) (restTime * 0.50);
            setCount = savedInstanceState.getInt("cSets");
            exerciseCount = savedInstanceState.getInt("cExercises");
            setWorking(savedInstanceState.getBoolean("isWorking", false));
            setResting(savedInstanceState.getBoolean("isResting", false));
            if (isResting) {
                setProgressMax();
                showRestingState();
            } else if (isWorking) {
                showWorkingState();
            }

            // Set icons are added at runtime with generated ids, so the layout does not bring them
            // back on its own. They are rebuilt here from the restored count.
            rebuildSetViews(setCount);

        }
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * get the view object, cache only layout drawable objects and initialice some objects.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        //View Setting.
        final Drawable drawable = ResourcesCompat
                .getDrawable(getResources(), R.drawable.circular_progress_bar, null);

        progressBar = v.findViewById(R.id.circularProgressbar);
        progressBar.setProgress(0);
        progressBar.setProgressDrawable(drawable);

        chronometerText = v.
                findViewById(R.id.tvChronometer);

        workoutIcon = v.findViewById(R.id.ivWorkoutIcon);

        restStartButton = v.findViewById(R.id.btRestStart);
        nextButton = v.findViewById(R.id.btNext);
        buttonRestText = v.findViewById(R.id.tvButtonRest_text);

        exerciseLabel = v.findViewById(R.id.tvExercise_Label);
        statusLabel = v.findViewById(R.id.tvStatus_label);

        finishButton = v.findViewById(R.id.btFinish);
        flashButton = v.findViewById(R.id.btFlash);

        soundButton = v.findViewById(R.id.btSound);

        setsLabels = v.findViewById(R.id.llExerSets_labels);
        contentLayout = v.findViewById(R.id.fragment_view);

        constraintSet.clone(contentLayout);

        flashScreen = v.findViewById(R.id.rlFlashScreen);

        if (v != null) {
            // The root view is kept for addSetView, which looks up fragment_view again on every
            // call.
            rootView = v;
        }

        timeInfoReceiver = new TimeInfoReceiver();

        restStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isWorking) {
                    System.out.println("=== === startWorking() -> onClickListener");
                    startWorking();
                } else {
                    startRest();
                }
            }
        });
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFlashOn(!flashOn);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRestDialog();
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmStopTraining();
            }
        });
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSoundEnabled(!soundEnabled);
            }
        });

        createNotificationChannel();
        //Borrar preferencias compartidas solo al crearse por primera vez.
        if (savedInstanceState == null) {
            // The stored flag is cleared only on first creation. On recreation it is kept, so
            // onResume can resume a working phase.
            removePreference("isWorking");
        }
    }

    /**Safely return true in case of !isResting && !isWorking*/
    public boolean handleBackPress() {
        // While training is in progress, this asks for confirmation and returns false, so the
        // caller should not handle the back press itself. It returns true only when idle.
        if (isResting || isWorking) {
            confirmStopTraining();
            return false;
        } else {
            return true;
        }

    }

    private void startWorking() {
        resetWarningFlag();
        setResting(false);
        setWorking(true);
        saveWorkingState(true);
        timerRunning = true;

        showWorkingState();

        // The first icon swap happens one second after the working phase starts.
        handler.postDelayed(iconAnimator, 1000);
        progressBar.setProgress(0);
        if (!finishButton.isEnabled()) {
            finishButton.setEnabled(true);

        }

        // The screen stays on for the whole training. The flag is cleared only in stopTraining.
        requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void showWorkingState() {
        chronometerText.setVisibility(View.INVISIBLE);
        workoutIcon.setVisibility(View.VISIBLE);
        buttonRestText.setText(R.string.button_main_rest);

        statusLabel.setText(R.string.data_status_working_label);
        if (statusLabel.getVisibility() == View.INVISIBLE) {
            statusLabel.setVisibility(View.VISIBLE);
        }

        setRestButtonEnabled(true);
        progressBar.setProgress(0);
        GradientDrawable bgShape = (GradientDrawable) statusLabel.getBackground();
        bgShape.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.color_07, null),
                PorterDuff.Mode.SRC_IN);
    }

    private void showRestingState() {
        progressBar.setProgressDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.circular_progress_bar,
                null));

        workoutIcon.setVisibility(View.INVISIBLE);
        chronometerText.setVisibility(View.VISIBLE);

        handler.removeCallbacks(iconAnimator);

        statusLabel.setText(R.string.data_status_resting_label);

        setRestButtonEnabled(false);
    }

    private void setWorking(boolean working) {
        this.isWorking = working;
    }

    @Override
    public void onPause() {
        super.onPause();
        // This unregisters the same receiver instance that onResume registers for "time_info".
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(timeInfoReceiver);
    }

    private void unbindTimerService() {
        if (serviceBound) {
            requireActivity().unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        /*Register BroadcastReceiver to receive the messages broadcast from the Service. **/
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(timeInfoReceiver, new IntentFilter("time_info"));
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        // The stored flag replaces the in-memory isWorking. This lets a working phase started
        // before the fragment stopped resume here, restarting the icon animation only when
        // timerRunning shows it is not already running.
        isWorking = sharedPref.getBoolean("isWorking", false);
        if (isWorking) {
            if (pendingFinish) {
                startNextExercise();
            } else if (!timerRunning) {
                startWorking();
            }
        }

        if (isWorking || isResting) {
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            exerciseLabel.setText(getText(R.string.data_exercise_label) + ": " + exerciseCount);
        }
    }

    private void bindTimerService() {
        Intent timerIntent = new Intent(requireActivity(), CountDownTimerService.class);
        requireActivity().bindService(timerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void startNextExercise() {
        stopIconAnimation();
        //Indica que ya no se esta descansando.
        setResting(false);

        showReadyState();

        pendingFinish = false;//Indica que no se requiere el iniciar otro proceso del servicio del contador.

        //Borra los botones de series.
        removeSetViews();

        //Habilitar el botón solo si el tiempo de descanso es suficiente.
        if (restTime >= 4) {
            restStartButton.setEnabled(true);
        } else {
            restStartButton.setEnabled(false);
        }

        setRestButtonEnabled(true);
        if (exerciseCount == 0) {
            buttonRestText.setText(R.string.button_main_start);
        } else {
            // From the second exercise on, the working flag is cleared. The next press of the rest
            // button then starts a working phase instead of a rest.
            setWorking(false);
            buttonRestText.setText(R.string.button_main_resume);
        }

        // The count rises after the label check, so the first call shows "start" and labels the
        // exercise as 1. Later calls show "resume".
        exerciseCount++;

        exerciseLabel.setText(getText(R.string.data_exercise_label) + ": " + exerciseCount);
        //Ocultar el mensaje de estado si esta visible
        if (statusLabel.getVisibility() == View.VISIBLE) {
            statusLabel.setVisibility(View.INVISIBLE);
        }
    }

    private void startRest() {
        setProgressMax();
        showRestingState();
        // One set icon is added for each rest started, so the icons count finished sets.
        addSetView();
        if (isWorking) {
            setWorking(false);
        }
        stopIconAnimation();

        startTimerService();
    }

    private void stopIconAnimation() {
        handler.removeCallbacks(iconAnimator);
        // Clearing timerRunning lets onResume restart the working animation when the fragment comes
        // back.
        timerRunning = false;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CountDownTimerService.LocalBinder localBinder = (CountDownTimerService.LocalBinder) service;
            timerService = localBinder.getService();
            // timerService is valid only while serviceBound is true. onServiceDisconnected clears
            // the flag but keeps the old reference.
            serviceBound = true;
        }
    };

    private void stopTraining() {
        //Detener Servicio
        Intent intent = new Intent(requireActivity(), CountDownTimerService.class);
        // The service is stopped before unbinding, and the stored flag is removed so onResume will
        // not resume a working phase.
        requireActivity().stopService(intent);
        unbindTimerService();
        finishButton.setEnabled(false);
        removePreference("isWorking");
        resetTimerUi();

        requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The host activity must be a MainActivity, or this cast throws.
        MainActivity mainAct = (MainActivity) requireActivity();
        mainAct.showInterstitialAd();
    }


    /**
     * Animar el color de la barra de progreso segun el estado actual.*/
    public void animateProgressBar(int actualState) {
        final int colorFr;
        final int colorTo;
        // State 1 fades from the end color to the start color over 3 s. Any other value keeps the
        // end color.
        if (actualState == 1) {
            colorFr = ResourcesCompat.getColor(getResources(), R.color.colorProgress_end, null);
            colorTo = ResourcesCompat.getColor(getResources(), R.color.colorProgress_start, null);
        } else {
            colorFr = ResourcesCompat.getColor(getResources(), R.color.colorProgress_end, null);
            colorTo = ResourcesCompat.getColor(getResources(), R.color.colorProgress_end, null);
        }

        //interpolación lineal de color de la progbar.
        ValueAnimator colorAnimation;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            colorAnimation = ValueAnimator.ofArgb(colorFr, colorTo);
        } else {
            colorAnimation = new ValueAnimator();
            colorAnimation.setIntValues(colorFr, colorTo);
            colorAnimation.setEvaluator(new ArgbEvaluator());
        }

        colorAnimation.addUpdateListener(valueAnimator -> {
            // The progress drawable must be a LayerDrawable with at least two layers. Layer 1 is
            // the one tinted.
            LayerDrawable finalDrawable = (LayerDrawable) progressBar.getProgressDrawable();
            Drawable shape = finalDrawable.getDrawable(1);
            shape.setColorFilter((int) valueAnimator.getAnimatedValue(), PorterDuff.Mode.SRC_IN);
        });

        colorAnimation.setDuration(3000);
        colorAnimation.start();
    }

    public void animateStatusColor() {
        final int colorFr;
        final int colorTo;
        System.out.println("== = = changeColorProgressBar");
        colorFr = ResourcesCompat.getColor(getResources(), R.color.colorProgress_end, null);
        colorTo = ResourcesCompat.getColor(getResources(), R.color.colorProgress_start, null);

        //interpolación lineal de color del mensaje de estado.
        ValueAnimator colorAnimation;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            colorAnimation = ValueAnimator.ofArgb(colorFr, colorTo);
        } else {
            colorAnimation = new ValueAnimator();
            colorAnimation.setIntValues(colorFr, colorTo);
            colorAnimation.setEvaluator(new ArgbEvaluator());
        }

        colorAnimation.addUpdateListener(valueAnimator -> {
            // The status label background must be a GradientDrawable, or this cast throws.
            GradientDrawable bgShape = (GradientDrawable) statusLabel.getBackground();
            bgShape.setColorFilter((int) valueAnimator.getAnimatedValue(), PorterDuff.Mode.SRC_IN);
        });

        colorAnimation.setDuration(3000);
        colorAnimation.start();
    }

    /**
     * Animar el fondo de la pantalla completa a modo Flash.*/
    public void flashBackground() {

        //Flash
        int colorFr = ResourcesCompat.getColor(getResources(), R.color.colorFlash_1, null);
        int colorTo = ResourcesCompat.getColor(getResources(), R.color.colorFlash_2, null);

        //interpolación lineal de color del fondo del flash.
        ValueAnimator colorAnimation;
        colorAnimation = ValueAnimator.ofArgb(colorFr, colorTo);

        colorAnimation.addUpdateListener(animator -> flashScreen.setBackgroundColor((int) animator.getAnimatedValue()));

        // One second matches one countdown tick, so each flash lasts about one tick.
        colorAnimation.setDuration(1000);
        colorAnimation.start();
    }

    public void confirmStopTraining() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.stopTraining_dialog_title);
        builder.setMessage(R.string.stopTraining_dialog_message);
        builder.setPositiveButton(R.string.stopTraining_dialog_positive,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopTraining();
                    }
                });
        builder.setNegativeButton(R.string.stopTraining_dialog_negative, null);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    /**
     * Refresca las series de la actividad.*/
    public void refreshSets() {
        rebuildSetViews(setCount);
    }
}
