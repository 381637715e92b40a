/*
 * Click handler that flips the given view between VISIBLE and GONE, but only while the owner's
 * isAllowed returns true.
 */
package com.unionpay.mpay.views;

import android.view.View;

/** Where the owner allows it, a tap shows or hides the extra rules block. */
final class ToggleClickListener implements View.OnClickListener {
    final OpenRulesView owner;
    final View extraRules;

    ToggleClickListener(OpenRulesView owner, View extraRules) {
        this.owner = owner;
        this.extraRules = extraRules;
    }

    @Override
    public final void onClick(View view) {
        if (this.owner.isAllowed()) {
            // Anything not VISIBLE, INVISIBLE included, becomes VISIBLE; GONE, unlike INVISIBLE,
            // frees the view's layout space.
            this.extraRules.setVisibility(this.extraRules.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }
}
