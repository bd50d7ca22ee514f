/*
 * Lists the device's local contacts in a RecyclerView and keeps each row in step with contact
 * events. loadData shows a progress dialog and asks ContactManager for the contacts with two
 * callbacks. The first gives a local check result, where false sends the user to
 * PermissionDeniedActivity for READ_CONTACTS. The second gives the contact list, which fills the
 * adapter or reveals the empty view. Both callbacks are re-posted to the main looper before they
 * touch views, and EventBus events about accepted or rejected requests and changed contacts
 * forward the roster to the adapter once it exists.
 */
package com.rallano.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rallano.R;
import com.rallano.adapter.LocalEbNewContactAdapter;
import com.rallano.base.AbsBaseActivity;
import com.rallano.bean.LocalContact;
import com.rallano.bean.Roster;
import com.rallano.event.AgreeOrRejectCallbackEvent;
import com.rallano.event.ContactChangeEvent;
import com.rallano.manager.ContactManager;
import com.rallano.otherutils.ProgressDlgUtil;
import com.rallano.otherutils.callback.SafeActivityConsumer;
import com.rallano.util.EbNewUtils;
import com.rallano.view.TitleView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class EbNewContactsActivity extends AbsBaseActivity {
  private RecyclerView contacts_rv;
  private LinearLayout noDataView;
  private LocalEbNewContactAdapter adapter;
  /**
   * Bound to the main looper so that callbacks from any thread can be posted here for UI work.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper());

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ebnew_contacts);
    // Registered before loading starts; events that arrive before the adapter exists only close
    // the progress dialog.
    EventBus.getDefault().register(this);
    initView();
    loadData();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  private void loadData() {
    ProgressDlgUtil.showProgressDlg("请稍后", this, false);
    ContactManager.getInstance().getLocalContacts(this, new LocalCheckConsumer(this),new RemoteCheckConsumer(this));
  }

  private void initView() {
    TitleView titleView = (TitleView) findViewById(R.id.titleView);
    noDataView = (LinearLayout) findViewById(R.id.no_data_view);
    Button back2AddContact = (Button) findViewById(R.id.back_to_add_contact);
    contacts_rv = (RecyclerView) findViewById(R.id.contacts_rv);
    contacts_rv.setLayoutManager(new LinearLayoutManager(EbNewContactsActivity.this, LinearLayoutManager.VERTICAL, false));
    titleView.setTitle(getResources().getString(R.string.contacts_contract));
    titleView.setLeftButton(new TitleView.OnLeftButtonClickListener() {
      @Override
      public void onClick(View button) {
        finish();
      }
    });
    back2AddContact.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  public static void launch(Context context) {
    Intent intent = new Intent(context, EbNewContactsActivity.class);
    context.startActivity(intent);
  }
  private void onLocalCheckDone(final Boolean result) {
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        // A true result does nothing here; the dialog stays up until the contact list arrives.
        if (!result) {
          ProgressDlgUtil.stopProgressDlg();
          PermissionDeniedActivity.launch(EbNewContactsActivity.this, Manifest.permission.READ_CONTACTS);
          finish();
        }
      }
    });
  }

  private void onRemoteCheckDone(final List<LocalContact> localContacts) {
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        ProgressDlgUtil.stopProgressDlg();
        // Only a non-empty list creates a new adapter; an empty result shows noDataView and leaves
        // any previous adapter in place.
        if (EbNewUtils.isEmpty(localContacts)) {
          noDataView.setVisibility(View.VISIBLE);
        } else {
          noDataView.setVisibility(View.GONE);
          adapter = new LocalEbNewContactAdapter(EbNewContactsActivity.this, localContacts);
          contacts_rv.setAdapter(adapter);
          adapter.notifyDataSetChanged();
        }
      }
    });
  }

  /**
   * Called on the main thread by EventBus; the dialog is closed even when no list has loaded yet.
   */
  public void onEventMainThread(AgreeOrRejectCallbackEvent event) {
    ProgressDlgUtil.stopProgressDlg();
    if (adapter != null) {
      adapter.onLocalContactChange(event.getRoster());
    }
  }

  public void onEventMainThread(ContactChangeEvent event) {
    ProgressDlgUtil.stopProgressDlg();
    Roster roster = event.getRoster();
    // Unlike the handler above, this one filters out a null roster.
    if (roster != null && adapter != null) {
      adapter.onLocalContactChange(roster);
    }
  }

  /**
   * A static nested class, so it holds no implicit reference to the activity; SafeActivityConsumer
   * hands over the target, which is cast back to this activity.
   */
  private static class RemoteCheckConsumer extends SafeActivityConsumer<List<LocalContact>> {
    public RemoteCheckConsumer(Activity activity) {
      super(activity);
    }

    @Override
    protected void onAccept(Activity target, List<LocalContact> localContacts) {
      EbNewContactsActivity ebNewContactsActivity = (EbNewContactsActivity) target;
      ebNewContactsActivity.onRemoteCheckDone(localContacts);
    }
  }

  /**
   * Follows the same pattern as RemoteCheckConsumer, for the Boolean result of the local check.
   */
  private static class LocalCheckConsumer extends SafeActivityConsumer<Boolean> {
    public LocalCheckConsumer(Activity activity) {
      super(activity);
    }

    @Override
    protected void onAccept(Activity target, Boolean result) {
      EbNewContactsActivity ebNewContactsActivity = (EbNewContactsActivity) target;
      ebNewContactsActivity.onLocalCheckDone(result);
    }
  }
}
