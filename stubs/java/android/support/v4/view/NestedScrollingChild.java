// Stand-in for the Android support library (com.android.support), which no registry here serves:
// SmartRefreshLayout 2.0.6 (its served build) was compiled against it. The members it calls, on
// their AndroidX successors.
package android.support.v4.view;

/** Only tested for (instanceof): no view of this app implements it. */
public interface NestedScrollingChild {
}
