// Stand-in for lib_zxing (not on Maven Central): the capture view. It decodes each camera frame
// with zxing core and reports the text, or a failure when the frame holds no readable code.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.uuzuche.lib_zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;

public class CaptureFragment extends Fragment implements CameraManager.PreviewCallback {

    private CodeUtils.AnalyzeCallback analyzeCallback;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout preview = new FrameLayout(getActivity());
        preview.setBackgroundColor(Color.BLACK);
        TextView hint = new TextView(getActivity());
        hint.setText("将二维码放入框内，即可自动扫描");
        hint.setTextColor(Color.WHITE);
        preview.addView(hint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        CameraManager.startPreview(this);
    }

    @Override
    public void onPause() {
        CameraManager.stopPreview();
        super.onPause();
    }

    @Override
    public void onPreviewFrame(Bitmap frame) {
        if (analyzeCallback == null) {
            return;
        }
        // One frame gives one result; the screen is done scanning after it.
        CameraManager.stopPreview();
        String result = decode(frame);
        if (result != null) {
            analyzeCallback.onAnalyzeSuccess(frame, result);
        } else {
            analyzeCallback.onAnalyzeFailed();
        }
    }

    /** The text of the code in the frame, or null when none can be read. */
    private static String decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new MultiFormatReader().decode(bitmap, hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
