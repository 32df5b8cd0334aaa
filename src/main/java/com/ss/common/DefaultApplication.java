package com.ss.common;

import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.liulishuo.filedownloader.FileDownloader;

/**
 * Base application: keeps the running instance so helpers without a context can reach it, and
 * sets up ActiveAndroid and FileDownloader.
 */
public class DefaultApplication extends Application {

    private static DefaultApplication instance;

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ActiveAndroid.initialize(this);
        FileDownloader.setup(this);
    }
}
