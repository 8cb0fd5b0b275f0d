/*
 * Submits a complaint about one stored order and records locally that it was filed. onCreate reads
 * two intent extras: the complaint type, 1 by default with 2 relabelling the screen as a refund
 * request, and the order's index into Account's order list. The submit button trims and validates
 * contact and content into fields, then calls submitComplain. submitComplain re-checks the order's
 * complaint flags and sends one GET with the order reference. On success it sets the matching flag
 * and calls Account's saveOrders.
 */
package com.valrono.voice.complain;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.core.net.HttpHelper;
import com.valrono.voice.BaseActivity;
import com.valrono.voice.account.Account;
import com.valrono.voice.util.AppUtils;
import com.xx.korc.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ComplainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds 1 or 2 as passed by SelectComplainActivity. It is sent as the type parameter and
     * decides which Order flag is set on success.
     */
    private int complainType;
    private Order order;
    private EditText contactInput;
    private EditText contentInput;
    /**
     * Filled by onClick just before submitComplain runs; submitComplain reads these fields rather
     * than the inputs.
     */
    private String contact;
    private String content;

    public void submitComplain() {
        // Either flag blocks a new complaint, so an order gets at most one complaint of either
        // kind. The screen closes instead of keeping the form.
        if(order.isComplainNotOpen() || order.isComplainRefund()) {
            Toast.makeText(this,"此订单投诉申请已经提交过，请勿重复提交！",Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "正在提交中...");
        String tell;
        try {
            tell = URLEncoder.encode(contact, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            tell = contact;
        }
        // orderno is the order's vipType string followed directly by its order number with no
        // separator, e.g. vipType A and number 123 give A123.
        final String url = "http://api.complain.example/cgi/api.ashx/DB_user_addcomplain?projectCode=yyzs&" +
                "userid=" + AppUtils.getDeviceId(this) + "&type=" + complainType + "&tell=" + tell + "&description=" +
                AppUtils.urlEncode(content) + "&orderno=" + order.getVipType() + order.getOrderNo() + "&info=" + AppUtils.urlEncode(Build.BRAND + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE);
        HttpHelper.get(url, new HttpHelper.Callback<String>() {
            @Override
            public void onSucceed(String response) {
                handleResult(response);
            }

            public void handleResult(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(ComplainActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
                        // Any type other than 1 sets the refund flag.
                        if (complainType == 1) {
                            order.setComplainNotOpen(true);
                        } else {
                            order.setComplainRefund(true);
                        }
                        // The flags change only after the request succeeds and before saveOrders
                        // runs, so a failed request leaves the order open for another try.
                        Account.getInstance().saveOrders();
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(ComplainActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_lin:
                finish();
                break;
            case R.id.submit_btn:
                contact = contactInput.getText().toString().trim();
                content = contentInput.getText().toString().trim();
                if(AppUtils.isEmpty(contact)) {
                    Toast.makeText(this, "联系方式不能为空！", Toast.LENGTH_SHORT).show();
                } else if(AppUtils.isEmpty(content)) {
                    Toast.makeText(this, "问题描述不能为空！", Toast.LENGTH_SHORT).show();
                } else if(contact.length() != 11) {
                    Toast.makeText(this, "请输入正确的手机号码！", Toast.LENGTH_SHORT).show();
                } else {
                    submitComplain();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        findViewById(R.id.back_lin).setOnClickListener(this);
        ((TextView) findViewById(R.id.name_tv)).setText("投诉反馈");
        complainType = getIntent().getIntExtra("type", 1);
        // The position defaults to 0 when the extra is absent and must index an existing order in
        // Account's list.
        order = Account.getInstance().getOrders().get(getIntent().getIntExtra("position", 0));
        if (complainType == 2) {
            ((TextView) findViewById(R.id.type_tv)).setText("申请退款");
        }
        contactInput = (EditText) findViewById(R.id.contact_et);
        contentInput = (EditText) findViewById(R.id.cont_et);
        findViewById(R.id.submit_btn).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
