/*
 * Shows one product's details from the JSON string passed as the "info" extra: name, price, image
 * and description. The back button closes the screen, and the phone button opens the dialer with
 * the product's "markettel" number.
 */
package com.sf.myhome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sf.myhome.activity.BaseActivity;
import com.sf.myhome.util.ImageLoader3;

import unnamed.JsonObject;
import unnamed.JsonUtil;

public class SuperMarketDetailActivity extends BaseActivity {
    JsonObject product;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_market_detail);
        // "info" must hold a JSON object string; the list screen puts the tapped product's
        // toString() there.
        product = JsonUtil.parseObject(getIntent().getStringExtra("info"));

        ((TextView)findViewById(R.id.title)).setText(product.getString("marketname"));
        ((TextView)findViewById(R.id.price)).setText("￥" + product.getString("marketprice"));
        ImageLoader3.display(R.drawable.default_design, ((ImageView)findViewById(R.id.icon)), product.getString("marketurl"));
        ((TextView)findViewById(R.id.detail)).setText("内容"+product.getString("marketdec"));

        ((TextView) findViewById(R.id.tv_title)).setText("商品详情");
        findViewById(R.id.ibBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.tel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only fills the dialer with the number; the user still has to place
                // the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+product.getString("markettel")));
                startActivity(intent);
            }
        });
    }
}
