/*
 * Shows the error details carried by the launching intent and offers to view, copy, save or
 * restart. onCreate pulls the error text from the intent through CrashManager and wires four
 * buttons to onClick, which switches on the view id. Failures while reading the intent or building
 * the screen are only printed, so errorInformation stays empty when extraction fails.
 */
package com.rallano.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.rallano.R;
import com.rallano.manager.CrashManager;
import com.rallano.util.FileUtil;

public class ErrorActivity extends AppCompatActivity implements View.OnClickListener {
    private Button mBtnLog;
    private Button mBtnRestart;
    private Button mBtnSend;
    private Button mbtnSave;
    String path;
    /**
     * Starts as an empty string, so the dialog, the clipboard and the file write still receive
     * text when reading the crash details fails.
     */
    String errorInformation = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from layout or view setup is printed and swallowed, so a failure here
        // leaves the screen without working buttons instead of throwing.
        try {
            setContentView(R.layout.activity_error);
            try {
                errorInformation = CrashManager.getAllErrorDetailFromIntent(this, getIntent());
            } catch (Exception e) {
                e.printStackTrace();
            }
            path = FileUtil.getSDPath();
           initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {

        mBtnLog = (Button) findViewById(R.id.button_log);
        mBtnRestart = (Button) findViewById(R.id.button_restart);
        mBtnSend = (Button) findViewById(R.id.button_send);
        mbtnSave = (Button) findViewById(R.id.button_save);
        mBtnLog.setOnClickListener(this);
        mBtnRestart.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        mbtnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_log:
                // The error text is shown in a cancelable dialog whose neutral button copies it to
                // the clipboard.
                new AlertDialog.Builder(this)
                        .setTitle("错误详情")
                        .setCancelable(true)
                        .setMessage(errorInformation)
                        .setPositiveButton("返回", null)
                        .setNeutralButton("复制", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                copyErrorToClipboard();
                                Toast.makeText(ErrorActivity.this,"已复制到剪切板",Toast.LENGTH_SHORT).show();
                            }
                        }).show();
                break;
            case R.id.button_send:
                Toast.makeText(this,"这个功能还没做",Toast.LENGTH_SHORT).show();
                break;
            case R.id.button_save:
                // The file name is appended to the directory returned by FileUtil.getSDPath,
                // giving for example <sd root>/timelog.txt.
                String filePath=path+"/timelog.txt";
                FileUtil fileUtil=new FileUtil();
                fileUtil.writeTextFile(filePath,errorInformation,false);
                Toast.makeText(this,"保存在根目录timelog",Toast.LENGTH_SHORT).show();
                break;
            case R.id.button_restart:
                Intent intent = new Intent(this, SplashActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the current task
                // before SplashActivity starts, so the app starts again from the splash screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
        }
    }
    private void copyErrorToClipboard() {
        // ClipData and the content ClipboardManager exist from API 11 (HONEYCOMB) on; older
        // devices use the deprecated text ClipboardManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("错误信息",errorInformation);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText(errorInformation);
        }
    }
}
