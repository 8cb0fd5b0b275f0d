/*
 * Collects free-form feedback and a contact value, then sends them to the complaint endpoint as a
 * type 3 entry with no order number. onCreate wires the back icon and the send text to onClick,
 * and send runs submitFeedback. submitFeedback checks both fields and only then calls
 * sendFeedback. sendFeedback shows a progress dialog, issues one GET through HttpHelper, and on
 * either callback moves to the UI thread to dismiss it. Success also closes the screen, while
 * failure leaves the input in place for another try.
 */
package com.valrono.voice.complain;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.core.net.HttpHelper;
import com.valrono.voice.BaseActivity;
import com.valrono.voice.util.AppUtils;
import com.valrono.voice.util.StringChecker;
import com.xx.korc.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AgreeFeedActivity extends BaseActivity implements View.OnClickListener {
    ImageView backView;
    TextView sendView;
    EditText contentInput;
    EditText phoneInput;

    /**
     * Both fields are trimmed first, so input made only of spaces counts as empty. Content is
     * checked before phone, so at most one toast shows per tap and nothing is sent unless both are
     * present.
     */
    private void submitFeedback() {
        String content = contentInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        if(StringChecker.isEmpty(content)) {
            Toast.makeText(this, "请输入您的宝贵意见", Toast.LENGTH_SHORT).show();
            return;
        }
        if(StringChecker.isEmpty(phone)) {
            Toast.makeText(this, "请输入联系方式", Toast.LENGTH_SHORT).show();
            return;
        } else {
            sendFeedback(phone, content);
        }
    }

    /**
     * The contact is URL-encoded here with URLEncoder, and the description and device info go
     * through AppUtils.urlEncode. Every parameter is then concatenated into the query string by
     * hand.
     */
    public void sendFeedback(String contact, String content) {
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "正在提交中...");
        String tell;
        try {
            tell = URLEncoder.encode(contact, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            tell = contact;
        }
        // type=3 with an empty orderno separates these submissions from ComplainActivity's, which
        // send type 1 or 2 with an order reference. info is brand, model and Android release
        // joined by slashes before encoding.
        final String url = "http://api.complain.example/cgi/api.ashx/DB_user_addcomplain?projectCode=yyzs&" +
                "userid=" + AppUtils.getDeviceId(this) + "&type=3&tell=" + tell + "&description=" +
                AppUtils.urlEncode(content) + "&orderno=&info=" + AppUtils.urlEncode(Build.BRAND + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE);
        HttpHelper.get(url, new HttpHelper.Callback<String>() {
            @Override
            public void onSucceed(String response) {
                handleResult(response);
            }

            // The response body is not inspected, so any onSucceed counts as a successful
            // submission. runOnUiThread runs the dialog and toast work on the main thread
            // whichever thread HttpHelper calls back on.
            public void handleResult(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(AgreeFeedActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
                        // Finishing returns to the screen that started this one. On failure the
                        // activity stays open, so the typed text is kept.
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
                        Toast.makeText(AgreeFeedActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
            case R.id.agree_feed_tv_send:
                submitFeedback();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agree_feed);

        backView = (ImageView) findViewById(R.id.iv_title_back);
        sendView = (TextView) findViewById(R.id.agree_feed_tv_send);
        contentInput = (EditText) findViewById(R.id.agree_feed_et_content);
        phoneInput = (EditText) findViewById(R.id.agree_feed_et_phone);

        backView.setOnClickListener(this);
        sendView.setOnClickListener(this);
    }
}
