/*
 * Shows the rules returned in a response and lets the user go back or confirm them. handleResponse
 * stores the "open_rules" array on the shared flow and either shows an error or moves to step 10.
 * buildContent lays out a title, a divider, the first two rules, the remaining rules in a section
 * that the content click listener toggles, and a RuleToggle. Both the content and the bottom bar
 * branch on isAllowed: when the flow flag is "0", the extra rules start hidden and two buttons
 * share the row; otherwise the left button fills it alone. onSubmit ends the flow as a success.
 */
package com.unionpay.mpay.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mpay.global.Dimens;
import com.unionpay.mpay.languages.Strings;
import com.unionpay.mpay.utils.JsonUtils;
import com.unionpay.mpay.widgets.LoadingView;
import com.unionpay.mpay.widgets.RuleToggle;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OpenRulesView extends BaseFlowView {
    private TextView leftButton = null;

    /**
     * Both listeners are built once with this view as owner, and the buttons created in
     * buildBottomBar reuse them. The right one submits the current flow state through the
     * presenter.
     */
    private View.OnClickListener leftClickListener = new LeftClickListener(this);
    private View.OnClickListener rightClickListener = new ConfirmClickListener(this);

    public OpenRulesView(Context context) {
        super(context);
        setLayoutType(2);
    }

    /**
     * True only when the flow flag is "0", case ignored; a null flag counts as not allowed. It
     * decides whether the extra rules start hidden, the toggle's initial state, whether the bottom
     * text shows and whether the second button exists.
     */
    final boolean isAllowed() {
        return (this.flow.flag != null) && (this.flow.flag.equalsIgnoreCase("0"));
    }

    /**
     * The status is written to the shared flow result before finishFlow is called.
     */
    final void markSuccess() {
        this.flow.result.status = "success";
        finishFlow();
    }

    @Override
    protected final void addCenterWidget() {
        // The view fills the width but wraps its height, and the centering rule places it in the
        // middle of root.
        RelativeLayout.LayoutParams widgetLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LoadingView loadingView = new LoadingView(getContext(), Strings.current.loadingText);
        widgetLayoutParams.addRule(CENTER_IN_PARENT, TRUE);
        this.root.addView(loadingView, widgetLayoutParams);
    }

    @Override
    protected final void buildContent(int stepId) {
        LinearLayout infoLayout = new LinearLayout(this.context);

        infoLayout.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(this.context);

        titleView.setText(Strings.current.title);
        titleView.setTextSize(24.0F);
        titleView.setTextColor(-15365480);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setPadding(0, Dimens.padding, 0, 0);
        titleView.getPaint().setFakeBoldText(true);

        infoLayout.addView(titleView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout dividerLayout = new LinearLayout(this.context);

        dividerLayout.setOrientation(LinearLayout.HORIZONTAL);
        dividerLayout.setBackgroundColor(-6958338);

        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);

        // The chained assignment puts the same padding above and below the one-pixel divider.
        dividerParams.topMargin = (dividerParams.bottomMargin = Dimens.padding);
        infoLayout.addView(dividerLayout, dividerParams);

        // Reads the array that handleResponse stored on the flow; that method only calls showStep
        // when the array is non-null and has at least one entry.
        JSONArray rulesArray = this.flow.openRules;
        // Caps the always-visible part at two rules. With 5 rules, the first row gets bounds 0 and
        // 2 and the second gets 2 and 5. With 1 rule, splitIndex drops to 1, so the first row gets
        // 0 and 1 and the second gets 1 and 1.
        int splitIndex = 2;
        if (rulesArray.length() < 2) splitIndex = rulesArray.length();

        LinearLayout normalRulesLayout = RowBuilder.buildRow(this.context, rulesArray, 0, splitIndex);
        LinearLayout.LayoutParams normalRulesLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        infoLayout.addView(normalRulesLayout, normalRulesLayoutParams);
        // The rules row goes inside infoLayout, below the title and divider, and infoLayout is the
        // first view added to contentLayout.
        this.contentLayout.addView(infoLayout, normalRulesLayoutParams);

        int rulesCount = rulesArray.length();
        LinearLayout additionalRulesLayout = RowBuilder.buildRow(this.context, rulesArray, splitIndex, rulesCount);
        LinearLayout.LayoutParams additionalRulesLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.contentLayout.addView(additionalRulesLayout, additionalRulesLayoutParams);

        // When allowed, the rules past splitIndex start collapsed, and the toggle below is created
        // with the same flag.
        if (isAllowed()) {
            additionalRulesLayout.setVisibility(View.GONE);
        }
        LinearLayout toggleLayout = new RuleToggle(this.context, isAllowed());

        toggleLayout.setId(toggleLayout.hashCode());
        // The listener is set on the whole content area, not on the toggle, and is handed the
        // additional rules layout it acts on.
        this.contentLayout.setOnClickListener(new ToggleClickListener(this, additionalRulesLayout));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = 0;
        this.contentLayout.addView(toggleLayout, layoutParams);
    }

    @Override
    public final void handleResponse(JSONObject response) {
        resetViews();
        this.flow.openRules = JsonUtils.getArray(response, "open_rules");
        // A missing key and an empty array both lead to showError(2); only a non-empty list moves
        // on to step 10.
        if ((this.flow.openRules == null) || (this.flow.openRules.length() <= 0)) {
            showError(2);
        } else {
            showStep(10);
        }
    }

    @Override
    protected final void buildBottomBar() {
        RelativeLayout backgroundLayout = new RelativeLayout(this.context);
        backgroundLayout.setBackgroundColor(Color.WHITE);

        RelativeLayout.LayoutParams backgroundLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backgroundLayoutParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
        backgroundLayoutParams.topMargin = Dimens.padding;
        backgroundLayoutParams.bottomMargin = Dimens.padding;
        this.bottomBar.addView(backgroundLayout, backgroundLayoutParams);

        LinearLayout textLayout = new LinearLayout(this.context);
        textLayout.setPadding(0, Dimens.padding, 0, Dimens.padding);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        // This id lets the button bar be placed BELOW the text block.
        textLayout.setId(textLayout.hashCode());

        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.bottomBar.addView(textLayout, textLayoutParams);

        // INVISIBLE rather than GONE keeps the text block's height, so the button bar sits in the
        // same place whether or not the text shows.
        if (!isAllowed()) {
            textLayout.setVisibility(View.INVISIBLE);
        }
        TextView infoTextView = new TextView(this.context);

        infoTextView.setTextSize(18.0F);
        infoTextView.setText(this.flow.rulesText);
        infoTextView.setTextColor(-10066330);
        infoTextView.setGravity(Gravity.CENTER);
        textLayout.addView(infoTextView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        RelativeLayout buttonBar = new RelativeLayout(this.context);

        RelativeLayout.LayoutParams buttonBarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonBarLayoutParams.topMargin = Dimens.padding;
        buttonBarLayoutParams.addRule(BELOW, textLayout.getId());
        this.bottomBar.addView(buttonBar, buttonBarLayoutParams);

        Drawable buttonBackground = this.drawableLoader.getDrawable(2009);
        int buttonWidth;
        if (isAllowed()) {
            // Two buttons share the width, with padding at the left, middle and right: a 720-pixel
            // screen with 20-pixel padding gives (720 − 60) / 2 = 330 each. Otherwise MATCH_PARENT
            // lets the single button fill the row.
            buttonWidth = (Dimens.screenWidth - 3 * Dimens.padding) / 2;
        } else {
            buttonWidth = LayoutParams.MATCH_PARENT;
        }
        // The left button always exists and is kept in a field. Its width is either the half share
        // or MATCH_PARENT, depending on isAllowed.
        this.leftButton = new TextView(this.context);
        this.leftButton.setText(Strings.current.leftText);
        this.leftButton.setTextSize(22.0F);
        this.leftButton.setTextColor(Color.WHITE);
        this.leftButton.setGravity(Gravity.CENTER);
        this.leftButton.setShadowLayer(1.0F, 0.0F, -2.0F, 1711276032);
        this.leftButton.setOnClickListener(this.leftClickListener);
        this.leftButton.setBackgroundDrawable(buttonBackground);

        RelativeLayout.LayoutParams leftButtonLayoutParams = new RelativeLayout.LayoutParams(buttonWidth, Dimens.buttonHeight);
        leftButtonLayoutParams.addRule(ALIGN_PARENT_LEFT, TRUE);
        leftButtonLayoutParams.addRule(CENTER_VERTICAL, TRUE);
        buttonBar.addView(this.leftButton, leftButtonLayoutParams);
        // The right button exists only when allowed. Its click runs ConfirmClickListener, which
        // tracks the submit and sends the rules id and payload to the presenter.
        if (isAllowed()) {
            TextView rightButton = new TextView(this.context);
            rightButton.setText(Strings.current.rightText);
            rightButton.setTextSize(22.0F);
            rightButton.setTextColor(Color.WHITE);
            rightButton.setGravity(Gravity.CENTER);
            rightButton.setShadowLayer(1.0F, 0.0F, -2.0F, 1711276032);
            rightButton.setOnClickListener(this.rightClickListener);
            rightButton.setBackgroundDrawable(buttonBackground);

            RelativeLayout.LayoutParams rightButtonLayoutParams = new RelativeLayout.LayoutParams(buttonWidth, Dimens.buttonHeight);
            rightButtonLayoutParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
            rightButtonLayoutParams.addRule(CENTER_VERTICAL, TRUE);
            buttonBar.addView(rightButton, rightButtonLayoutParams);
        }
    }

    /**
     * Goes straight to markSuccess, which sets the status and finishes the flow.
     */
    @Override
    public final void onSubmit() {
        markSuccess();
    }
}
