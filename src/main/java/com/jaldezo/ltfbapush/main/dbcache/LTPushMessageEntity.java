package com.jaldezo.ltfbapush.main.dbcache;

/**
 * A push message already received, kept so a repeat of it is dropped: its unique id (the
 * message id, or the MD5 of its body), body, time received and channel.
 */
public class LTPushMessageEntity {
    private Long primaryID;
    private String ltMsgUniqueID;
    private String ltMsgContent;
    private String createTime;
    private String msgType;

    public Long getPrimaryID() {
        return primaryID;
    }

    public void setPrimaryID(Long primaryID) {
        this.primaryID = primaryID;
    }

    public String getLtMsgUniqueID() {
        return ltMsgUniqueID;
    }

    public void setLtMsgUniqueID(String ltMsgUniqueID) {
        this.ltMsgUniqueID = ltMsgUniqueID;
    }

    public String getLtMsgContent() {
        return ltMsgContent;
    }

    public void setLtMsgContent(String ltMsgContent) {
        this.ltMsgContent = ltMsgContent;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }
}
