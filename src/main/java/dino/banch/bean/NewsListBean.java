/*
 * Holds one news item as public string fields; even counts such as viewCount and commentCount, and
 * the isThumbs flag, stay strings here.
 */
package dino.banch.bean;

/**
 * 新闻组中的一条新闻
 */
public class NewsListBean {
    public String updateOn;
    public String viewCount;
    public String creatOn;
    public String id;
    public String top;
    public String imgPath;
    public String sort;
    public String content;
    public String creatBy;
    public String name;
    public String typeStr;
    public String updateBy;
    public String isThumbs;
    public String commentCount;
}
