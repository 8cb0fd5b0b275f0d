/*
 * Shows a checkout screen for one purchase: it reads what is being bought from the launching
 * Intent, lets the user pick Alipay or WeChat, and hands a PayInfo to PayRouter. onCreate runs
 * initData, then initViews, then bindListeners, and initViews formats the price that initData
 * chose, so that order matters. The sign extra selects one of two flows: 1 buys an assist feature
 * priced from BaseApplication.priceSet, and 2 buys a game VIP tier picked by index from a
 * serialized list. On a successful result the purchase is written to preferences, the first stored
 * order is marked paid and the screen closes.
 */
package com.valrono.voice.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tracking.sdk.EventTracker;
import com.valrono.voice.BaseActivity;
import com.valrono.voice.BaseApplication;
import com.valrono.voice.account.Account;
import com.valrono.voice.account.VipInfo;
import com.valrono.voice.util.PrefUtil;
import com.valrono.voice.complain.Order;
import com.valrono.voice.pay.PayInfo;
import com.valrono.voice.pay.PayManager;
import com.valrono.voice.pay.PayRouter;
import com.xx.korc.R;

import java.text.DecimalFormat;
import java.util.List;

public class PayActivity extends BaseActivity implements View.OnClickListener {

    private TextView priceText;
    private TextView priceOldText;
    private TextView discountText;
    /**
     * Pattern ##0.00 always keeps two decimals and at least one integer digit, e.g. 12.5 gives
     * "12.50" and 0.5 gives "0.50"; the same text is shown on screen and parsed back into the
     * PayInfo price.
     */
    private DecimalFormat priceFormat;

    private TextView payButton;
    private RadioButton alipayRadio;
    private RadioButton weixinRadio;
    private ImageView backIv;

    private String productName;
    private String vipType;

    private String assistType;

    /**
     * Stays empty until initViews selects a visible channel; if neither isAlipay nor isWX is set
     * it stays empty and both radios are hidden.
     */
    private String payType = "";
    private double price;
    /**
     * Read from the sign extra with default 0; for any value other than 1 or 2 no product fields
     * are loaded and price stays 0.
     */
    private int signType = 0;

    private String game;
    List<VipInfo> vipList;
    private int index;

    private void initData() {
        priceFormat = new DecimalFormat("##0.00");
        signType = getIntent().getIntExtra("sign", 0);
        if (signType == 1) {
            productName = getIntent().getStringExtra("name");
            vipType = getIntent().getStringExtra("key");
            assistType = getIntent().getStringExtra("type");
            // Assist purchases use the app-wide price, not a per-item one.
            price = BaseApplication.priceSet;
        } else if (signType == 2) {
            game = getIntent().getStringExtra("game");
            index = getIntent().getIntExtra("index", 0);
            productName = getIntent().getStringExtra("type_c");
            vipType = getIntent().getStringExtra("type");
            // The list must hold the chosen tier at index, or get(index) throws; the list is kept
            // so updateVipTypes can flag every tier after an svip purchase.
            vipList = (List<VipInfo>) getIntent().getSerializableExtra("viplist");
            price = vipList.get(index).getPrice();
        }
    }

    private void initViews() {
        priceText = (TextView) findViewById(R.id.tv_price);
        priceOldText = (TextView) findViewById(R.id.tv_price_old);
        discountText = (TextView) findViewById(R.id.tv_discount);

        payButton = (TextView) findViewById(R.id.tv_pay_btn);
        alipayRadio = (RadioButton) findViewById(R.id.qq_ck);
        weixinRadio = (RadioButton) findViewById(R.id.wei_ck);
        backIv = (ImageView) findViewById(R.id.pay_back_iv);
        priceOldText.setText("开通" + productName);

        // Alipay is selected first when enabled, but the isWX block after this if/else runs as
        // well, so with both channels enabled WeChat ends up checked and payType ends as weixin.
        if (BaseApplication.isAlipay) {
            alipayRadio.setVisibility(View.VISIBLE);
            alipayRadio.setChecked(true);
            payType = "alipay";
            discountText.setVisibility(View.GONE);
            priceText.setText("" + priceFormat.format(price));
            if (!BaseApplication.isWX) {
                weixinRadio.setVisibility(View.GONE);
            }
        } else {
            alipayRadio.setVisibility(View.GONE);
            if (BaseApplication.isWX) {
                weixinRadio.setVisibility(View.VISIBLE);
                weixinRadio.setChecked(true);
                payType = "weixin";
                discountText.setVisibility(View.GONE);
                priceText.setText("" + priceFormat.format(price));
            }else {
                weixinRadio.setVisibility(View.GONE);
            }
        }
        if (BaseApplication.isWX) {
            weixinRadio.setVisibility(View.VISIBLE);
            weixinRadio.setChecked(true);
            payType = "weixin";
            discountText.setVisibility(View.GONE);
            priceText.setText("" + priceFormat.format(price));
        }
    }

