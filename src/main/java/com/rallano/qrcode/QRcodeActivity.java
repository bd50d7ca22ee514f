package com.rallano.qrcode;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.base.AbsBaseActivity;
import com.rallano.util.permission.PermissionHandler;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

/**
 * 扫一扫：扫描二维码，结果以 RESULT_OK 返回（result_type / result_string）
 */
public class QRcodeActivity extends AbsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        TextView title_text = (TextView) findViewById(R.id.title_text);
        title_text.setText("扫一扫");
        findViewById(R.id.title_left_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        requestPermission(new String[]{Manifest.permission.CAMERA}, new PermissionHandler() {
            @Override
            public void onGranted() {
                initCapture();
            }
        });
    }

    private void initCapture() {
        // After a recreation the fragment manager has already restored the capture fragment.
        CaptureFragment captureFragment = (CaptureFragment) getSupportFragmentManager().findFragmentById(R.id.qrcode_container);
        if (captureFragment == null) {
            captureFragment = new CaptureFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.qrcode_container, captureFragment).commit();
        }
        captureFragment.setAnalyzeCallback(analyzeCallback);
    }

    /**
     * 二维码解析回调
     */
    private CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            Bundle bundle = new Bundle();
            bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS);
            bundle.putString(CodeUtils.RESULT_STRING, result);
            returnResult(bundle);
        }

        @Override
        public void onAnalyzeFailed() {
            Bundle bundle = new Bundle();
            bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_FAILED);
            bundle.putString(CodeUtils.RESULT_STRING, "");
            returnResult(bundle);
        }
    };

    private void returnResult(Bundle bundle) {
        Intent resultIntent = new Intent();
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
