/*
 * Robolectric tests of the open-rules step. Each test starts the pay activity as the game does,
 * through startPayByJAR with an order id, and takes the OpenRulesView as the first child of the
 * content frame. The helpers read fixed child positions in contentLayout and bottomBar, so a
 * change in the view's layout order must be mirrored here. PayActivity.paid is static, so After
 * resets it.
 */
package com.unionpay.mpay.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unionpay.UPPayAssistEx;
import com.unionpay.mpay.languages.Strings;
import com.unionpay.uppay.PayActivity;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenRulesViewTest {

    private PayActivity pay;
    private OpenRulesView view;

    @Before
    public void startPay() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UPPayAssistEx.startPayByJAR(game, PayActivity.class, null, null, "s1-user1-30-1", "00");
        // The pay activity is built from the intent that the game activity started, so the extras
        // set by startPayByJAR reach it.
        pay = Robolectric.buildActivity(PayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        view = (OpenRulesView) ((ViewGroup) pay.findViewById(android.R.id.content)).getChildAt(0);
    }

    @After
    public void unpaid() {
        PayActivity.paid = false;
    }

    private ViewGroup infoRules() {
        return (ViewGroup) ((ViewGroup) view.contentLayout.getChildAt(0)).getChildAt(2);
    }

    private ViewGroup extraRules() {
        return (ViewGroup) view.contentLayout.getChildAt(1);
    }

    private ViewGroup buttons() {
        // Child 2 of the bar holds the buttons: 0 backs out and 1 confirms, as the tests below
        // click them.
        return (ViewGroup) view.bottomBar.getChildAt(2);
    }

    private static String text(ViewGroup group, int index) {
        return ((TextView) group.getChildAt(index)).getText().toString();
    }

    private void answer(String flag, String answer) throws Exception {
        view.flow.flag = flag;
        view.handleResponse(new JSONObject(answer));
    }

    @Test
    public void theRulesShowInTwoBlocksAndATapTogglesTheExtraOnes() {
        // With only the order id, the first info row shows the order number; there are two info
        // rows and one extra rule, hidden at first.
        assertEquals(2, infoRules().getChildCount());
        assertEquals("订单号：s1-user1-30-1", text(infoRules(), 0));
        assertEquals(1, extraRules().getChildCount());
        assertEquals(View.GONE, extraRules().getVisibility());
        assertEquals(View.VISIBLE, view.bottomBar.getChildAt(1).getVisibility());
        assertEquals(2, buttons().getChildCount());

        // Each tap on the content flips the extra block.
        view.contentLayout.performClick();
        assertEquals(View.VISIBLE, extraRules().getVisibility());
        view.contentLayout.performClick();
        assertEquals(View.GONE, extraRules().getVisibility());
    }

    @Test
    public void oneRuleANotAllowedFlagAndAnAnswerWithoutRules() throws Exception {
        answer("0", "{\"open_rules\":[\"only\"]}");
        assertEquals(1, infoRules().getChildCount());
        assertEquals(0, extraRules().getChildCount());

        // Flag 1 with three rules shows the extra rules at once, makes bar child 1 INVISIBLE while
        // keeping its space, and leaves one full-width button; a tap then leaves the rules shown.
        answer("1", "{\"open_rules\":[\"a\",\"b\",\"c\"]}");
        assertEquals(View.VISIBLE, extraRules().getVisibility());
        assertEquals(View.INVISIBLE, view.bottomBar.getChildAt(1).getVisibility());
        assertEquals(1, buttons().getChildCount());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, buttons().getChildAt(0).getLayoutParams().width);
        view.contentLayout.performClick();
        assertEquals(View.VISIBLE, extraRules().getVisibility());

        // An answer without open_rules replaces the content with the error for code 2 and empties
        // the bar.
        answer("0", "{}");
        assertEquals(String.format(Strings.current.errorText, 2), text(view.contentLayout, 0));
        assertEquals(0, view.bottomBar.getChildCount());
    }

    @Test
    public void confirmSubmitsTheRulesAndOnlyAPaidAnswerEndsTheFlowInSuccess() {
        // A new card's confirm records 0 and the order id in PayActivity.submitted; unpaid, it
        // shows a toast and the activity keeps running.
        buttons().getChildAt(1).performClick();
        assertEquals("0:s1-user1-30-1", PayActivity.submitted);
        assertEquals("未支付", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());

        PayActivity.paid = true;
        buttons().getChildAt(1).performClick();
        assertEquals("success", view.flow.result.status);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void aPayWithASavedCardSubmitsTheChosenCard() {
        // A non-empty list makes isCardPay false, so the submission starts with 1 and carries the
        // card number, the first item of the chosen entry.
        view.flow.list = Collections.singletonList(new JSONArray().put("6222020200112233"));
        buttons().getChildAt(1).performClick();
        assertEquals("1:\"card\":\"6222020200112233\"", PayActivity.submitted);
    }

    @Test
    public void theLeftButtonBacksOutOfTheFlow() {
        buttons().getChildAt(0).performClick();
        assertTrue(pay.isFinishing());
        assertNull(view.flow.result.status);
    }
}
