/*
 * Root activity that exits only on a second back press within two seconds, calling the subclass
 * hook just before the default back handling.
 */
package com.rallano.base;

import com.rallano.otherutils.T;

/**
 * 两次返回键才退出的Root Activity
 */

public abstract class AbsRootActivity extends AbsBaseActivity {

    private long backTime = 0;
    private final int SPACING = 2000;

    @Override
    public void onBackPressed() {
        long time = System.currentTimeMillis();
        // backTime starts at 0, so the first press always shows the toast; for example, presses at
        // 10000 ms then 11500 ms exit, while 10000 ms then 12500 ms shows the toast again.
        if ((time - backTime) > SPACING) {
            T.showShort(this, "再按一次，退出采招宝");
            backTime = time;
        } else {
            customizeOnBackPressed();
            // 退出程序、即挂起当前Activity
            super.onBackPressed();
        }
    }

    /**
     * Runs just before super.onBackPressed on the confirming second press.
     */
    public abstract void customizeOnBackPressed();
}
