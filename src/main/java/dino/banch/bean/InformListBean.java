/*
 * Holds one notice row as public fields. type is the only int, while counts and flags such as
 * userCount, isReply and isRead stay strings.
 */
package dino.banch.bean;

/**
 * 通知列表条目（inForm/list.jhtml）
 */
public class InformListBean {
    public String content;
    public String createBy;
    public String createOn;
    public String deptids;
    public String hfbs;
    public String id;
    public String imgpath;
    public String orgid;
    public int type;
    public String userids;
    public String userCount;
    public String isReply;
    public String isRead;
    public String userName;
}
