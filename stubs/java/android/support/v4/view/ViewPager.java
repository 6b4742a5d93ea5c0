// Stand-in for the Android support library (com.android.support), which no registry here serves:
// SmartRefreshLayout 2.0.6 (its served build) was compiled against it. The members it calls, on
// their AndroidX successors.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

public class ViewPager extends androidx.viewpager.widget.ViewPager {
    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
