/*
 * Hosts the workout timer screen and the ad-consent and interstitial-ad flow. onCreate applies the
 * night-theme preference, adds TimerFragment on a fresh start, offers the rate dialog through
 * RateAppHelper and then checks consent. Consent information decides whether interstitials are
 * requested personalized, requested with the npa extra, or held back until the consent dialog is
 * answered. The dialog's buttons record the choice both in the consent SDK and in the default
 * shared preferences under consentStatus. A loaded interstitial is kept in one field; once shown,
 * the field is cleared and the next ad is loaded using the saved preference.
 */
package com.eldetra.apps.workouttimer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Fragment in R.id.container; looked up in onCreate after any fresh add, and used for back
     * handling and refreshSets.
     */
    TimerFragment mainFragment;
    /**
     * Latest loaded ad or null; set by the load callbacks and cleared once the ad is shown.
     */
    private InterstitialAd interstitialAd;
    private String logTag = this.getClass().getSimpleName();
    /**
     * Held so the consent buttons can cancel the dialog they belong to.
     */
    private AlertDialog consentDialog;
    /**
     * Held so the OK text inside the privacy dialog can dismiss it.
     */
    private AlertDialog privacyDialog;
    // Debug: when true the stored consent information is reset
    private boolean resetConsent = false;


    @Override
    public void onBackPressed() {

        // The fragment decides first; default back handling runs only when handleBackPress returns
        // true.
        if (mainFragment.handleBackPress()) {
            super.onBackPressed();
        }
    }

    /*** Checking the consent status of the user based on the Google Consent SDK requirement. Further
      * processing will be handled based on the user's consent status */
    private void checkConsentStatus() {
        final ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        // With resetConsent on, stored consent is cleared first, so the request starts from an
        // unknown status.
        if(resetConsent){
            consentInformation.reset();
        }
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {

            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // A location in the EEA or an unknown location needs a consent decision; elsewhere
                // ads are requested personalized without asking.
                if (ConsentInformation.getInstance(getApplicationContext()).isRequestLocationInEeaOrUnknown()) {
                    Log.d(logTag,"dentro de la UE");
                    switch (consentStatus) {
                        case PERSONALIZED:
                            Log.d(logTag, "personalized ads");
                            // Provide the app implementation to render personalized ads.
                            loadInterstitialAd(true); // admob set personalized ads
                            break;
                        case NON_PERSONALIZED:
                            Log.d(logTag, "non-personalized ads");
                            // Provide the app implementation to render non-personalized ads.
                            loadInterstitialAd(false); // admob set non-personalized ads
                            break;
                        // No choice recorded yet: the dialog is shown without a close button, so
                        // the user must pick one of its two options before any ad loads.
                        case UNKNOWN:
                            Log.d(logTag, "consent status unknown");
                            showConsentDialog(false);
                    }
                } else {
                    Log.d(logTag,"personalized ads fuera de UE");
                    // Intial ad load start
                    loadInterstitialAd(true); // admob set personalized ads
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // On failure nothing is loaded, so showInterstitialAd only logs until a later load
                // succeeds.
                Log.d(logTag,"failed to update consent info");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Night mode is set before super.onCreate so the theme is in place when the activity and
        // its views are created.
        boolean nightTheme;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        nightTheme = preferences.getBoolean("cbDarkTheme", false);
        setNightMode(nightTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.d(logTag,"onCreate Method");
        // Only on a fresh start; after recreation the fragment manager restores the fragment, and
        // the lookup below finds either one. commitNow makes the fragment findable right away.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, TimerFragment.newInstance());
            transaction.commitNow();
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mainFragment = (TimerFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        // Runs on every creation, so each recreation also counts as a launch for the rate prompt.
        RateAppHelper.maybeShowRateDialog(this);
        checkConsentStatus();
    }

    private void dismissPrivacyDialog(View view) {
        privacyDialog.dismiss();
    }

    /**
     * Records personalized consent in the SDK and in preferences, then requests a personalized ad.
     */
    private void onConsentPersonalizedClicked(View view) {
        // user wants to see personalized ads.
        consentDialog.cancel();
        Toast.makeText(this, getString(R.string.eu_consent_thank_you), Toast.LENGTH_SHORT).show();
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.PERSONALIZED);
        saveConsentStatus("PERSONALIZED");
        loadInterstitialAd(true);
        Log.d(logTag,"Se eligieron anuncios Personalizados");
    }

    /**
     * Mirror of the personalized handler, storing NON_PERSONALIZED and requesting an ad with npa
     * set.
     */
    private void onConsentNonPersonalizedClicked(View view) {
        // user wants to see non personalized ads.
        consentDialog.cancel();
        Toast.makeText(this, getString(R.string.eu_consent_thank_you), Toast.LENGTH_SHORT).show();
        ConsentInformation.getInstance(this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        saveConsentStatus("NON_PERSONALIZED");
        loadInterstitialAd(false);
        Log.d(logTag,"Se eligieron anuncios NO-Personalizados");
    }

    /**
     * Saved choice, defaulting to NON_PERSONALIZED when nothing was saved; only the consent
     * buttons write it, so a status that came from the SDK alone is not reflected here.
     */
    private String getConsentStatusPref() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String consentStatusPref = sharedPreferences.getString("consentStatus","NON_PERSONALIZED");
        Log.d("adsPersonalized","consentStatusPref" + consentStatusPref);
        return consentStatusPref;
    }

    /*** Creates an ad request to load. The ad rendered will be dependent on the given extras. */
    private AdRequest buildAdRequest(Bundle adExtras) {
        // Extras are attached for the AdMob adapter, which reads npa=1 as a request for
        // non-personalized ads.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, adExtras);
        return adRequestBuilder.build();
    }

    private void saveConsentStatus(final String consentValue) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // Any value other than PERSONALIZED is stored as NON_PERSONALIZED.
        if (consentValue.equals("PERSONALIZED")) {
            editor.putString("consentStatus", "PERSONALIZED");
        } else {
            editor.putString("consentStatus", "NON_PERSONALIZED");
        }
        editor.apply();
    }

    /**
     * Sets the app-wide default night mode from the preference flag.
     */
    private void setNightMode(boolean switchChecked) {
        Log.d(logTag,"setModeNight in MainActivity");
        getDelegate();

        if(switchChecked){
            // if switch is checked, set night mode
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }else {
            // if not checked, set default day mode
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    /**
     * Initializes the Mobile Ads SDK on each call, then starts an asynchronous load; the result
     * arrives in the callback, so interstitialAd keeps its old value until then.
     */
    public void loadInterstitialAd(boolean adsPersonalized) {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) { }
        });

        Bundle adExtras = new Bundle();
        String interstitialAdId = "ca-app-pub-0000000000000000/0000000000";

        // Non-personalized requests carry npa=1; personalized ones send an empty extras bundle.
        if (!adsPersonalized){
            Log.d("MyInterstitial","ShowAds(): Anuncios NO-Personalizados");
            adExtras.putString("npa", "1");
        }

        InterstitialAd.load(this,interstitialAdId,
                buildAdRequest(adExtras), new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.i("MyInterstitial", loadAdError.getMessage());
                        // Cleared so showInterstitialAd skips until a later load succeeds.
                        interstitialAd = null;
                    }
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i("MyInterstitial", "onAdLoaded");
                        // This callback drives the reload, because a shown interstitial cannot be
                        // shown again.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                Log.d("MyInterstitial", "The ad was dismissed.");

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d("MyInterstitial", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Load the next interstitial.
                                interstitialAd = null;
                                Log.d("MyInterstitial", "The ad was shown.");
                                // The next ad follows the saved preference rather than the flag
                                // this load used; with nothing saved it is non-personalized.
                                boolean adsPersonalized = getConsentStatusPref().equals("PERSONALIZED");
                                loadInterstitialAd(adsPersonalized);
                            }
                        });
                    }
                });
    }



    /**
     * Shows the ad only if one has finished loading; otherwise the call only logs.
     */
    public void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            Log.d("MyInterstitial", "The interstitial ad wasn't ready yet.");
        }
    }


    /**
     * Not cancelable; with allowClose a close button lets the user leave without choosing,
     * otherwise only the two consent buttons end it.
     */
    public void showConsentDialog(boolean allowClose) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this, R.style.EUConsentDialog);
        View view = getLayoutInflater().inflate(R.layout.eu_consent, null);
        builder.setView(view);
        builder.setCancelable(false);

        if (allowClose) {
            // User already made choice. Allow them to back out of the dialog without choosing.
            builder.setPositiveButton(R.string.eu_consent_privacy_dialog_close, null);
        }
        consentDialog = builder.create();
        consentDialog.show();

        // The buttons live in the inflated layout, so their listeners are wired on that view after
        // the dialog is shown.
        Button btnYesConsent = view.findViewById(R.id.btn_eu_consent_yes);
        Button btnNoConsent = view.findViewById(R.id.btn_eu_consent_no);
        btnYesConsent.setOnClickListener(v -> onConsentPersonalizedClicked(v));
        btnNoConsent.setOnClickListener(v -> onConsentNonPersonalizedClicked(v));
        TextView tvLearnMore = view.findViewById(R.id.tv_eu_learn_more);
        tvLearnMore.setOnClickListener(v -> onLearnMoreClicked(v));
    }

    private void onLearnMoreClicked(View view) {
        showPrivacyPolicyDialog();
    }

