/* Stand-in for SVGAPlayer's SVGAImageView (com.opensource.svgaplayer), not served by any registry
 * here: an ImageView that keeps the loop count and whether its animation is running; it does not
 * decode or draw SVGA files. */
package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view for SVGA animations, inflatable from XML.
 */
public class SVGAImageView extends ImageView {

    /** How many times the animation plays; 0 means it repeats until stopped. */
    private int loops;
    private boolean animating;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets how many times the animation plays; 0 repeats it until it is stopped. */
    public void setLoops(int loops) {
        this.loops = loops;
    }

    /** Starts the animation from its first frame. */
    public void startAnimation() {
        animating = true;
    }

    /**
     * Stops the animation.
     *
     * @param clear whether to also clear the frame shown
     */
    public void stopAnimation(boolean clear) {
        animating = false;
        if (clear) {
            setImageDrawable(null);
        }
    }

    /** Whether the animation is running. */
    public boolean isAnimating() {
        return animating;
    }
}
