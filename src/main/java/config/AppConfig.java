/*
 * Holds the app's settings as public string fields, parsed from a bundled JSON resource into one
 * shared instance. load runs once at start and replaces instance. Code elsewhere reads the fields
 * directly, so values read before load, or after a load that failed, are the null fields of an
 * empty AppConfig.
 */
package config;

import android.content.Context;

import app.model.AdInfo;

import java.io.InputStream;
import java.util.Scanner;

import tech.welridex.tuner.erhutuner.R;
import util.FileNameGenerator;
import util.JsonUtil;

/**
 * Settings read once at start from res/raw/settings.json. Switches are "1" on and "0" off.
 */
public class AppConfig {

    /**
     * Starts as an AppConfig with every field null, and load replaces it.
     */
    public static AppConfig instance = new AppConfig();

    /**
     * Base address of the backend that ApiClient posts to.
     */
    public String api;

    // Microphone page (ttd) and starting the tuner after a repeated denial (bt).
    public String ttd;
    public String bt;

    // Banner display on the tuner, metronome and custom pages.
    public String tdb;
    public String mdb;
    public String cdb;

    // Instruction video URL and tips text.
    public String idu;
    public String tbtt;

    // WeChat app id.
    public String wai;

    // Interstitial switches: banner page, custom tuning, launch, metronome, tuning finished.
    public String bdi;
    public String ctiadspy;
    public String mpiadspy;
    public String mdi;
    public String tfiadspy;

    // Interstitial network (ic: "2" GDT, "1" or "6" CSJ) and GDT kind order (it).
    public String ic;
    public String it;

    // CSJ app id and full-screen code id.
    public String cai;
    public String gmii;

    // GDT interstitial, full-screen and banner placement ids; bat "2" shows the GDT banner.
    public String gii;
    public String gfi;
    public String gb;
    public String bat;

    /**
     * The splash ad.
     */
    public AdInfo sp;

    public static void load(Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.settings)) {
            // The \A delimiter makes next() return the whole stream as one token; an empty
            // resource makes next() throw, and the catch logs that.
            instance = JsonUtil.fromJson(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), AppConfig.class);
        } catch (Exception e) {
            // On any failure the assignment above is skipped, so the previous instance is kept.
            FileNameGenerator.logException(e);
        }
    }
}
