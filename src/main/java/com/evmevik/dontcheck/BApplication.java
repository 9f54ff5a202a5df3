/*
 * Installs multidex support as soon as the base context is attached, then turns on automatic
 * Firebase Cloud Messaging initialization when the application is created.
 */
package com.evmevik.dontcheck;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.google.firebase.messaging.FirebaseMessaging;

public class BApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
    @Override
    public void onCreate()
    {
        super.onCreate();
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }
}
