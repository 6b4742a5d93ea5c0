/* Stand-in for SVGAPlayer's SVGAParser (com.opensource.svgaplayer), not served by any registry
 * here: offers the shared parser through the static Companion field and keeps the context it is
 * initialised with; it parses nothing. */
package com.opensource.svgaplayer;

import android.content.Context;

/**
 * Parser for SVGA files. The app only initialises the shared instance.
 */
public class SVGAParser {

    /** Holder of the shared parser, reached as {@code SVGAParser.Companion.shareParser()}. */
    public static final Companion Companion = new Companion();

    private static final SVGAParser SHARED = new SVGAParser();

    private Context context;

    /** Keeps the context used to open animation files. */
    public void init(Context context) {
        this.context = context;
    }

    /** Gives access to the parser shared across the app. */
    public static final class Companion {

        private Companion() {
        }

        /** The parser shared across the app. */
        public SVGAParser shareParser() {
            return SHARED;
        }
    }
}
