/* Stand-in for AndroidAutoSize's AutoSizeConfig (me.jessyan.autosize), not served by any registry
 * here: reports the screen width and density read from the system display metrics when it is
 * first used, and the design width the layouts were drawn for. */
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen facts used to scale design sizes.
 */
public final class AutoSizeConfig {

    /** Width of the design drafts in dp; 375 is the usual phone design width. */
    private static final int DESIGN_WIDTH_DP = 375;

    private static AutoSizeConfig instance;

    private final int initScreenWidthDp;
    private final int initDensityDpi;

    private AutoSizeConfig() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        initScreenWidthDp = (int) (metrics.widthPixels / metrics.density);
        initDensityDpi = metrics.densityDpi;
    }

    public static synchronized AutoSizeConfig getInstance() {
        if (instance == null) {
            instance = new AutoSizeConfig();
        }
        return instance;
    }

    /** Screen width in dp when the config was created. */
    public int getInitScreenWidthDp() {
        return initScreenWidthDp;
    }

    public int getDesignWidthInDp() {
        return DESIGN_WIDTH_DP;
    }

    /** Screen density in dpi when the config was created. */
    public int getInitDensityDpi() {
        return initDensityDpi;
    }
}
