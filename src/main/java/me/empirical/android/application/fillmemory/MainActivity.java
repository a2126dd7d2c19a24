/*
 * Shows total, used and app memory, and on a button press fills RAM through a native library on a
 * background thread. onCreate reads total RAM once into totalRam, which both the repeating timer
 * started in onResume and computePhoneUsedMegas divide or subtract with. The timer also keeps
 * refreshing the shared memoryInfo that the fill loop reads. Before filling, the used megabytes
 * are saved to default shared preferences with a show-dialog flag, and a one-second repeating
 * alarm is set. When OnAlarmReceive relaunches the activity, onCreate compares the saved figure
 * with the current one and shows the cleaned amount.
 */
package me.empirical.android.application.fillmemory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Debug;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DefaultAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.empirical.android.amazon.librarypromoconten.amazon.ActivityWrapper;
import me.empirical.android.amazon.librarypromoconten.amazon.App;
import me.empirical.android.amazon.librarypromoconten.amazon.ContentLoadService;
import me.empirical.promoservice.amazon.widgets.PromoContentData;
import me.empirical.promoservice.amazon.widgets.PromoContentItem;

public class MainActivity extends AppCompatActivity implements ActivityWrapper {

    private static final String LOG_TAG = "MainActivity";
    /**
     * Total RAM in megabytes, set once in onCreate; onTick divides by it and computePhoneUsedMegas
     * subtracts from it, so it must be set before either runs.
     */
    private long totalRam;
    private ProgressWheel pw;
    private String acrMegaByte;
    private ActivityManager activityManager;
    /**
     * Shared by onTick, computePhoneUsedMegas and the fill loop; only the first two refresh it,
     * and the loop reads lowMemory as last written by them.
     */
    private ActivityManager.MemoryInfo memoryInfo;
    private Debug.MemoryInfo debugMemoryInfo;
    private TextView totalInfo;
    private TextView phoneMemory;
    private TextView appMemory;
    private CountDownTimer mTimer;
    private Button button1;
    /**
     * Static reference set in onCreate; dialogs, preferences and getActivity all go through it, so
     * it points at the most recently created instance.
     */
    public static Activity activity;
    private AdLayout adView;

    @Override
    public void setContentView(View view) {
        ViewGroup parent = init();
        parent.addView(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        ViewGroup parent = init();
        getLayoutInflater().inflate(layoutResID, parent, true);
    }

    /**
     * Calls the superclass directly so the overrides above are not re-entered; each call installs
     * a fresh wrapper and returns its activity_frame container.
     */
    private ViewGroup init() {
        super.setContentView(R.layout.progress);
        return findViewById(R.id.activity_frame);
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        // Window features must be requested before any content is set, which is why this precedes
        // setContentView.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        acrMegaByte = getResources().getString(R.string.acrMegaByte);
        debugMemoryInfo = new Debug.MemoryInfo();
        memoryInfo = new ActivityManager.MemoryInfo();
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        setContentView(R.layout.activity_main);
        totalInfo = findViewById(R.id.totalInfo);
        phoneMemory = findViewById(R.id.phoneMemory);
        appMemory = findViewById(R.id.appMemory);
        pw = findViewById(R.id.pw_spinner);

        addListenerOnButton();

        Debug.getMemoryInfo(debugMemoryInfo);
        activityManager.getMemoryInfo(memoryInfo);

        // totalMem exists only from API 16, so older systems parse /proc/meminfo instead. For
        // example, 2147483648 bytes divided by 1048576 gives 2048 MB.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            totalRam = memoryInfo.totalMem / 1048576L;
        } else {
            totalRam = getTotalRAM();
        }

        totalInfo.setText(Long.toString(totalRam) + " " + acrMegaByte);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitle(R.string.app_name);
        }

        //===============================================================Promo Content//
        try {
            // Any failure in the promo library is logged and swallowed so it cannot stop onCreate.
            if (ContentLoadService.checkAndLoadPromoContent(this)) {
                PromoContentData promoContentData = prepareLocalData();
                ContentLoadService.addWidget(activity, promoContentData);
            }
        } catch (Throwable e) {
            Log.d("", "", e);
        }

