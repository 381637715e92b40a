/*
 * Handles the confirm click on OpenRulesView: it records a tracking event, picks rules id "0" for
 * card pay and "1" otherwise, builds a payload from the shared flow and passes both to the owner's
 * presenter.
 */
package com.unionpay.mpay.views;

import android.view.View;

import com.unionpay.mpay.languages.Strings;
import com.unionpay.mpay.utils.JsonUtils;

final class ConfirmClickListener implements View.OnClickListener {
    final OpenRulesView owner;

    ConfirmClickListener(OpenRulesView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        this.owner.tracker.track(Strings.current.submitLabel);
        String rulesId;
        if (this.owner.isCardPay()) {
            rulesId = "0";
        } else {
            rulesId = "1";
        }
        String payload;
        if (this.owner.isCardPay()) {
            payload = this.owner.flow.payload;
        } else {
            // For example, a selected list entry whose first string is X gives "card":"X", while a
            // null list gives "card":"".
            payload = String.format("\"card\":\"%s\"", this.owner.flow.list != null ? JsonUtils.getStringAt(this.owner.flow.list.get(this.owner.flow.index), 0) : "");
        }
        this.owner.presenter.submit(rulesId, payload);
    }
}
