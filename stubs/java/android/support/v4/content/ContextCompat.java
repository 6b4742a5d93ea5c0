// Stand-in for the Android support library (com.android.support), which no registry here serves:
// SmartRefreshLayout 2.0.6 (its served build) was compiled against it. The members it calls, on
// their AndroidX successors.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int getColor(Context context, int id) {
        return androidx.core.content.ContextCompat.getColor(context, id);
    }
}
