/*
 * Base of every payment step screen: the constructor lays a content column above a bottom bar with
 * resetViews, then asks the subclass for its centre widget. showStep always fills the content and
 * fills the bar only in layout type 2, while handleResponse and onSubmit take the server's JSON
 * answer and the user's confirm. One payment's state lives in the public Flow.
 */
package com.unionpay.mpay.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mpay.languages.Strings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * A step of the payment flow: content above a bottom bar, with a centre widget while the step
 * waits for the server's answer.
 */
public abstract class BaseFlowView extends RelativeLayout {

    /** The state of one payment, shared by the views that show it. */
    public static final class Flow {
        public String flag;
        /**
         * Final, so every holder of this Flow sees one Result; finishFlow leaves status here.
         */
        public final Result result = new Result();
        public JSONArray openRules;
        public String rulesText;
        /** The card pay's payload. */
        public String payload;
        /** The saved cards, each a JSONArray whose first item is the card number, and the chosen one. */
        public List<JSONArray> list;
        /**
         * Position in list of the chosen card; it means something only when isCardPay is false.
         */
        public int index;
    }

    public static final class Result {
        public String status;
    }

    public interface Presenter {
        void submit(String rulesId, String payload);
    }

    public static class Tracker {
        public void track(String event) {
            Log.i("mpay", "track " + event);
        }
    }

    /** Loads the plug-in's art by number: drawable resource mpay_<number>. */
    public static class DrawableLoader {
        private final Context context;

        DrawableLoader(Context context) {
            this.context = context;
        }

        /**
         * The name is resolved at run time: getDrawable(12) looks up mpay_12, and a name without a
         * resource gives id 0, for which getDrawable throws Resources.NotFoundException.
         */
        public Drawable getDrawable(int id) {
            return context.getResources().getDrawable(
                    context.getResources().getIdentifier("mpay_" + id, "drawable", context.getPackageName()));
        }
    }

    protected final Context context;
    protected final RelativeLayout root = this;
    protected final LinearLayout contentLayout;
    protected final RelativeLayout bottomBar;
    public Flow flow = new Flow();
    public Presenter presenter;
    protected Tracker tracker = new Tracker();
    protected final DrawableLoader drawableLoader;
    /** 1: content only; 2: content above a bottom bar. */
    private int layoutType = 1;

    /**
     * Order matters: bottomBar needs its id before resetViews, whose ABOVE rule refers to it, and
     * the centre widget comes last so it draws over both containers. addCenterWidget runs inside
     * this constructor, before any subclass field initializer.
     */
    protected BaseFlowView(Context context) {
        super(context);
        this.context = context;
        this.drawableLoader = new DrawableLoader(context);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        bottomBar = new RelativeLayout(context);
        bottomBar.setId(View.generateViewId());
        resetViews();
        addCenterWidget();
    }

    protected final void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    /** Empties the screen of the last step's views and of the centre widget. */
    protected final void resetViews() {
        // This also drops the centre widget, which this method never adds back; both containers
        // are emptied, so the next step starts clean.
        removeAllViews();
        contentLayout.removeAllViews();
        bottomBar.removeAllViews();
        LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottomBar, bottomParams);
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The content takes the height above the bar, so an empty bar of no height lets it reach
        // the bottom.
        contentParams.addRule(ABOVE, bottomBar.getId());
        addView(contentLayout, contentParams);
    }

    protected final void showStep(int stepId) {
        buildContent(stepId);
        if (layoutType == 2) {
            buildBottomBar();
        }
    }

    /**
     * Appends to contentLayout, so callers clear it first when the error must stand alone; code 2
     * replaces %d in errorText.
     */
    protected final void showError(int code) {
        TextView errorView = new TextView(context);
        errorView.setText(String.format(Strings.current.errorText, code));
        errorView.setGravity(Gravity.CENTER);
        contentLayout.addView(errorView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Ends the flow; its result stays in flow.result. */
    protected final void finishFlow() {
        ((Activity) context).finish();
    }

    /** A new card's pay, rather than a pay with a saved card from flow.list. */
    final boolean isCardPay() {
        // A null list and an empty list both mean a pay with a new card.
        return flow.list == null || flow.list.isEmpty();
    }

    protected abstract void addCenterWidget();

    protected abstract void buildContent(int stepId);

    protected abstract void buildBottomBar();

    public abstract void handleResponse(JSONObject response);

    public abstract void onSubmit();
}
