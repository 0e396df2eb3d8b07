/*
 * Groups news rows: contentList holds NewsListBean entries alongside the group's own string
 * fields.
 */
package dino.banch.bean;

import java.util.List;

/**
 * 新闻组（cmsContent/groupList.jhtml）
 */
public class NewsBean {
    public String contentIds;
    public String createTime;
    public String id;
    public String type;
    public String contentListId;
    public List<NewsListBean> contentList;
}
