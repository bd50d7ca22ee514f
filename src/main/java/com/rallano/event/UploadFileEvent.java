/*
 * Result of a file upload: success flag, file name, download url, and error code and message.
 */
package com.rallano.event;

public class UploadFileEvent extends BaseEvent
{

    public boolean isSuccess;

    /** the fileName */
    public String fileName;

    /** the download address */
    public String url;

    public int errorCode;

    public String errorMsg;

    /**
     * All five arguments are stored unchanged, whatever the success flag says.
     */
    public UploadFileEvent(boolean isSuccess, String fileName,
            String url, int errorCode, String errorMsg)
    {
        this.isSuccess = isSuccess;
        this.fileName = fileName;
        this.url = url;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

}
