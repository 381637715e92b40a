/*
 * A centred row with one hint text when shown is true and no child otherwise. The text comes from
 * Strings.current when the toggle is built, so a later change to the texts does not reach it.
 */
package com.unionpay.mpay.widgets;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unionpay.mpay.languages.Strings;

/** The hint that a tap shows or hides the extra rules; empty where they can't be hidden. */
public final class RuleToggle extends LinearLayout {

    public RuleToggle(Context context, boolean shown) {
        super(context);
        setGravity(Gravity.CENTER);
        if (shown) {
            TextView hint = new TextView(context);
            hint.setText(Strings.current.toggleText);
            hint.setTextColor(-15365480);
            addView(hint);
        }
    }
}
