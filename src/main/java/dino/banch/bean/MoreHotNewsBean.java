/*
 * Gson fills a page of news into data.result. MoreHotNewsActivity treats a null result as an empty
 * page and counts any isThumbs value other than "0" as liked.
 */
package dino.banch.bean;

import java.util.List;

/**
 * 教育新闻列表（cmsContent/newsList.jhtml，Gson）
 */
public class MoreHotNewsBean {
    public DataBean data;

    public static class DataBean {
        public List<ResultBean> result;

        public static class ResultBean {
            public int id;
            public String name;
            public String imgPath;
            public String content;
            public String isThumbs; // 0未赞 1已赞
            public int commentCount;
            public long updateOn;
        }
    }
}
