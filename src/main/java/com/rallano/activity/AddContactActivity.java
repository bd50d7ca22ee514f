/*
 * Shows two ways to add a contact and sends each tap to another screen. Views are looked up first,
 * then the listeners are attached: the title's left button closes the screen, the phone lookup
 * entry opens ExactLookupContactActivity, and the address-book entry asks for the contacts
 * permission, whose result opens either EbNewContactsActivity or PermissionDeniedActivity.
 */
package com.rallano.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallano.R;
import com.rallano.base.AbsBaseActivity;
import com.rallano.util.permission.PermissionHandler;
import com.rallano.view.TitleView;

public class AddContactActivity extends AbsBaseActivity {
    
    private final String TAG = AddContactActivity.class.getSimpleName();
    private TitleView titleView;
    private TextView search_phone_tv;//查找手机好友
    private TextView add_user_contact_tv;//查找通讯录好友
    
    private static final int REQUEST_PERMISSION_CAMERA_CODE = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_contact_activity);
        // initViews must run before initListeners, because the listeners are attached to the
        // fields it fills; in the other order those fields would still be null.
        initViews();
        initListeners();
    }
    
    private void initViews() {
        titleView = (TitleView) findViewById(R.id.titleView);
        search_phone_tv = (TextView) findViewById(R.id.search_phone_tv);
        add_user_contact_tv = (TextView) findViewById(R.id.add_user_contact_tv);
    }
    
    private void initListeners() {
        titleView.setLeftButton(new TitleView.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });
        //搜索电话号码
        search_phone_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExactLookupContactActivity.launch(AddContactActivity.this);
            }
        });
        //可能认识的人
        add_user_contact_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
    
                // The base class's requestPermission reports its result through the handler, so
                // which screen opens next is decided only in onGranted or onDenied.
                requestPermission(new String[]{Manifest.permission.READ_CONTACTS}, new PermissionHandler(){
                    @Override
                    public void onGranted() {
                        EbNewContactsActivity.launch(AddContactActivity.this);
                    }
        
                    @Override
                    public void onDenied() {

                        // Passes the name of the refused permission to the denial screen, so that
                        // screen knows which permission was turned down.
                        PermissionDeniedActivity.launch(AddContactActivity.this, Manifest.permission.READ_CONTACTS);
                    }
                });
                    
            }
        });
    }
    
    /**
     * Builds an explicit intent with no extras, so the caller only has to supply a Context.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, AddContactActivity.class);
        context.startActivity(intent);
    }
    

}
