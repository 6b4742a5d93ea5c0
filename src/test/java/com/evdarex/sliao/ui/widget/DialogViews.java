/*
 * Finds what a dialog shows, for the widget tests. text() walks the dialog window's view tree for
 * a shown TextView with exactly that text and waits until one appears. textOf() reads a view's
 * text by its id.
 */
package com.evdarex.sliao.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evdarex.datacenter.StandInSession;

/**
 * Test support: finding what a shown dialog displays.
 */
public final class DialogViews {
    private DialogViews() {
    }

    /**
     * The shown TextView with that text in the dialog's window, waiting for it to appear.
     */
    public static TextView text(DialogFragment dialog, String text) {
        StandInSession.idleUntil(() -> find(dialog.requireDialog().getWindow().getDecorView(), text) != null);
        return find(dialog.requireDialog().getWindow().getDecorView(), text);
    }

    public static String textOf(DialogFragment dialog, int id) {
        return ((TextView) dialog.requireDialog().findViewById(id)).getText().toString();
    }

    private static TextView find(View view, String text) {
        // isShown() also requires every ancestor to be visible, so text in a hidden panel is
        // passed over.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // The search is depth first in child order, and the first match found is returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