    private void bindListeners() {
        priceText.setOnClickListener(this);
        priceOldText.setOnClickListener(this);
        discountText.setOnClickListener(this);

        payButton.setOnClickListener(this);
        alipayRadio.setOnClickListener(this);
        weixinRadio.setOnClickListener(this);
        backIv.setOnClickListener(this);
    }

    /**
     * Writes key + "_type" = vipBought into this game's preferences for each tier except the one
     * keyed mystery, e.g. keys vip, svip, mystery with true set vip_type and svip_type.
     */
    public void updateVipTypes(List<VipInfo> vipList, boolean vipBought) {
        for (int i = 0; i < vipList.size(); i++) {
            if (!vipList.get(i).getKey().equals("mystery"))
                PrefUtil.putBoolean(PayActivity.this, game, vipList.get(i).getKey() + "_type", vipBought);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_back_iv:
                finish();
                break;
            case R.id.qq_ck:
                payType = "alipay";
                discountText.setVisibility(View.GONE);
                priceText.setText("" + priceFormat.format(price));
                break;
            case R.id.wei_ck:
                payType = "weixin";
                discountText.setVisibility(View.GONE);
                priceText.setText("" + priceFormat.format(price));
                break;
            case R.id.tv_pay_btn:
                final PayInfo info = new PayInfo();
                info.setName(productName);
                // Round-trips through the formatter so the price sent is rounded to two decimals,
                // e.g. 9.999 becomes "10.00" and then 10.0f.
                info.setPrice(Float.valueOf(priceFormat.format(price)));
                info.setVipType(vipType);
                info.setPayType(payType);
                // Records the purchase source before paying: a fixed label for assist purchases,
                // the product name for VIP purchases.
                if (signType==1){
                    EventTracker.onEvent("付费来源","辅助功能");
                }else if (signType==2){
                    EventTracker.onEvent("付费来源",productName);
                }

                PayRouter.pay(PayActivity.this, info, new PayRouter.PayCallback() {
                    @Override
                    public void onPayResult(final String code, String message) {
                        // Takes the first order in the account's stored list; its state is
                        // overwritten and saved on A001, A005 and A006, and left unchanged for any
                        // other code.
                        Order order = Account.getInstance().getOrders().get(0);
                        // A001: paid; A005: order failed; A006: payment timed out
                        if (code.equals("A001")) {
                            EventTracker.onPayEvent(info.getPayType(), info.getOrderNo(), true, info.getVipType(), info.getPrice(), info.getPlatform());
                            if (signType == 1) {
                                EventTracker.onEvent("付费成功","辅助功能");
                                PrefUtil.putConfigBoolean(PayActivity.this, assistType, true);
                                PrefUtil.putConfigBoolean(PayActivity.this, "assist_vip", true);
                            } else if (signType ==2 ) {
                                EventTracker.onEvent("付费成功",productName);
                                // Marks the bought tier and its _type flag under this game's
                                // preferences; an svip purchase also sets the _type flag for every
                                // other listed tier except mystery.
                                PrefUtil.putBoolean(PayActivity.this, game, vipType, true);
                                PrefUtil.putBoolean(PayActivity.this, game, vipType + "_type", true);
                                if (vipType.equals("svip"))
                                updateVipTypes(vipList, true);
                            }
                            order.setState("支付成功");
                            Account.getInstance().saveOrders();
                            // The stored query URL is cleared once the payment reaches a final
                            // state, here and for A005/A006; other codes keep it.
                            PrefUtil.removeConfig(currentActivity,"queryUrl");
                            finish();
                        } else {
                            if (code.equals("A005") || code.equals("A006")) {
                                PrefUtil.removeConfig(currentActivity,"queryUrl");
                                Toast.makeText(currentActivity, message, Toast.LENGTH_SHORT).show();
                                order.setState(code.equals("A005") ? "下单失败" : "支付超时");
                                Account.getInstance().saveOrders();
                            } else {
                                // Any other result code starts the order again with the same
                                // PayInfo instead of closing or marking the order.
                                PayManager.getInstance().startOrder(info);
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initData();
        initViews();
        bindListeners();

    }
}
