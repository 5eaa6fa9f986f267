/*
 * Runs before any activity. The context goes into GlobalState first, because UserPrefs and
 * hasNetwork depend on it. Then the settings load, two package checks set the install flags, and
 * both sound players load.
 */
package tech.welridex.tuner.tuner;

import android.app.Application;

import audio.SoundPlayer;
import common.GlobalState;
import config.AppConfig;
import sound.ThirdPartySdkInit;
import util.AppInfo;

/**
 * Prepares the process: context, settings, installed-app checks and the sounds.
 */
public class TunerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalState.context = this;
        AppConfig.load(this);
        GlobalState.tbInstalled = AppInfo.isInstalled("com.taobao.taobao", this);
        GlobalState.jdInstalled = AppInfo.isInstalled("com.jingdong.app.mall", this);
        SoundPlayer.getInstance().load(this);
        ThirdPartySdkInit.getInstance().init(this);
    }
}
