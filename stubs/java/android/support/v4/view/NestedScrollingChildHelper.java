// Stand-in for the Android support library (com.android.support), which no registry here serves:
// SmartRefreshLayout 2.0.6 (its served build) was compiled against it. The members it calls, on
// their AndroidX successors.
package android.support.v4.view;

import android.view.View;

public class NestedScrollingChildHelper extends androidx.core.view.NestedScrollingChildHelper {
    public NestedScrollingChildHelper(View view) {
        super(view);
    }
}
