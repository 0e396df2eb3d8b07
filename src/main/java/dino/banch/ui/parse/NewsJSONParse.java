/*
 * Converts a JSON array of news groups into a list of NewsBean, each carrying its own list of
 * NewsListBean items parsed from the nested "contentList" array. The outer loop reads a group's
 * scalar keys, then the inner loop builds one item bean per element of contentList and attaches
 * the finished list to the group. Groups are put at the head of the result, so an input of groups
 * A, B, C comes back as C, B, A.
 */
package dino.banch.ui.parse;

import android.util.Log;

import dino.banch.bean.NewsBean;
import dino.banch.bean.NewsListBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻数据
 */

public class NewsJSONParse {

    /**
     * A null array throws NullPointerException at the first length call, outside the JSONException
     * catch; an empty array returns an empty list.
     */
    public List<NewsBean> parseJSONObjectToBean(JSONArray jsonArray) {
        List<NewsBean> beans = new ArrayList<NewsBean>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                NewsBean bean = new NewsBean();
                // getJSONObject throws when an element is not an object, which aborts the whole
                // outer loop, not just this element.
                JSONObject json = jsonArray.getJSONObject(i);
                if (json.has("contentIds")) {
                    bean.contentIds = json.getString("contentIds");
                }
                if (json.has("createTime")) {
                    bean.createTime = json.getString("createTime");
                }
                if (json.has("id")) {
                    bean.id = json.getString("id");
                }
                if (json.has("type")) {
                    bean.type = json.getString("type");
                }
                // contentList is assigned only when the key exists; without it the group keeps the
                // bean's initial value for that field rather than getting an empty list.
                if (json.has("contentList")) {
                    JSONArray contentArray = json.getJSONArray("contentList");
                    // Each group gets its own new item list, so groups never share item lists.
                    List<NewsListBean> contentBeans = new ArrayList<NewsListBean>();
                    for (int j = 0; j < contentArray.length(); j++) {
                        JSONObject contentJson = contentArray.getJSONObject(j);
                        // Item keys follow the incoming spelling, including "creatOn" and
                        // "creatBy" next to "updateOn" and "updateBy". All values, counts
                        // included, are read as strings.
                        NewsListBean contentBean = new NewsListBean();

                        if (contentJson.has("updateOn")) {
                            contentBean.updateOn = contentJson.getString("updateOn");
                        }
                        if (contentJson.has("viewCount")) {
                            contentBean.viewCount = contentJson.getString("viewCount");
                        }
                        if (contentJson.has("creatOn")) {
                            contentBean.creatOn = contentJson.getString("creatOn");
                        }
                        if (contentJson.has("id")) {
                            contentBean.id = contentJson.getString("id");
                        }
                        if (contentJson.has("top")) {
                            contentBean.top = contentJson.getString("top");
                        }
                        if (contentJson.has("imgPath")) {
                            contentBean.imgPath = contentJson.getString("imgPath");
                        }
                        if (contentJson.has("sort")) {
                            contentBean.sort = contentJson.getString("sort");
                        }
                        if (contentJson.has("content")) {
                            contentBean.content = contentJson.getString("content");
                        }
                        if (contentJson.has("creatBy")) {
                            contentBean.creatBy = contentJson.getString("creatBy");
                        }
                        if (contentJson.has("name")) {
                            contentBean.name = contentJson.getString("name");
                        }
                        if (contentJson.has("typeStr")) {
                            contentBean.typeStr = contentJson.getString("typeStr");
                        }
                        if (contentJson.has("updateBy")) {
                            contentBean.updateBy = contentJson.getString("updateBy");
                        }
                        if (contentJson.has("isThumbs")) {
                            contentBean.isThumbs = contentJson.getString("isThumbs");
                        }
                        if (contentJson.has("commentCount")) {
                            contentBean.commentCount = contentJson.getString("commentCount");
                        }

                        // An item is appended only after all its keys are read, so the inner list
                        // keeps array order, unlike the outer list.
                        contentBeans.add(contentBean);
                    }
                    bean.contentList = contentBeans;
                }
                // inserted at the front, so the result is in reverse array order
                beans.add(0, bean);
            }
        } catch (JSONException e) {
            // After a failure the list keeps every group already added. The group being parsed is
            // dropped, along with any items collected for it, because it is added only once fully
            // built. For example, an error in the second of three elements returns a list holding
            // only the first group.
            e.printStackTrace();
            Log.d("banc", "NewsJSONParse-----parseJSONObjectToBean: " + e.toString());
        }

        return beans;
    }
}
