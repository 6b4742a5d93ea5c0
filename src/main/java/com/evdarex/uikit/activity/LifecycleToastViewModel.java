package com.evdarex.uikit.activity;

import com.evdarex.uikit.ToastViewModel;

/**
 * A toast view model that hears when the screen showing it comes to the front and leaves it.
 */
public class LifecycleToastViewModel extends ToastViewModel {

    protected void onResume() {
    }

    protected void onPause() {
    }
}
