/*
 * Result of a feedback submission, with optional error details.
 */
package com.rallano.event;

public class FeedbackResultCallbackEvent extends BaseEvent
{
    public boolean isSuccess;

    public int errorCode;

    public String errorMsg;

    /**
     * Leaves errorCode at 0 and errorMsg null, so only isSuccess carries meaning.
     */
    public FeedbackResultCallbackEvent(boolean isSuccess)
    {
        this.isSuccess = isSuccess;
    }

    public FeedbackResultCallbackEvent(boolean isSuccess, int errorCode,
            String errorMsg)
    {
        this.isSuccess = isSuccess;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

}
