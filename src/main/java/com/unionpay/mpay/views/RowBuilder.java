/*
 * Turns a slice of a JSON rules array into a vertical block of text rows, one row per item.
 */
package com.unionpay.mpay.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unionpay.mpay.global.Dimens;

import org.json.JSONArray;

/** Builds a block of rules, a row each. */
final class RowBuilder {

    /** One row for each rule from index from up to, not including, to. */
    static LinearLayout buildRow(Context context, JSONArray rules, int from, int to) {
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        // Half-open range: from 0 to 2 gives two rows, from equal to to gives an empty block, and
        // an index past the array gives an empty row, because optString returns an empty string
        // there.
        for (int i = from; i < to; i++) {
            TextView row = new TextView(context);
            row.setText(rules.optString(i));
            row.setTextSize(18.0F);
            row.setTextColor(-13421773);
            row.setPadding(Dimens.padding, Dimens.padding / 2, Dimens.padding, Dimens.padding / 2);
            rows.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return rows;
    }
}
