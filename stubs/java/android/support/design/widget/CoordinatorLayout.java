// Stand-in for the Android support library (com.android.support), which no registry here serves:
// SmartRefreshLayout 2.0.6 (its served build) was compiled against it. Only looked for: no screen of
// this app puts a refresh layout in these.
package android.support.design.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class CoordinatorLayout extends FrameLayout {
    public CoordinatorLayout(Context context) {
        super(context);
    }
}
