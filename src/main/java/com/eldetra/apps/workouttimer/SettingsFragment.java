package com.eldetra.apps.workouttimer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.res.ResourcesCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * This fragment shows the preferences (settings) for the user to change
 */
public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener{

    /**
     * Taken from the runtime class name and used as the log tag in the consent callbacks.
     */
    private String TAG = getClass().getSimpleName();
    private Preference euConsentPreference;
    private String privacyPolicyUrl = "http://www.privacy-policy.example/politica_privacidad.html";
    /**
     * Kept as a field so the two choice handlers can cancel the dialog that holds their buttons.
     */
    private AlertDialog consentDialog;
    /**
     * Kept as a field so the OK view's click handler can dismiss this dialog.
     */
    private AlertDialog privacyDialog;
    /**
     * Filled in by getAppCompatDelegate on first use and reused after that.
     */
    private AppCompatDelegate appCompatDelegate;

    /**
     * The consent entry is always removed here. Only an automatic lookup that succeeds inside the
     * EU branch adds it back, so without a network connection it stays hidden.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Cargar el recurso de preferencia desde XML
        addPreferencesFromResource(R.xml.preferences);

        getPreferenceScreen();

        // obtener la opcion europeanConsent
        euConsentPreference = findPreference("eu_consent");

        // eliminar la preferencia (se agregara despues)
        removeConsentPreference();

        // Si hay conexion a internet
        if(isNetworkAvailable(getContext())) {
            // Checkar la informacion de consentimiento del usuario
            updateConsentInfo(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Undoes the registration made in onResume, so the listener is attached only between the two
     * calls.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Desregistrar el listener de cambios en preferencias
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * After this, onSharedPreferenceChanged runs when the dark-theme switch changes. It is undone
     * in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Registrar el listener de cambios en preferencias
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Agrega la preferencia de EU consent a la categoria 'categoria_otros'
     */
    private void addConsentPreference(){
        // agregar el preference EUconsent a la categoria categoria_otros
        PreferenceGroup categoriaPreferencia = findPreference("categoria_otros");
        // Called only from the automatic lookup, after onCreatePreferences has removed the entry, so
        // the entry is not added twice.
        categoriaPreferencia.addPreference(euConsentPreference);
    }

    /**
     * Elimina la preferencia de EU consent de la categoria 'categoria_otros'
     */
    private void removeConsentPreference(){
        // quitar el preference EUconsent de la categoria categoria_otros
        PreferenceGroup categoriaPreferencia = findPreference("categoria_otros");
        // Runs in onCreatePreferences before any lookup, so the entry stays hidden unless the lookup
        // adds it back.
        categoriaPreferencia.removePreference(euConsentPreference);
    }

    /**
     * Cambia los preferences cuando uno de ellos cambia
     * @param sharedPreferences Archivo de preferencias
     * @param key llave del preference que cambio
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes to any other key are ignored.
        if (key.equals("cbDarkTheme")) {
            // A missing value counts as light mode.
            boolean darkThemeChecked = sharedPreferences.getBoolean(key, false);
            applyNightMode(darkThemeChecked);
        }
    }

    /**
     * Aplica el estado de la preferencia al modo oscuro
     * @param darkThemeChecked true para activar el modo oscuro
     */
    private void applyNightMode(boolean darkThemeChecked){
        // referencia al AppCompatDelegate de esta actividad
        AppCompatDelegate appCompatDelegate = getAppCompatDelegate();
        if (darkThemeChecked){
            appCompatDelegate.setLocalNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            Log.d("prefActivity", "setModeNight YES");
        }
        else {
            appCompatDelegate.setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            Log.d("prefActivity", "setModeNight NO");
        }
        appCompatDelegate.applyDayNight();
        // The hosting activity is recreated so the screen already drawn is rebuilt in the new
        // mode.
        getActivity().recreate();
    }
    /**
     * Obtiene el AppCompatDelegate de la actividad
     * @return the AppCompatDelegate
     * */
    private AppCompatDelegate getAppCompatDelegate() {
        // Created once, so repeated theme changes go through the same delegate.
        if (appCompatDelegate == null) {
            appCompatDelegate = AppCompatDelegate.create(getActivity(), null);
        }
        return appCompatDelegate;
    }

    /**
     * Checka si hay conexion a internet
     * @param context contexto para obtener el ConnectivityManager
     * @return true si hay una red conectada y disponible
     */
    public static boolean isNetworkAvailable(Context context){
        ConnectivityManager connManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // All three checks must pass. A missing active network, one that is not connected, or one
        // that is not available each count as offline.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

    /**
     * Metodo para actualizar la informacion de consentimiento
     * @param userRequestSync True si el usuario hace la solicitud; entonces se borra la
     *                        informacion antigua y no se agrega la preferencia
     */
    private void updateConsentInfo(final boolean userRequestSync) {

        ConsentInformation consentInformation = ConsentInformation.getInstance(getActivity());


        // si el usuario solicita esta actualizacion, entonces se borra la informacion antigua
        if (userRequestSync) consentInformation.reset();

        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {

            // The success path. A user-requested lookup skips adding the entry, because it starts
            // from a click on that entry, which is already shown.
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // A fragment that was left before the answer has no activity to show anything in.
                if (!isAdded()) return;
                // El consentimiento fue actualizado con exito
                if (ConsentInformation.getInstance(getActivity()).isRequestLocationInEeaOrUnknown()){
                    // agregar preference
                    if (!userRequestSync) {
                        addConsentPreference();
                    }
                    // Only UNKNOWN opens the dialog. A status that is already chosen shows
                    // nothing.
                    switch (consentStatus) {
                        case UNKNOWN:
                            // el consentimiento no ha sido asignado, mostrar dialogo
                            showConsentDialog(false);
                            break;
                    }
                }
                else {
                    Log.d(TAG, "fuera de UE");
                }
            }

            // Failure writes a log line. A user-requested lookup has already reset the stored
            // status, so the dialog asks for the choice again.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // no se pudo actualizar el consentimiento
                Log.d(TAG, "failed to update consent info");
                if (userRequestSync && isAdded()) showConsentDialog(false);
            }
        });
    }

    /**
     * Muestra un dialogo pidiendo al usuario si desea recibir anuncios relevantes.
     * El dialogo no se puede descartar.
     * @param showCloseButton Si verdadero, se agrega un boton para cerrar el dialogo
     */
    public void showConsentDialog(boolean showCloseButton){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.EUConsentDialog);

        // Crear un LayoutInflater para usar el XML
        LayoutInflater inflater = getLayoutInflater();
        // inflar el XML y setearlo como mensaje
        View vistaDialogo = inflater.inflate(R.layout.eu_consent, null);
        builder.setView(vistaDialogo);

        // otros cambios del dialogo
        builder.setCancelable(false);
        // The close button is added only on request. The one call in this file passes false, so
        // the user has to pick an option.
        if (showCloseButton){
            builder.setPositiveButton(R.string.eu_consent_privacy_dialog_close, null);
        }

        consentDialog = builder.create();
        // Stored before the buttons get their listeners, because the click handlers cancel this
        // field.
        consentDialog.show();

        //obtener botones del dialogo
        Button btn_personalizado = vistaDialogo.findViewById(R.id.btn_eu_consent_yes);
        Button btn_no_personalizado = vistaDialogo.findViewById(R.id.btn_eu_consent_no);

        // asignar Listeners a los botones
        btn_personalizado.setOnClickListener(view -> {
            onPersonalizedClick(view);
        });
        btn_no_personalizado.setOnClickListener(view -> {
            onNonPersonalizedClick(view);
        });

        // obtener tv 'LearnMoreAboutPrivacy'
        TextView tv_learnMore = vistaDialogo.findViewById(R.id.tv_eu_learn_more);
        tv_learnMore.setOnClickListener(view -> {
            onLearnMoreClick(view);
        });
    }

    /**
     * Muestra el dialogo con informacion sobre la politica de privacidad de la app
     */
    private void showPrivacyPolicyDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.EUConsentDialog);

        // inflar XML y setearlo como view al dialogo
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.eu_privacy, null);
        builder.setView(view);

        // el dialogo se puede descartar
        builder.setCancelable(true);

        // obtener el LinearLayout
        LinearLayout layout = view.findViewById(R.id.ll_eu_privacy);

        // layout para las urls de los ad network
        LinearLayout.LayoutParams params =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Links are indented 40 on both sides. The OK row uses 16 on the right so it sits nearer
        // the edge.
        params.setMargins(40,5,40,5);
        // layout para el boton 'OK'
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.setMargins(40,5,16,5);
        // Right gravity in the layout params places the OK view at the right of the column.
        params2.gravity = Gravity.RIGHT;

        // Politica de privacidad de esta aplicacion
        URL appPrivacyUrl = null;
        // On a malformed address the stack trace is printed and appPrivacyUrl stays null, but the
        // link below is still built.
        try{
            appPrivacyUrl = new URL(privacyPolicyUrl);
        } catch (MalformedURLException e){
            e.printStackTrace();
        }

        TextView label = new TextView(getActivity());
        label.setText(R.string.eu_consent_privacy_thisApp);
        label.setPadding(40, 40, 40, 1);
        label.setTextColor(getResources().getColor(R.color.colorPrivacySubTitle));
        layout.addView(label);


        TextView appName = new TextView(getActivity());
        appName.setText(Html.fromHtml("<a href=" + appPrivacyUrl + ">" + getResources().getString(R.string.app_name) + "</a>"));
        appName.setLinkTextColor(getResources().getColor(R.color.colorLinkPrivacy));
        // Without LinkMovementMethod the link is only styled and does not respond to taps.
        appName.setMovementMethod(LinkMovementMethod.getInstance());
        layout.addView(appName,params);

        // label google partners
        TextView label2 = new TextView(getActivity());
        label2.setText(R.string.eu_consent_option_google_partners);
        label2.setPadding(40, 20, 40, 1);
        label2.setTextColor(getResources().getColor(R.color.colorPrivacySubTitle));
        layout.addView(label2);

        // para cada AdProvider, obtenemos el nombre y politica de privacidad url
        for (AdProvider adProvider : ConsentInformation.getInstance(getActivity()).getAdProviders()) {
            // crear enlace
            String politicaAdNetwork = "<a href=" + adProvider.getPrivacyPolicyUrlString() + ">" + adProvider.getName() +"</a>";
            // crear TV y agregarlo al layout principal
            TextView tvAd_network = new TextView(getActivity());
            // One link row per ad provider, in the order returned. An empty list leaves the
            // heading with nothing under it.
            tvAd_network.setText(Html.fromHtml(politicaAdNetwork));
            tvAd_network.setLinkTextColor(getResources().getColor(R.color.colorLinkPrivacy));
            tvAd_network.setMovementMethod(LinkMovementMethod.getInstance());
            layout.addView(tvAd_network,params);
        }

        // boton 'OK' para cerrar el dialogo
        TextView btnClose = new TextView(getActivity());
        btnClose.setText("OK");
        btnClose.setGravity(Gravity.RIGHT);
        btnClose.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorLinkPrivacy, null));
        layout.addView(btnClose, params2);
        // Listener del boton
        btnClose.setOnClickListener(view1 -> {
            dismissPrivacyDialog(view1);
        });

        // Stored so dismissPrivacyDialog can close it from the OK view.
        privacyDialog = builder.create();
        privacyDialog.show();
    }

    /**
     * Cierra el dialogo de Privacidad
     * @param view vista pulsada
     */
    private void dismissPrivacyDialog(View view){
        privacyDialog.dismiss();
    }

    /**
     * Obtiene la respuesta del usuario (Personalizado)
     * @param view vista pulsada
     */
    private void onPersonalizedClick(View view){
        // The dialog closes first. The choice is then stored both in the consent library and in
        // the app preferences under consentStatus.
        consentDialog.cancel();

        ConsentInformation.getInstance(getActivity()).setConsentStatus(ConsentStatus.PERSONALIZED);
        saveConsentStatus("PERSONALIZED");

        // Mostrar mensaje al usuario
        Toast.makeText(getActivity(), getString(R.string.eu_consent_thank_you), Toast.LENGTH_SHORT).show();
    }

    /**
     * Obtiene la respuesta del usuario (No Personalizado)
     * @param view vista pulsada
     */
    private void onNonPersonalizedClick(View view){
        consentDialog.cancel();

        // The hyphenated form is not stored as written. saveConsentStatus maps anything other than
        // PERSONALIZED to NON_PERSONALIZED.
        saveConsentStatus("NON-PERSONALIZED");
        ConsentInformation.getInstance(getActivity()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);

        // Mostrar mensaje al usuario
        Toast.makeText(getActivity(), getString(R.string.eu_consent_thank_you), Toast.LENGTH_SHORT).show();

    }

    /**
     * Guarda el estado del consentimiento, para posteriormente usarlo en el preference.
     * @param Status "PERSONALIZED" o cualquier otro valor para no personalizado
     */
    private void saveConsentStatus(String Status){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();

        // Any other value is stored as NON_PERSONALIZED. A null status throws here.
        if (Status.equals("PERSONALIZED")) editor.putString("consentStatus", "PERSONALIZED");
        else editor.putString("consentStatus", "NON_PERSONALIZED");

        // apply() writes in the background, and the toast that follows does not wait for it.
        editor.apply();
    }

    /**
     * Obtiene la respuesta del usuario (Learn more)
     * @param view vista pulsada
     */
    private void onLearnMoreClick(View view){
        showPrivacyPolicyDialog();
    }

    /**
     * Listener de los preference Click's
     */
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();

        // obtener el preference que fue clickeado
        switch (key) {
            // Runs the lookup in user mode, which never re-adds the entry.
            case "eu_consent": // Privacidad
                updateConsentInfo(true);
                break;

            case "masApps": // Mas Aplicaciones
                AppActions.showMoreApps(getActivity());
                break;

            case "calificar": // Calificar
                AppActions.rateApp(getActivity());
                break;

            case "compartir": // Compartir
                AppActions.shareApp(getActivity());
                break;

            case "acerca": // Acerca De
                AppActions.showAbout(getActivity());
                break;
        }

        // The superclass result is returned for every key, whether it was handled above or not.
        return super.onPreferenceTreeClick(preference);
    }
}
