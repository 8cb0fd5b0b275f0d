/*
 * Shows a payment sheet where the user picks one of up to three payment channels and one of two
 * offers, then passes the choice to a listener. Callers set the offer texts and which channels are
 * visible before showing it. onCreate inflates the layout, and initView reads those fields once,
 * so later changes do not reach the labels. A click on a row checks the matching radio button, and
 * onCheckedChanged keeps each group exclusive and records the channel. The submit click packs the
 * current channel and offer into a ToPayResultBean.
 */
package com.valrono.voice.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xx.korc.R;

public class ToPayDialog extends Dialog implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
    /**
     * Channel codes are stored in paytype and copied into the result bean; paytype starts at
     * WX_PAY.
     */
    public static final int WX_PAY = 1;
    public static final int QQ_PAY = 2;
    public static final int ALI_PAY = 4;

    RelativeLayout rl_payttype_alipay;
    RelativeLayout rl_payttype_wxpay;
    RelativeLayout rl_payttype_qqpay;
    RelativeLayout svipRy;
    RelativeLayout oneRy;
    RadioButton rb_wx_pay;
    RadioButton rb_qq_pay;
    RadioButton rb_ali_pay;
    RadioButton rdSvipBtn;
    RadioButton rdOneBtn;
    Button btn_topay_submit;
    TextView rb_pay_tv_one;

    /**
     * Selected offer: it becomes 1 after a click on rdSvipBtn and 0 after a click on rdOneBtn.
     * Submit reads it to choose which price and names to send.
     */
    int type = 0;
    private boolean isDisplayWx = false;
    private boolean isDisplayQQ = false;
    private boolean isDisplayJHM = false;
    private boolean isDisplayAli = false;
    private OnToPayResultLisener onToPayResultLisener;
    private int paytype = WX_PAY;
    private String price = "";
    private String commodityName = "";
    private String commodityType = "";
    private String typeName = "";
    private String vipprice = "";
    private String vipName = "";
    private String vipType = "";
    private String vipTypeName = "";

    public ToPayDialog(Context context, String title) {
        super(context, R.style.MyDialog);
    }

    public ToPayDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Resets the submit button's label. The null check covers calls made before initView has found
     * the button.
     */
    private void exitJhmStatus() {
        if (btn_topay_submit != null) {
            btn_topay_submit.setText("去支付");
        }
    }

    /**
     * Looks up every view and sends clicks from the close icon, submit button, channel rows and
     * offer controls to onClick. Checked changes of all five radio buttons go to onCheckedChanged.
     * The labels are built from vipprice, price and vipTypeName as they stand now, so
     * setDialogBaseMsg must be called before the first show to take effect.
     */
    private void initView() {
        findViewById(R.id.iv_dialog_close).setOnClickListener(this);
        btn_topay_submit = (Button) findViewById(R.id.btn_topay_submit);
        rl_payttype_alipay = (RelativeLayout) findViewById(R.id.rl_payttype_alipay);
        rl_payttype_wxpay = (RelativeLayout) findViewById(R.id.rl_payttype_wxpay);
        rl_payttype_qqpay = (RelativeLayout) findViewById(R.id.rl_payttype_qqpay);
        svipRy = (RelativeLayout) findViewById(R.id.svip_ry);
        oneRy = (RelativeLayout) findViewById(R.id.one_ry);
        rb_ali_pay = (RadioButton) findViewById(R.id.rb_ali_pay);
        rb_wx_pay = (RadioButton) findViewById(R.id.rb_wx_pay);
        rb_qq_pay = (RadioButton) findViewById(R.id.rb_qq_pay);
        rdSvipBtn = (RadioButton) findViewById(R.id.pay_rb_svip);
        rdOneBtn = (RadioButton) findViewById(R.id.pay_rb_one);
        rb_pay_tv_one = (TextView)findViewById(R.id.pay_tv_one);
        btn_topay_submit.setOnClickListener(this);
        rl_payttype_alipay.setOnClickListener(this);
        rl_payttype_wxpay.setOnClickListener(this);
        rl_payttype_qqpay.setOnClickListener(this);
        svipRy.setOnClickListener(this);
        oneRy.setOnClickListener(this);
        rdSvipBtn.setOnClickListener(this);
        rdOneBtn.setOnClickListener(this);

        rb_wx_pay.setOnCheckedChangeListener(this);
        rb_qq_pay.setOnCheckedChangeListener(this);
        rb_ali_pay.setOnCheckedChangeListener(this);
        rdSvipBtn.setOnCheckedChangeListener(this);
        rdOneBtn.setOnCheckedChangeListener(this);
        rdSvipBtn.setText("¥"+vipprice);
        rdOneBtn.setText("¥"+price);
        rb_pay_tv_one.setText("解锁"+vipTypeName+"语音包");

    }

    /**
     * Radio buttons are kept exclusive by hand. Checking one channel unchecks the other two, and
     * checking one offer unchecks the other. Each uncheck calls this method again with check
     * false, which every case ignores, so the chain stops there.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean check) {

        switch (compoundButton.getId()) {
            case R.id.rb_wx_pay:
                if (check) {

                    paytype = WX_PAY;
                    rb_qq_pay.setChecked(false);
                    rb_ali_pay.setChecked(false);
                    exitJhmStatus();
                }
                break;
            case R.id.rb_qq_pay:
                if (check) {

                    // For example, a click on the QQ row checks rb_qq_pay. This case then sets
                    // paytype to 2 and clears the other two channel buttons.
                    paytype = QQ_PAY;
                    rb_wx_pay.setChecked(false);
                    rb_ali_pay.setChecked(false);
                    exitJhmStatus();
                }
                break;
            case R.id.rb_ali_pay:
                if (check) {

                    paytype = ALI_PAY;
                    rb_qq_pay.setChecked(false);
                    rb_wx_pay.setChecked(false);
                    exitJhmStatus();
                }
                break;
            case R.id.pay_rb_svip:
                if (check) {
                    rdOneBtn.setChecked(false);
                }
                break;
            case R.id.pay_rb_one:
                if (check) {
                    rdSvipBtn.setChecked(false);
                }
                break;
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_dialog_close:
                if (isShowing()) {
                    dismiss();
                }
                break;
            // Nothing is sent when no listener is set. With type 1 the bean gets vipprice with
            // commodityName, commodityType and typeName. Otherwise it gets price with vipName,
            // vipType and vipTypeName.
            case R.id.btn_topay_submit:
                if (onToPayResultLisener != null) {
                    ToPayResultBean bean = new ToPayResultBean();
                    bean.setPayType(paytype);
                    if (type == 1){
                        bean.setPeice(vipprice);
                        bean.setPayName(commodityName);
                        bean.setVipType(commodityType);
                        bean.setVipName(typeName);
                    }else {
                        bean.setPeice(price);
                        bean.setPayName(vipName);
                        bean.setVipType(vipType);
                        bean.setVipName(vipTypeName);
                    }
                    onToPayResultLisener.toPay(bean);
                }
                break;
            // Row clicks only check the radio button; the onCheckedChanged call that follows sets
            // paytype.
            case R.id.rl_payttype_alipay:
                rb_ali_pay.setChecked(true);
                break;
            case R.id.rl_payttype_wxpay:
                rb_wx_pay.setChecked(true);
                break;
            case R.id.rl_payttype_qqpay:
                rb_qq_pay.setChecked(true);
                break;
            // The offer is recorded here rather than in onCheckedChanged, so only a click changes
            // type.
            case R.id.pay_rb_svip:
                rdSvipBtn.setChecked(true);
                type = 1;
                break;
            case R.id.pay_rb_one:
                rdOneBtn.setChecked(true);
                type = 0;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_topay);
        initView();

    }

    /**
     * Stores the label texts and the values returned on submit. Argument order matters because
     * price and vipprice feed different buttons.
     */
    public void setDialogBaseMsg(String price,String commodityName,String commodityType,String typeName,String vipprice,String vipName,String vipType, String vipTypeName) {
        this.price = price;
        this.commodityName = commodityName;
        this.commodityType = commodityType;
        this.typeName = typeName;
        this.vipprice = vipprice;
        this.vipName = vipName;
        this.vipType = vipType;
        this.vipTypeName = vipTypeName;
    }

    /**
     * Only stores the flags; show applies them as visibility.
     */
    public void setDisplayPayType(boolean isDisplayWx, boolean isDisplayQQ, boolean isDisplayAli) {
        this.isDisplayWx = isDisplayWx;
        this.isDisplayQQ = isDisplayQQ;
        this.isDisplayAli = isDisplayAli;
    }

    public void setOnToPayResultLisener(OnToPayResultLisener onToPayResultLisener) {
        this.onToPayResultLisener = onToPayResultLisener;
    }

    public interface OnToPayResultLisener {
        void toPay(ToPayResultBean payResultBean);
    }

    /**
     * super.show runs onCreate the first time, and onCreate finds the views, so the visibility
     * calls must come after it. Channels whose flag is false are hidden. When WeChat or QQ is
     * shown, one of them is pre-checked, WeChat first; if only Alipay is shown, no channel is
     * pre-checked.
     */
    @Override
    public void show() {
        super.show();
        rl_payttype_wxpay.setVisibility(isDisplayWx ? View.VISIBLE : View.GONE);
        rl_payttype_qqpay.setVisibility(isDisplayQQ ? View.VISIBLE : View.GONE);
        rl_payttype_alipay.setVisibility(isDisplayAli ? View.VISIBLE : View.GONE);
        if (isDisplayWx || isDisplayQQ) {
            btn_topay_submit.setClickable(true);
            if (isDisplayWx) {
                rb_wx_pay.setChecked(true);
            } else {
                rb_qq_pay.setChecked(true);
            }
        }
        // Every show checks rdOneBtn, and through onCheckedChanged this unchecks rdSvipBtn.
        rdOneBtn.setChecked(true);
    }
}
