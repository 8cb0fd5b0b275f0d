/*
 * Shows one order's details, looked up by the position extra in Account's list, and leads to
 * filing a complaint about it. The complaint row opens SelectComplainActivity with the same
 * position unless the order already has either complaint flag set. A long press on the order
 * number copies it to the clipboard.
 */
package com.valrono.voice.complain;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valrono.voice.BaseActivity;
import com.valrono.voice.account.Account;
import com.xx.korc.R;

public class OrderDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        findViewById(R.id.back_lin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Defaults to 0 when the extra is missing; the value must be a valid index into the order
		// list.
		final int position = getIntent().getIntExtra("position", 0);
        final Order order = Account.getInstance().getOrders().get(position);
        ((TextView) findViewById(R.id.name_tv)).setText("订单详情");
        findViewById(R.id.complain_rel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flags are read from the order object at click time, so any change made to
                // that same object since the screen opened is seen here.
                if(order.isComplainNotOpen() || order.isComplainRefund()) {
                    Toast.makeText(OrderDetailsActivity.this,"此订单投诉申请已经提交过，请勿重复提交！",Toast.LENGTH_LONG).show();
                } else {
                    startActivity(new Intent(OrderDetailsActivity.this, SelectComplainActivity.class).
                            putExtra("position", position));
                }

            }
        });
		((TextView) findViewById(R.id.order_name_tv)).setText(order.getName());
		((TextView) findViewById(R.id.money_tv)).setText(order.getMoney() + "元");
		((TextView) findViewById(R.id.paytype_tv)).setText(order.getPayType());
		((TextView) findViewById(R.id.state_tv)).setText(order.getState());
		((TextView) findViewById(R.id.time_tv)).setText(order.getTime());
		final TextView orderView = (TextView) findViewById(R.id.order_tv);
		orderView.setText(order.getOrderNo());
		// The clipboard service is fetched once during onCreate and captured by the long-press
		// listener below.
		final ClipboardManager clipboard = (ClipboardManager) getSystemService(OrderDetailsActivity.CLIPBOARD_SERVICE);
		orderView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				Toast.makeText(OrderDetailsActivity.this, "订单号已复制！", Toast.LENGTH_SHORT).show();
				clipboard.setPrimaryClip(ClipData.newPlainText("orderno", order.getOrderNo()));
				// Returning true consumes the long press, so no click handling follows it on this
				// view.
				return true;
			}
		});
	}
}
