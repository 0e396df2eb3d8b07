/*
 * Builds one AddressBookNextBean from a JSON object by checking each expected key and copying its
 * value as a string; missing keys are skipped rather than treated as errors. Keys are matched
 * case-sensitively exactly as written, including mixed spellings such as "homepHone", so the
 * incoming field names must match them letter for letter.
 */
package dino.banch.ui.parse;

import dino.banch.bean.AddressBookNextBean;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressBookNextJSONParse {
	/***
	 * 将JSONObject转换为对应的Bean
	 */
	public AddressBookNextBean parseJSONObjectToBean(JSONObject json){
		// A fresh bean is made on every call and nothing is kept between calls, so the same parser
		// can be applied to each element of a list.
		AddressBookNextBean bean=new AddressBookNextBean();
		// The try covers every read, so a JSONException on one key stops all later keys, not just
		// that one.
		try {
			// A null json throws NullPointerException here, which the JSONException catch does not
			// handle.
			if(json.has("cardid")){
				bean.cardid=json.getString("cardid");
			}
			if(json.has("code")){
				bean.code=json.getString("code");
			}
			if(json.has("createTime")){
				bean.createTime=json.getString("createTime");
			}
			if(json.has("csrq")){
				bean.csrq=json.getString("csrq");
			}
			if(json.has("email")){
				bean.email=json.getString("email");
			}
			if(json.has("encodetype")){
				bean.encodetype=json.getString("encodetype");
			}
			if(json.has("gangwei")){
				bean.gangwei=json.getString("gangwei");
			}
			if(json.has("gender")){
				bean.gender=json.getString("gender");
			}
			if(json.has("homepHone")){
				bean.homepHone=json.getString("homepHone");
			}
			if(json.has("id")){
				bean.id=json.getString("id");
			}
			if(json.has("isDeleted")){
				bean.isDeleted=json.getString("isDeleted");
			}
			if(json.has("mobile")){
				bean.mobile=json.getString("mobile");
			}
			if(json.has("name")){
				bean.name=json.getString("name");
			}
			if(json.has("password")){
				bean.password=json.getString("password");
			}
			if(json.has("pkDept")){
				bean.pkDept=json.getString("pkDept");
			}
			if(json.has("ts")){
				bean.ts=json.getString("ts");
			}
			if(json.has("updateTime")){
				bean.updateTime=json.getString("updateTime");
			}
			if(json.has("xuesheng")){
				bean.xuesheng=json.getString("xuesheng");
			}
			if(json.has("xueyuan")){
				bean.xueyuan=json.getString("xueyuan");
			}
			if(json.has("zaixiao")){
				bean.zaixiao=json.getString("zaixiao");
			}
			if(json.has("zhiwu")){
				bean.zhiwu=json.getString("zhiwu");
			}
			if(json.has("zhuanye")){
				bean.zhuanye=json.getString("zhuanye");
			}
		} catch (JSONException e) {
			// The exception is only printed, so the caller gets no signal that the bean is partly
			// filled.
			e.printStackTrace();
		}
		return bean;
	}
}
