package com.rallano.qrcode;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.base.AbsBaseActivity;

/**
 * 扫描结果不是支持的链接时的提示页
 */
public class QRcodeFailedActivity extends AbsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_failed);
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("扫描结果");
        findViewById(R.id.title_left_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
