/*
 * Event carrying a hongbao id and amount, both stored as given strings.
 */
package com.rallano.event;

public class GetHongbaoReceiptEvent extends BaseEvent {

    public String mHongbaoId;
    public String mAmount;
    public GetHongbaoReceiptEvent(String hongbaoId, String amount) {
        this.mHongbaoId = hongbaoId;
        this.mAmount = amount;
    }
}