/**
 * Builds the privacy dialog body in code inside ll_eu_privacy: a subtitle and link for this app, a
 * subtitle for partners, one link per ad provider reported by the consent SDK, and an OK text that
 * dismisses the dialog.
 */
private void showPrivacyPolicyDialog() {
    AlertDialog.Builder builder =
            new AlertDialog.Builder(this,R.style.EUConsentDialog);
    View view = getLayoutInflater().inflate(R.layout.eu_privacy, null);
    builder.setView(view);
    builder.setCancelable(true);

    // Para el componente LinearLayout del Dialog
    LinearLayout linLayout = view.findViewById(R.id.ll_eu_privacy);
    // Margins are in pixels: 40 left and right for the links, while the OK row uses 16 on the
    // right with right gravity.
    LinearLayout.LayoutParams linLayParamLinks = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    linLayParamLinks.setMargins(40, 5, 40, 5);

    LinearLayout.LayoutParams linLayParamMatParWrap = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    linLayParamMatParWrap.setMargins(40, 5, 16, 5);
    linLayParamMatParWrap.gravity = Gravity.RIGHT;

    URL privacyUrl = null;
    try {
        privacyUrl = new URL("http://www.workouttimer.example/politica_privacidad.html");
    } catch (MalformedURLException e) {
        e.printStackTrace();
    }

    TextView tvPrivacyThisApp = new TextView(this);
    tvPrivacyThisApp.setText(R.string.eu_consent_privacy_thisApp);
    tvPrivacyThisApp.setPadding(40,40,40,1);
    tvPrivacyThisApp.setTextColor(ResourcesCompat.getColor(getResources(),R.color.colorPrivacySubTitle,null));
    linLayout.addView(tvPrivacyThisApp);

    TextView tvPrivacyLinkApp = new TextView(this);
    String link = "<a href=" + privacyUrl + ">" +
            getResources().getString(R.string.app_name) +
            "</a>";
    // Html.fromHtml turns the anchor into a link span, and LinkMovementMethod makes it respond to
    // taps.
    tvPrivacyLinkApp.setText(Html.fromHtml(link));
    tvPrivacyLinkApp.setLinkTextColor(ResourcesCompat.getColor(getResources(),R.color.colorLinkPrivacy,null));
    tvPrivacyLinkApp.setMovementMethod(LinkMovementMethod.getInstance());
    linLayout.addView(tvPrivacyLinkApp,linLayParamLinks);

    TextView tvPrivacyPartners = new TextView(this);
    tvPrivacyPartners.setText(R.string.eu_consent_option_google_partners);
    tvPrivacyPartners.setPadding(40,20,40,1);
    tvPrivacyPartners.setTextColor(ResourcesCompat.getColor(getResources(),R.color.colorPrivacySubTitle,null));
    linLayout.addView(tvPrivacyPartners);

    // One link per provider; an empty list leaves only the partners subtitle.
    final List<AdProvider> providers = ConsentInformation.getInstance(this).getAdProviders();
    for (AdProvider p : providers) {
        String textHtml = "<a href=" + p.getPrivacyPolicyUrlString() + ">" +
                p.getName() +
                "</a>";

        TextView tvPrivacyParter = new TextView(this);
        tvPrivacyParter.setText(Html.fromHtml(textHtml));
        tvPrivacyParter.setLinkTextColor(ResourcesCompat.getColor(getResources(),R.color.colorLinkPrivacy,null));
        tvPrivacyParter.setMovementMethod(LinkMovementMethod.getInstance());
        linLayout.addView(tvPrivacyParter,linLayParamLinks);
    }

    // A TextView acts as the OK button because the builder sets no buttons; being cancelable, the
    // dialog also closes on back.
    TextView bt_ok = new TextView(this);
    bt_ok.setText("OK");
    bt_ok.setGravity(Gravity.RIGHT);
    bt_ok.setTextColor(ResourcesCompat.getColor(getResources(),R.color.colorLinkPrivacy,null));
    linLayout.addView(bt_ok,linLayParamMatParWrap);

    bt_ok.setOnClickListener(v -> dismissPrivacyDialog(v));
    privacyDialog = builder.create();
    privacyDialog.show();
}


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // Settings opens PrefActivity; every item, handled or not, still falls through to the
        // superclass handler.
        if (id == R.id.action_settings) {
            openSettings();
        }

        return super.onOptionsItemSelected(item);
    }

    private void openSettings() {
        Intent prefActivity = new Intent(this, PrefActivity.class);
        startActivity(prefActivity);
    }

    /**
     * Public with a single View argument, the form a layout onClick attribute needs; it asks the
     * fragment to refresh its sets.
     */
    public void testMethodX(View view) {
        mainFragment.refreshSets();
    }
}
