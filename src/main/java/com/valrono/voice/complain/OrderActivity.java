/*
 * Lists the orders held by Account in a vertical RecyclerView and routes taps onward. Tapping a
 * row opens OrderDetailsActivity with that row's index as the position extra, and the later
 * screens use it to look up the order in Account's list. The agree text opens AgreeFeedActivity
 * for feedback that is not tied to an order.
 */
package com.valrono.voice.complain;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrono.voice.BaseActivity;
import com.valrono.voice.account.Account;
import com.xx.korc.R;

public class OrderActivity extends BaseActivity implements View.OnClickListener, OrderAdapter.OnItemClickListener {
    private RecyclerView orderList;
    private OrderAdapter adapter;
    private TextView agreeButton;

    @Override
    public void onItemClick(int position) {
        // Only the index is passed, so Account's list must keep the same order between screens for
        // the position to keep pointing at this order.
        startActivity(new Intent(this, OrderDetailsActivity.class).
                putExtra("position", position));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_lin:
                finish();
                break;
            case R.id.agree_tv:
                startActivity(new Intent(this, AgreeFeedActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        findViewById(R.id.back_lin).setOnClickListener(this);
        ((TextView) findViewById(R.id.name_tv)).setText("订单列表");
        agreeButton = (TextView) findViewById(R.id.agree_tv);
        orderList = (RecyclerView) findViewById(R.id.order_rv);
        // The adapter keeps a reference to the list returned by Account and reads rows from it as
        // they bind.
        adapter = new OrderAdapter(this, Account.getInstance().getOrders());
        adapter.setOnItemClickListener(this);
        orderList.setLayoutManager(new LinearLayoutManager(this));
        orderList.setAdapter(adapter);
        agreeButton.setOnClickListener(this);
    }
}
