/*
 * Application entry point. attachBaseContext installs multidex through both the AndroidX and the
 * support library classes before anything else runs. onCreate runs a SafeDK hook and then
 * performOnCreate. performOnCreate runs the base onCreate and, on Android P and later, gives
 * WebView a per-process data directory. It then loads the SDK classes through AppActivity.loadAll.
 */
package com.pelroria.jigsaw.puzzlegames;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import androidx.annotation.Keep;
import androidx.multidex.MultiDex;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.ixdaro.BaseApplication;

@Keep
public class AppApplication extends BaseApplication {

    public static void performOnCreate(AppApplication app) {
        app.superOnCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName();
            String pkg = app.getPackageName();
            // Only secondary processes get a suffix; the main process, named after the package,
            // keeps the default WebView directory.
            if (!pkg.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        AppActivity.loadAll();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/pelroria/jigsaw/puzzlegames/AppApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        performOnCreate(this);
    }

    /**
     * Lets the static performOnCreate invoke BaseApplication.onCreate on the given instance.
     */
    private void superOnCreate() {
        super.onCreate();
    }
}
