/*
 * Parses a raw response string into a list of SchoolBean, one per element of the top-level "data"
 * array. For each element it copies domain, icon, name, greeting and greetingUrl when present.
 */
package dino.banch.ui.parse;

import android.util.Log;

import dino.banch.bean.SchoolBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectSchoolJSONParse {
	public List<SchoolBean> parseJSONObjectToBean(String json_String){
		List<SchoolBean> list=new ArrayList<SchoolBean>();
		try {
			// Malformed text throws here and the method returns an empty list. A response without
			// "data" also yields an empty list, so the two cases look the same to the caller.
			JSONObject json=new JSONObject(json_String);

			if(json.has("data")){
				JSONArray jsonArray=json.getJSONArray("data");
				if(jsonArray!=null&&jsonArray.length()>0){
					for(int i=0;i<jsonArray.length();i++){
						SchoolBean bean=new SchoolBean();
						// A failing element ends the loop, but schools already added stay in the
						// returned list.
						JSONObject schoolJSON=jsonArray.getJSONObject(i);
						if(schoolJSON.has("domain")){
							bean.domain=schoolJSON.getString("domain");
						}
						if(schoolJSON.has("icon")){
							bean.icon=schoolJSON.getString("icon");
						}
						if(schoolJSON.has("name")){
							bean.name=schoolJSON.getString("name");
						}
						if (schoolJSON.has("greeting")) {
							bean.greeting = schoolJSON.getString("greeting");
						}
						if (schoolJSON.has("greetingUrl")) {
							bean.greetingUrl = schoolJSON.getString("greetingUrl");
						}
						list.add(bean);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("banc", "SelectSchoolJSONParse__onGetResponseSuccess: "+e.toString());

		}
		return list;
	}
}
