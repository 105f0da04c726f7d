package com.obnebex.v360;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obnebex.common.analytics.LogManager;
import com.obnebex.common.view.idle.IdleTracker;
import com.obnebex.v360.browse.CameraImageDownloader;
import com.obnebex.v360.model.ConnectionManager;

/**
 * Holds the one connection manager of the process and the application context.
 */
public class V360Application extends Application {

    private static Context appContext;
    private static ConnectionManager model;

    public static Context getAppContext() {
        return appContext;
    }

    public static ConnectionManager getModel() {
        return model;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        model = new ConnectionManager(false);
        LogManager.init(this);
        IdleTracker.init(this);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new CameraImageDownloader(this))
                .build();
        // The loader is a process-wide singleton: an application created again in the same process
        // (as a test host does) replaces the configuration that holds the old context.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(config);
    }
}
