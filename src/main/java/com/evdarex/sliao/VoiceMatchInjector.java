/*
 * A lazily created singleton whose lifecycle callbacks all have empty bodies, so registering it
 * with an Application changes nothing for any activity.
 */
package com.evdarex.sliao;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Would put the voice-match prompts over the app's screens; this version has no voice match, so
 * it watches the screens and does nothing more.
 */
public final class VoiceMatchInjector implements Application.ActivityLifecycleCallbacks {
    private static VoiceMatchInjector sInstance;

    private VoiceMatchInjector() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static VoiceMatchInjector getInstance() {
        if (sInstance == null) {
            sInstance = new VoiceMatchInjector();
        }
        return sInstance;
    }

    /**
     * Neither the activity nor the bundle is kept, so no activity is held past this call.
     */
    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    /**
     * outState is left untouched, so nothing from this class is saved for a recreated activity.
     */
    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
