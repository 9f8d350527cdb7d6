/*
 * Finds the first control, depth first from the window's decor view, whose text equals the given
 * string and clicks it, failing the test when none is found.
 */
package com.zalnolio.tem;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import static org.junit.Assert.assertTrue;

/** Taps a control of a screen by the text it shows, as a user would. */
final class Ui {
    static void tap(Activity activity, String text) {
        assertTrue("no control \"" + text + "\"", tap(activity.getWindow().getDecorView(), text));
    }

    private static boolean tap(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // A match without a click listener returns false, so the search moves on to later
            // views.
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tap(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
