package com.rallano.bean;

/**
 * 权限被拒绝时的说明：页面标题、说明标题和两段说明
 */
public class NoticeInfo {
    private String title;
    private String noticeTitle;
    private String noticeDescription;
    private String noticeDescription2;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public String getNoticeDescription() {
        return noticeDescription;
    }

    public void setNoticeDescription(String noticeDescription) {
        this.noticeDescription = noticeDescription;
    }

    public String getNoticeDescription2() {
        return noticeDescription2;
    }

    public void setNoticeDescription2(String noticeDescription2) {
        this.noticeDescription2 = noticeDescription2;
    }
}
