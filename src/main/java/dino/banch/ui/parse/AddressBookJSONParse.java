/*
 * Copies the string fields of one address-book JSON object onto a new AddressBookBean, reading
 * each key only when it is present, so absent keys leave the bean's defaults in place.
 */
package dino.banch.ui.parse;

import dino.banch.bean.AddressBookBean;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressBookJSONParse {

	public AddressBookBean parseJSONObjectToBean(JSONObject json){
		AddressBookBean bean=new AddressBookBean();
		try {
			if(json.has("code")){
				bean.code=json.getString("code");
			}
			if(json.has("createTime")){
				bean.createTime=json.getString("createTime");
			}
			if(json.has("id")){
				bean.id=json.getString("id");
			}
			if(json.has("isDeleted")){
				bean.isDeleted=json.getString("isDeleted");
			}
			if(json.has("name")){
				bean.name=json.getString("name");
			}
			if(json.has("pkDept")){
				bean.pkDept=json.getString("pkDept");
			}
			if(json.has("pkOrg")){
				bean.pkOrg=json.getString("pkOrg");
			}
			if(json.has("pkParent")){
				bean.pkParent=json.getString("pkParent");
			}
			if(json.has("ts")){
				bean.ts=json.getString("ts");
			}
			if(json.has("updateTime")){
				bean.updateTime=json.getString("updateTime");
			}
		} catch (JSONException e) {
			// A failing getter ends the copy here, so keys checked after it stay unset; the partly
			// filled bean is still returned as if complete.
			e.printStackTrace();
		}
		return bean;
	}
}
