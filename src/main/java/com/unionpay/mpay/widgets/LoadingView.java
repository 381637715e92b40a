/*
 * A centred row with an indeterminate progress spinner followed by the given text; nothing here
 * stops or removes the spinner.
 */
package com.unionpay.mpay.widgets;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A spinner beside a text, shown while a step waits. */
public final class LoadingView extends LinearLayout {

    public LoadingView(Context context, String text) {
        super(context);
        // LinearLayout defaults to horizontal, so the text sits to the right of the spinner.
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(text);
        addView(textView);
    }
}
