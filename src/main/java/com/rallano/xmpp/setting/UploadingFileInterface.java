/*
 * Decodes and compresses the image at the given path, then uploads that path through XmppSend. The
 * server's file name and URL, or the error, are reported as an UploadingFileBusiness posted
 * through ThreadUtils. Decoding and compression run on the calling thread before the upload
 * starts.
 */
package com.rallano.xmpp.setting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.rallano.base.EbnewApplication;
import com.rallano.business.setting.UploadingFileBusiness;
import com.rallano.otherutils.CommonUtils;
import com.rallano.otherutils.PhotoUtils;
import com.rallano.otherutils.ThreadUtils;
import com.rallano.xmpp.XmppCallback;
import com.rallano.xmpp.XmppSend;

/**
 * 上传文件接口
 *
 */
public class UploadingFileInterface {
    /**
     * 压缩图片后上传
     *
     * @param filePath 本地文件路径
     * @param type     上传类型
     */
    public void uploadingFileExXI(String filePath, String type) {
        if (CommonUtils.isNetWorkConnected(EbnewApplication.getInstance(), 1)) {
            // Runs only when the network check passes, so no decoding or compression happens while
            // offline.
            Bitmap bm = BitmapFactory.decodeFile(filePath);
            // The same filePath is given to the compressor and then to the upload, so the upload
            // reads whatever file is at that path after compression.
            PhotoUtils.compressImageAndSave2Disk(bm, 8, filePath);
            XmppSend.getInstance().uploadingFileExXI(filePath, type, UploadingFileInterface.this);
        } else {
            onError(EbnewApplication.LOCAL_NOT_NET, "上传文件失败，本地网络异常");
        }
    }

    /**
     * xmpp请求整个流程结束调用
     *
     * @param filename
     * @param fileurl  返回的是url路径
     */
    void onSuccess(String filename, String fileurl) {
        // fileurl is the location returned for the uploaded file.
        sendNotice(true, filename, fileurl, 0, null);
    }

    /**
     * xmpp发送请求异常,或者其他失败的流程调用
     */
    void onError(int errcode, String errmsg) {
        // Both filename and fileurl are null on failure.
        sendNotice(false, null, null, errcode, errmsg);
    }

    void sendNotice(boolean isSuccess, String filename, String fileurl, int errcode, String errmsg) {
        Message msg = Message.obtain();
        msg.what = XmppCallback.COMMON_BUSINESS;
        msg.obj = new UploadingFileBusiness(isSuccess, filename, fileurl, errcode, errmsg);
        ThreadUtils.checkThreadAndSendMsg(msg, true);
    }
}
