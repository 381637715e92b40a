/*
 * Stand-in for the bank-card payment SDK's pay screen (billing is not rebuilt). It shows the
 * plug-in's OpenRulesView with the open-rules answer for its order, and answers a submit unpaid
 * unless a test's own call has set paid.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.unionpay.mpay.views.BaseFlowView;
import com.unionpay.mpay.views.OpenRulesView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity implements BaseFlowView.Presenter {

    /** Set only by a test's own call: a submit is then answered paid. */
    public static boolean paid = false;
    /** The last submit, as "rulesId:payload". */
    public static String submitted;

    OpenRulesView view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String order = getIntent().getStringExtra("order");
        view = new OpenRulesView(this);
        view.presenter = this;
        view.flow.flag = "0";
        view.flow.payload = order;
        view.flow.rulesText = "开通后可用银行卡支付订单 " + order;
        setContentView(view);
        try {
            view.handleResponse(new JSONObject().put("open_rules", new JSONArray().put("订单号：" + order)
                    .put("模式：" + getIntent().getStringExtra("mode")).put("支付需验证银行卡预留手机号")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void submit(String rulesId, String payload) {
        submitted = rulesId + ":" + payload;
        if (paid) {
            view.onSubmit();
        } else {
            Toast.makeText(this, "未支付", Toast.LENGTH_SHORT).show();
        }
    }
}
