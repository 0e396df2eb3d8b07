/*
 * Plain holder for one news comment; every field, creatOn included, is a string.
 */
package dino.banch.bean;

/**
 * 新闻评论（cmsComment/list.jhtml）
 */
public class NewsEvaluateBean {
    public String icon;
    public String userName;
    public String content;
    public String creatOn; // 毫秒时间戳
}
