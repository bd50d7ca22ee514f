/*
 * Abstract activity whose first back press only shows a toast; a second press within 2000 ms runs
 * the subclass hook CustomizeOnBackPressed, then the normal back handling.
 */
package com.rallano;

import com.rallano.base.AbsBaseActivity;
import com.rallano.otherutils.T;

public abstract class RootActivity extends AbsBaseActivity {

    private long backTime = 0;

    @Override
    public void onBackPressed() {

        long time = System.currentTimeMillis();
        // Example: a first press at 10000 ms with backTime 0 gives 10000 > 2000, so it toasts and
        // stores 10000; a press at 11500 gives 1500, which exits.
        if (time - backTime > 2000) {
            T.showShort(this,"再按一次，退出商麦");
            backTime = time;
        } else {
            CustomizeOnBackPressed();
            super.onBackPressed();
        }
    }

    public abstract void CustomizeOnBackPressed();


}
