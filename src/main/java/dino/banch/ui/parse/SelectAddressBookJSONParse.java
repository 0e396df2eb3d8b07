/*
 * Builds a SelectAddressBookBean from one person record by checking each key and copying its value
 * as a string. It reads the same keys as AddressBookNextJSONParse, in the same order, then adds
 * "pkOrg" and "pkParent" at the end; those two are also read by AddressBookJSONParse.
 */
package dino.banch.ui.parse;

import dino.banch.bean.SelectAddressBookBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择数据的JSON解析
 *
 */
public class SelectAddressBookJSONParse {

	/**
	 * 将数据转为bean
	 */
	public SelectAddressBookBean parseJSONObjectToBean(JSONObject json){
		// A fresh bean is made on every call, so results from different records never share state.
		SelectAddressBookBean bean = new SelectAddressBookBean();
		// All reads share one try, so a failing key discards every key after it. pkOrg and
		// pkParent, read last, are lost on any earlier failure.
		try {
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
			// The key must arrive with exactly this casing; "homePhone" would not match and the
			// field would stay unset.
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
			if(json.has("pkOrg")){
				bean.pkOrg=json.getString("pkOrg");
			}
			if(json.has("pkParent")){
				bean.pkParent=json.getString("pkParent");
			}
		} catch (JSONException e) {
			// Only printed; the caller receives the partly filled bean with no indication of the
			// failure.
			e.printStackTrace();
		}
		return bean;
	}
}
