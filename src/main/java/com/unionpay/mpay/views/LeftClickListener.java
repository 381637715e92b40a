/*
 * Click handler that ends the flow on the owning view without setting a result, so
 * flow.result.status stays as it was.
 */
package com.unionpay.mpay.views;

import android.view.View;

/** The left button backs out of the flow. */
final class LeftClickListener implements View.OnClickListener {
    final OpenRulesView owner;

    LeftClickListener(OpenRulesView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        this.owner.finishFlow();
    }
}
