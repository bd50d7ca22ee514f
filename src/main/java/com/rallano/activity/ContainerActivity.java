/*
 * Opens any Fragment by class name inside a bare container activity. launch puts the name into the
 * intent, and onCreate requires it. It then instantiates the fragment by reflection and replaces
 * the R.id.container content with it.
 */
package com.rallano.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.rallano.R;
import com.rallano.base.AbsBaseActivity;

/** 作用：Activity容器，让Activity只作为Fragment的容器来使用，而Fragment来作为实际开发的载体 */
public class ContainerActivity extends AbsBaseActivity {

  // 将要显示的fragment的名称，传参数时传进来的
  public static final String TARGET_FRAGMENT_NAME = "target_fragment_name";
  private String fragmentName;
  private Fragment targetFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_container);
    // Throws RuntimeException when the extra is missing or empty, so the activity must be started
    // through launch or an intent carrying TARGET_FRAGMENT_NAME.
    initDate();
  }

  private void initDate() {
    fragmentName = getIntent().getStringExtra(TARGET_FRAGMENT_NAME);
    if (TextUtils.isEmpty(fragmentName)) {
      throw new RuntimeException("target_fragment_name为空，必须传一个");
    }
    initView();
  }

  private void initView() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    // Fragment.instantiate needs the fully qualified class name of a fragment with a public
    // no-argument constructor, for example SomeFragment.class.getName().
    targetFragment = Fragment.instantiate(this, fragmentName);
    fragmentTransaction.replace(R.id.container, targetFragment).commit();
  }

  public static void launch(Context context, String fragmentName) {
    Intent intent = new Intent(context, ContainerActivity.class);
    intent.putExtra(TARGET_FRAGMENT_NAME, fragmentName);
    context.startActivity(intent);
  }
}
