/*
 * Turns one notification JSON object into an InformListBean, copying each present key into the
 * field of the same name and skipping absent ones. All values are read as strings except "type",
 * which is read as an int, so a "type" that cannot be read as a number throws and ends the parse.
 */
package dino.banch.ui.parse;

import dino.banch.bean.InformListBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知列表
 */
public class InformJSONParse {

    public InformListBean parseJSONObjectToBean(JSONObject json) {
        InformListBean bean = new InformListBean();
        // Reads run in key order inside one try: an exception at "type" leaves "content" through
        // "orgid" already filled while "userids" through "userName" stay unset.
        try {
            if (json.has("content")) {
                bean.content = json.getString("content");
            }
            if (json.has("createBy")) {
                bean.createBy = json.getString("createBy");
            }
            if (json.has("createOn")) {
                bean.createOn = json.getString("createOn");
            }
            if (json.has("deptids")) {
                bean.deptids = json.getString("deptids");
            }
            if (json.has("hfbs")) {
                bean.hfbs = json.getString("hfbs");
            }
            if (json.has("id")) {
                bean.id = json.getString("id");
            }
            if (json.has("imgpath")) {
                bean.imgpath = json.getString("imgpath");
            }
            if (json.has("orgid")) {
                bean.orgid = json.getString("orgid");
            }
            // When "type" is absent the int field keeps whatever value the bean starts with.
            if (json.has("type")) {
                bean.type = json.getInt("type");
            }
            if (json.has("userids")) {
                bean.userids = json.getString("userids");
            }
            if (json.has("userCount")) {
                bean.userCount = json.getString("userCount");
            }
            if (json.has("isReply")) {
                bean.isReply = json.getString("isReply");
            }
            if (json.has("isRead")) {
                bean.isRead = json.getString("isRead");
            }
            if (json.has("userName")) {
                bean.userName = json.getString("userName");
            }

        } catch (JSONException e) {
            // Only printed; the partly filled bean is returned to the caller unchanged.
            e.printStackTrace();
        }
        return bean;
    }

}