        loadAds();
        // Runs last, after the views exist and totalRam is known, because computePhoneUsedMegas
        // needs both.
        checkAndShowDialogAfterRestart();
    }

    /**
     * Shows the cleaned-memory dialog only when a fill armed the flag. For example, 1500 MB saved
     * before filling and 900 MB used now gives 600. A result of 0 or less, such as 1600 used now,
     * is shown as 1. The flag is cleared before the dialog is shown, so it appears once per fill.
     */
    private void checkAndShowDialogAfterRestart() {
        SharedPreferences shar = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean showDialog = shar.getBoolean(SHOW_DIALOG_AFTER_CLEANING, false);
        if (showDialog) {
            int previousMegas = shar.getInt(INITIAL_MEGAS, 0);
            int currentMegas = computePhoneUsedMegas();
            int realMegasCleaned = previousMegas - currentMegas;
            if (realMegasCleaned <= 0) {
                realMegasCleaned = 1;
            }
            //cancel showing dialog
            SharedPreferences.Editor edit = shar.edit();
            edit.putBoolean(SHOW_DIALOG_AFTER_CLEANING, false);
            edit.putInt(COUNT_MEGAS_CLEANED, 0);
            edit.commit();
            showDialogCleaned(realMegasCleaned);
        }
    }

    /**
     * The dialog is not cancelable; the negative button leaves through onBackPressed, which also
     * triggers the back-button ad.
     */
    private void showDialogCleaned(int megasCleaned) {
        String title = activity.getString(R.string.titleCleanDialog);
        String message = Integer.toString(megasCleaned) + " " + activity.getString(R.string.messageCleanDialog);

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.closeDialog, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // continue with another filling or cleaning
                        // do nothing
                    }
                })
                .setNegativeButton(R.string.closeApp, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // close app
                        activity.onBackPressed();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Builds the fixed promo list; the second item is added first, so it leads the list.
     */
    private PromoContentData prepareLocalData() {
        PromoContentData promoContentData = new PromoContentData();
        List<PromoContentItem> data = new ArrayList<PromoContentItem>();

        PromoContentItem one = new PromoContentItem();
        one.setApplicationDescription("Quick & Easy");

        one.setApplicationIcon("https://s3-external-1.amazonaws.com/com-amazon-mas-catalog/M3LGGBBYR6Z54L%2FMK9LJQ1CK5C9V%2Fimages%2F_6b2fd6a1-068d-4aaa-8431-e5d3e5840395_118429f04a222e4aec49c58d0ffe2db2");
        one.setApplicationName("iCloud Lock Activation Check");
        one.setCountReviews(1);
        one.setPackageName("me.empirical.ios.activationlock");
        one.setPrice("FREE");
        one.setRating(5.0F);

        PromoContentItem two = new PromoContentItem();
        two.setApplicationDescription("Material Design");
        two.setApplicationIcon("https://s3-external-1.amazonaws.com/com-amazon-mas-catalog/M3LGGBBYR6Z54L%2FM1CG2T5CPN7B1M%2Fimages%2F_7a6b84d7-5208-4a35-afd6-085c7d0fa66e_cc35d4b8e796c869289176c383aa3da3");
        two.setApplicationName("USPS Auto Tracking System");
        two.setCountReviews(1);
        two.setPackageName("me.empirical.android.app.uspstracker");
        two.setPrice("FREE");
        two.setRating(5.0F);


        data.add(two);
        data.add(one);

        promoContentData.setData(data);
        return promoContentData;
    }

    private void loadAds() {
        loadAmazonAd();
        loadGoogleAd();
    }

    /**
     * Registers the full-screen ad through the application object, then loads the banner; errors
     * from the ad SDK are only logged.
     */
    private void loadAmazonAd() {
        ((App) getApplication()).registerAndLoadAd(this, getResources().getString(R.string.amazon_ad_key), getResources().getString(R.string.admob_publisher_fullScreen));

        adView = findViewById(R.id.adview);

        adView.setListener(new SampleAdListener());

        try {
            String key = getResources().getString(R.string.amazon_ad_key);
            AdRegistration.setAppKey(key);
            adView.loadAd();
        } catch (Throwable e) {
            Log.e(LOG_TAG, "IllegalArgumentException thrown: " + e.toString());
        }
    }

    private void loadGoogleAd() {
        // Both ad containers are made visible before the banner request is sent.
        View forAds = activity.findViewById(R.id.forAdGoogle);
        forAds.setVisibility(View.VISIBLE);

        View forAmazon = activity.findViewById(R.id.forAdAmazon);
        forAmazon.setVisibility(View.VISIBLE);

        AdView mAdView = activity.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Reads the first line of /proc/meminfo, which on Linux is MemTotal in kilobytes, takes its
     * first run of digits and divides by 1024. For example, 2048000 kB gives 2000 MB. Returns 0
     * when no digits are found.
     */
    private static long getTotalRAM() {
        String load = null;
        long totalMem = 0;

        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Pattern p = Pattern.compile("[0-9]+");
        Matcher m = p.matcher(load);

        if (m.find()) {
            totalMem = Long.parseLong(m.group()) / 1024;
        }

        return totalMem;
    }

    // load JNI .so library
    static {
        // Runs when the class loads, before any native fill method can be called; if the library
        // is missing, class initialisation fails.
        System.loadLibrary("fillmem");
    }

    /**
     * Native methods implemented by the 'fillmem' native library,
     * which is packaged with this application.
     */
    public native static String stringFromJNI();

    /**
     * Each call allocates in native code; only fill1mb is used, once per loop pass in
     * runBigapplication.
     */
    public native static String fill1mb();

    public native static String fill10mb();

    public native static String fill50mb();

    public native static String fill100mb();

    // Associate button and click event and call heavy native implementations
    public void addListenerOnButton() {
        button1 = findViewById(R.id.button1);
        // On click the steps run in this order: save the baseline and arm the alarm, show the ad,
        // recolour the button, then fill on a new thread so the UI thread is not blocked.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                fillRamClicked();
                App.showAd();
                Runnable filler = new Runnable() {
                    public void run() {
                        synchronized (this) {
                            try {
                                // Asks for one billion passes; exceptions from the loop are
                                // swallowed, so the thread ends quietly.
                                runBigapplication(1000000000, button1);
                            } catch (Exception e) {

                            }
                        }
                    }
                };

                button1.setTextColor(getResources().getColor(R.color.buttonClicked));


                new Thread(filler).start();
            }
        });
    }

    private void fillRamClicked() {
        // The baseline must be stored before the alarm can relaunch the activity and read it.
        setDialogToBeShownAfterFilling();
        // start the repeating alarm
        setupAlarm(1);
    }

    private void setDialogToBeShownAfterFilling() {
        SharedPreferences shar = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor edit = shar.edit();
        edit.putBoolean(SHOW_DIALOG_AFTER_CLEANING, true);
        edit.putInt(INITIAL_MEGAS, computePhoneUsedMegas());
        edit.commit();
    }

    /**
     * Used megabytes are total minus available, for example 2048 - 512 = 1536. Refreshing the
     * shared memoryInfo is a side effect.
     */
    private int computePhoneUsedMegas() {
        Debug.getMemoryInfo(debugMemoryInfo);
        activityManager.getMemoryInfo(memoryInfo);
        Long availableMegs = memoryInfo.availMem / 1048576L;
        long phoneUsed = totalRam - availableMegs;
        Log.e("runnedphoneUsed", "" + phoneUsed);
        return (int) phoneUsed;
    }

    // heavy implementation
    @SuppressLint("NewApi")
    private void runBigapplication(int n, final Button b) {
        // disable button
        blockAllButtons();
        // Allocates 1 MB per pass. It pauses 25 ms while memory is not low and 200 ms while
        // lowMemory is set. Once low memory has been seen and later cleared, it pauses 100 ms.
        // lowMemory comes from memoryInfo as last refreshed elsewhere, not inside this loop.
        boolean firstLowMem = false;
        // fill ram with garbage
        for (int k = 0; k < n; k++) {
            fill1mb();
            if (memoryInfo.lowMemory == false) {
                try {
                    if(firstLowMem) {
                        Thread.sleep(100);
                    } else {
                        Thread.sleep(25);
                    }
                } catch (Exception | Error e) {

                }
            } else {
                firstLowMem = true;
                try {
                    Thread.sleep(200);
                } catch (Exception | Error e) {

                }
            }
        }
        // enable button
        releaseAllButtons();
        try {
            // The text colour must be changed on the UI thread, since this method runs on the
            // filler thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    b.setTextColor(Color.WHITE);
                }
            });
        } catch (Exception ex) {

        }
    }

    private void blockAllButtons() {
        button1.setClickable(false);
    }

    private void releaseAllButtons() {
        button1.setClickable(true);
    }

    /**
     * Returns false instead of throwing when no activity handles the intent.
     */
    private static boolean myStartActivity(Context context, Intent aIntent) {
        boolean result;
        try {
            context.startActivity(aIntent);
            result = true;
        } catch (ActivityNotFoundException e) {
            result = false;
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        Log.d("onDestroy", "called");
        super.onDestroy();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onBackPressed() {
        App.showAdBackButton();
        super.onBackPressed();
    }

    class SampleAdListener extends DefaultAdListener {

        @Override
        public void onAdLoaded(final Ad ad, final AdProperties adProperties) {
            Log.i(LOG_TAG, adProperties.getAdType().toString() + " ad loaded successfully.");
        }

        @Override
        public void onAdFailedToLoad(final Ad ad, final AdError error) {
            if (error.getCode().equals(AdError.ErrorCode.NO_FILL)) {
            }
        }

        @Override
        public void onAdExpanded(final Ad ad) {
            Log.i(LOG_TAG, "Ad expanded.");
        }

        @Override
        public void onAdCollapsed(final Ad ad) {
            Log.i(LOG_TAG, "Ad collapsed.");
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        boolean result = true;
        int id = item.getItemId();

        // Handled items return true; other items fall back to the superclass result.
        if (id == R.id.action_contact_developer) {
            showSendDialog(this);
        } else if (id == R.id.help_menu_button) {
            openHelpMenuDialog(this);
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void showSendDialog(Context context) {
        String subject = context.getString(R.string.subjectEmail);

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // The subject and an empty body are percent-encoded into a mailto URI, so ACTION_SENDTO is
        // offered only to mail handlers.
        String uriText = "mailto:" + Uri.encode("developer@mail.example") +
                "?subject=" + Uri.encode(subject) +
                "&body=" + Uri.encode("");

        emailIntent.setData(Uri.parse(uriText));
        String activityName = context.getString(R.string.activitySendName);
        startActivity(Intent.createChooser(emailIntent, activityName));
    }

    private void openHelpMenuDialog(Context context) {
        String title = context.getString(R.string.titleHelpDialog);
        String message = context.getString(R.string.messageHelpDialog);

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.okButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //close
                    }
                })
                .setCancelable(false)
                .show();

    }

    /**
     * Preference keys shared by the fill, timer and restart-dialog steps.
     */
    private static final String INITIAL_MEGAS = "INITIAL_MEGAS";
    private static final String COUNT_MEGAS_CLEANED = "COUNT_MEGAS_CLEANED";
    private static final String SHOW_DIALOG_AFTER_CLEANING = "SHOW_DIALOG_AFTER_CLEANING";

    private Boolean showedOnce = false;

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling and nulling the timer stops ticks while the activity is hidden, so onResume
        // builds a new one.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mTimer != null) {
            mTimer.start();
        } else {
            // 60,000,000 ms is 1000 minutes, and the 1 ms interval means ticks come as fast as the
            // main thread allows.
            mTimer = new CountDownTimer(60000000, 1) {

                @Override
                @SuppressLint("NewApi")
                public void onTick(long millisUntilFinished) {
                    Debug.getMemoryInfo(debugMemoryInfo);
                    Integer totalPSS = debugMemoryInfo.getTotalPss() / 1024;

                    activityManager.getMemoryInfo(memoryInfo);
                    Long availableMegs = memoryInfo.availMem / 1048576L;
                    // Integer percentages: with 512 MB free of 2048, freeMem is 25 and usage 75%,
                    // and progress is 75 * 360 / 100 = 270 degrees for the wheel.
                    long freeMem = availableMegs * 100 / totalRam;
                    long phoneUsedMemory = 100 - freeMem;
                    int percentInt = (int) phoneUsedMemory;

                    int progress = percentInt * 360 / 100;

                    pw.setText(percentInt + "%");
                    pw.setProgress(progress);

                    Long phoneUsed = totalRam - availableMegs;
                    phoneMemory.setText(phoneUsed + " " + acrMegaByte);
                    appMemory.setText(totalPSS + " " + acrMegaByte);
                    // Stored on every tick under COUNT_MEGAS_CLEANED as app PSS minus used
                    // megabytes minus the saved baseline; the restart dialog resets this key to 0
                    // rather than reading it.
                    int resultCurrent = (int) (totalPSS - phoneUsed);
                    SharedPreferences shar = PreferenceManager.getDefaultSharedPreferences(activity);
                    int megasCleaned = resultCurrent - shar.getInt(INITIAL_MEGAS, 0);
                    SharedPreferences.Editor edit = shar.edit();
                    edit.putInt(COUNT_MEGAS_CLEANED, megasCleaned);
                    edit.commit();
                }

                @Override
                public void onFinish() {
                }
            };
            mTimer.start();
        }
    }

    /**
     * Starts at minute, second and millisecond zero of the current hour, a time already past, so
     * the first broadcast is due at once. It then repeats every seconds * 1000 ms. Request code 0
     * and the same intent let OnAlarmReceive cancel this alarm.
     */
    private void setupAlarm(int seconds) {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(getBaseContext(), OnAlarmReceive.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Log.d("setupAlarm", "Setup the alarm");

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTime().getTime(), seconds * 1000, pendingIntent);
    }


}
