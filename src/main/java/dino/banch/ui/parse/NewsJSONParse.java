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
     * Builds one NewsBean per array element, each with its nested contentList. The whole result is
     * returned in reverse array order.
     */
    public List<NewsBean> parseJSONObjectToBean(JSONArray jsonArray) {
        List<NewsBean> beans = new ArrayList<NewsBean>();
        try {
            // A JSONException in any element ends the loop. Beans already built are still
            // returned, so the list can be shorter than the array.
            for (int i = 0; i < jsonArray.length(); i++) {
                NewsBean bean = new NewsBean();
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
                // When "contentList" is absent, bean.contentList is left unassigned rather than
                // set to an empty list.
                if (json.has("contentList")) {
                    JSONArray jsonArray1 = json.getJSONArray("contentList");
                    List<NewsListBean> beans1 = new ArrayList<NewsListBean>();
                    // An error inside this inner loop also drops the current outer bean, because
                    // it is added only after the loop finishes.
                    for (int j = 0; j < jsonArray1.length(); j++) {
                        JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                        NewsListBean bean1 = new NewsListBean();

                        if (jsonObject1.has("updateOn")) {
                            bean1.updateOn = jsonObject1.getString("updateOn");
                        }
                        if (jsonObject1.has("viewCount")) {
                            bean1.viewCount = jsonObject1.getString("viewCount");
                        }
                        // The keys "creatOn" and "creatBy" lack an "e". They must match the
                        // payload exactly.
                        if (jsonObject1.has("creatOn")) {
                            bean1.creatOn = jsonObject1.getString("creatOn");
                        }
                        if (jsonObject1.has("id")) {
                            bean1.id = jsonObject1.getString("id");
                        }
                        if (jsonObject1.has("top")) {
                            bean1.top = jsonObject1.getString("top");
                        }
                        if (jsonObject1.has("imgPath")) {
                            bean1.imgPath = jsonObject1.getString("imgPath");
                        }
                        if (jsonObject1.has("sort")) {
                            bean1.sort = jsonObject1.getString("sort");
                        }
                        if (jsonObject1.has("content")) {
                            bean1.content = jsonObject1.getString("content");
                        }
                        if (jsonObject1.has("creatBy")) {
                            bean1.creatBy = jsonObject1.getString("creatBy");
                        }
                        if (jsonObject1.has("name")) {
                            bean1.name = jsonObject1.getString("name");
                        }
                        if (jsonObject1.has("typeStr")) {
                            bean1.typeStr = jsonObject1.getString("typeStr");
                        }
                        if (jsonObject1.has("updateBy")) {
                            bean1.updateBy = jsonObject1.getString("updateBy");
                        }
                        if (jsonObject1.has("isThumbs")) {
                            bean1.isThumbs = jsonObject1.getString("isThumbs");
                        }
                        if (jsonObject1.has("commentCount")) {
                            bean1.commentCount = jsonObject1.getString("commentCount");
                        }

                        beans1.add(bean1);
                    }
                    bean.contentList = beans1;
                }
                // inserted at the front, so the result is in reverse array order
                beans.add(0, bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("banc", "NewsJSONParse-----parseJSONObjectToBean: " + e.toString());
        }

        return beans;
    }
}
