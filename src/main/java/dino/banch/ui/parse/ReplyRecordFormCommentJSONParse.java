/*
 * Fills a ReplyRecordFormCommentBean from one reply JSON object, copying each present key as a
 * string and leaving absent ones at the bean's defaults. A JSONException stops the remaining keys,
 * and the partly filled bean is still returned.
 */
package dino.banch.ui.parse;

import dino.banch.bean.ReplyRecordFormCommentBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复记录
* */
public class ReplyRecordFormCommentJSONParse {
	public ReplyRecordFormCommentBean parseJSONObjectToBean(JSONObject json){
		ReplyRecordFormCommentBean bean=new ReplyRecordFormCommentBean();
		try {
			if(json.has("content")){
				bean.content=json.getString("content");
			}
			if(json.has("createBy")){
				bean.createBy=json.getString("createBy");
			}
			if(json.has("createOn")){
				bean.createOn=json.getString("createOn");
			}
			if(json.has("id")){
				bean.id=json.getString("id");
			}
			if(json.has("imgpath")){
				bean.imgpath=json.getString("imgpath");
			}
			if(json.has("informId")){
				bean.informId=json.getString("informId");
			}
			if(json.has("orgid")){
				bean.orgid=json.getString("orgid");
			}
			// "icon" and "userName" are read last, so they are the first keys lost when an earlier
			// read fails.
			if(json.has("icon")){
				bean.icon=json.getString("icon");
			}
			if(json.has("userName")){
				bean.userName=json.getString("userName");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
