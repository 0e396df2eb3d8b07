/*
 * Holds one reply record. InformDetailActivity builds a list of these from replyList, and createOn
 * is kept as a string.
 */
package dino.banch.bean;

/**
 * 通知回复记录
 */
public class ReplyRecordFormCommentBean {
    public String content;
    public String createBy;
    public String createOn; // 毫秒时间戳
    public String id;
    public String imgpath;
    public String informId;
    public String orgid;
    public String icon;
    public String userName;
}
