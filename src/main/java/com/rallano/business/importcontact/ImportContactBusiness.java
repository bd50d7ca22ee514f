/*
 * Uploads phone numbers in batches of five and collects the matching vcards returned by the
 * server. sendRequestImp computes the batch count and sends the batch at uploadIndex. Each reply
 * reaches onSuccessXXXXX, which posts that batch's vcards and adds them to remoteResultVcards. It
 * then sends the next batch or, after the last one, passes the combined list to the optional
 * listener. onError notifies the listener, posts a failed event and sends nothing further.
 * onSuccessXXXXX relies on uploadCount, which only sendRequestImp sets.
 */
package com.rallano.business.importcontact;

import com.rallano.bean.Vcard;
import com.rallano.business.group.AbsBusinessForGroup;
import com.rallano.event.ImportContactEvent;
import com.rallano.otherutils.L;
import com.rallano.xmpp.XmppSend;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 导入通讯录联系人的业务类，手机号每5个一批分批上传
 */
public class ImportContactBusiness extends AbsBusinessForGroup {

    public static final String TAG = "ImportContactBusiness";
    private ArrayList<String> mPhoneList;
    /**
     * Number of batches answered so far. It also picks the next slice, which starts at uploadIndex
     * * 5.
     */
    private int uploadIndex;
    /**
     * Total number of batches, the ceiling of the count divided by five. For example, 12 numbers
     * give two full batches plus one of 2, so 3.
     */
    private int uploadCount;
    private IUploadContactListener iUploadContactListener;
    private List<Vcard> remoteResultVcards;
    /**
     * Number count used for the slice bounds in onSuccessXXXXX. sendRequestImp reads
     * mPhoneList.size() directly instead.
     */
    private int size;
    /**
     * 导入通讯录的列表初始化
     */
    public ImportContactBusiness(ArrayList<String> phoneList) {
        this.mPhoneList = phoneList;
        L.i("TAG", "要发送的手机号是:" + mPhoneList.toString());
        remoteResultVcards = new ArrayList<>();
        this.size = mPhoneList.size();
    }

    /**
     * 导入通讯录的列表初始化
     */
    public ImportContactBusiness(Set<String> tels, IUploadContactListener iUploadContactListener) {
        // The set is copied into a list so it can be sliced by index. Batch order follows the
        // set's iteration order.
        this.mPhoneList = new ArrayList<>(tels);
        this.iUploadContactListener = iUploadContactListener;
        remoteResultVcards = new ArrayList<>();
        this.size = mPhoneList.size();
        L.i("TAG", "要发送的手机号是:" + mPhoneList.toString());
    }

    @Override
    protected boolean needReceipt() {
        return false;
    }

    @Override
    protected void businessHandleImp() {
    }

    void onSuccessXXXXX(ArrayList<Vcard> vcards) {
        isSuccess = true;
        L.i("TAG", "有数据eventbus发送");
        // Each batch posts its own event carrying only its own vcards, so subscribers receive
        // partial results before the listener's combined call.
        EventBus.getDefault().post(new ImportContactEvent(isSuccess, errorCode, errorMessage, vcards));

        uploadIndex++;
        remoteResultVcards.addAll(vcards);
        // The check runs after the increment. With 3 batches, the third reply raises uploadIndex
        // to 3 and ends the upload.
        if (uploadIndex ==uploadCount) {
            if (iUploadContactListener != null) {
                iUploadContactListener.onUploadSuccess(remoteResultVcards);
            }
            return;
        }
        ArrayList<String> chunkList = new ArrayList<>();

        // Example with 12 numbers and uploadIndex 2: start is 10 and end is min(15, 12) = 12, so
        // the last batch holds two numbers.
        int end = (uploadIndex +1)* 5 > size ? size : (uploadIndex +1)* 5;
        int start = uploadIndex * 5;

        chunkList.clear();
        chunkList.addAll(mPhoneList.subList(start, end));

        XmppSend.getInstance().importContactsExtXI(chunkList, this);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        isSuccess = false;
        L.i("TAG", "无数据eventbus发送");
        // Clears the inherited version and records this batch's error before anyone is notified.
        version = "";
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        if (iUploadContactListener != null) {
            iUploadContactListener.onUploadFailed();
        }
        EventBus.getDefault().post(new ImportContactEvent(isSuccess, errorCode, errorMessage, null));
    }

    @Override
    protected void sendRequestImp() {
        int length = mPhoneList.size();
        // Ceiling division by five. For example, 10 numbers give exactly 2 batches and 11 give 3.
        uploadCount = length % 5 == 0 ? length / 5 : length / 5 + 1;

        int end = (uploadIndex +1)* 5 > length ? length : (uploadIndex +1)* 5;
        int start = uploadIndex * 5;

        ArrayList<String> chunkList = new ArrayList<>();
        chunkList.clear();
        chunkList.addAll(mPhoneList.subList(start, end));
        XmppSend.getInstance().importContactsExtXI(chunkList, this);
    }

    @Override
    protected boolean checkParameter() {
        // Rejecting a null or empty list means an accepted upload always has at least one batch to
        // send.
        if (null == mPhoneList || mPhoneList.size() < 1) {
            L.d(TAG, "需要的参数不全，请求失败");
            return false;
        }
        return true;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    public interface IUploadContactListener {
         void onUploadSuccess(List<Vcard> remoteResultVcards);

         void onUploadFailed();
    }

}
