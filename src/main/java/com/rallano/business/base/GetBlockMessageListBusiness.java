/*
 * On success it replaces every stored DND row with the fetched list and then calls
 * SendRequsetUtils.offlineMessageCountXI. On failure it passes the code and message to L. The
 * follow-up call runs even when the database work throws, because handleDB catches the
 * DbException.
 */
package com.rallano.business.base;

import com.rallano.bean.DND;
import com.rallano.business.BaseBusiness;
import com.rallano.otherutils.CommonDBUtils;
import com.rallano.otherutils.L;
import com.rallano.otherutils.SendRequsetUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class GetBlockMessageListBusiness implements BaseBusiness {
    private boolean isSuccess;
    private List<DND> dnds;
    private int errorCode;
    private String errorMessage;

    public GetBlockMessageListBusiness(boolean isSuccess, List<DND> dnds, int errorCode, String errorMessage) {
        this.isSuccess = isSuccess;
        this.dnds = dnds;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void businessHandle() {
        if (isSuccess) {
            //处理DB
            handleDB();
            //发送请求
            sendRequest();
        } else {
            L.e("获取免打扰列表失败：" + "errorCode：" + errorCode
                    + ",errorMessage" + errorMessage);
            L.writeFile("获取免打扰列表失败：" + "errorCode：" + errorCode
                    + ",errorMessage" + errorMessage);
        }
    }

    private void sendRequest() {
        SendRequsetUtils.offlineMessageCountXI();
    }

    private void handleDB() {
        try {
            // All rows are deleted first so that entries missing from the new list are dropped; if
            // saveAll then fails, the table stays empty.
            CommonDBUtils.getDbUtils().deleteAll(DND.class, null);
            CommonDBUtils.getDbUtils().saveAll(dnds, null);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
