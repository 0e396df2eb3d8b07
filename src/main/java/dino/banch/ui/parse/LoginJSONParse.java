/*
 * Parses a login response into a LoginListBean and at the same time copies account fields into the
 * caller's LonginAccountData, so one call fills both objects. errCode, errmsg and the four URL
 * keys land only on the bean; every other key is mirrored into data too. Several keys are renamed
 * on the way: "bjmc" becomes bumen, "bjId" becomes pkDept, "schoolId" becomes pkOrg and "userIcon"
 * becomes icon.
 */
package dino.banch.ui.parse;

import android.util.Log;

import dino.banch.account.LonginAccountData;
import dino.banch.bean.LoginListBean;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginJSONParse {
    /**
     * data is written in place as keys are found, so it must not be null once any mirrored key is
     * present. Fields whose key is absent keep whatever data held before, so a response without
     * "token" leaves an earlier token in place.
     */
    public LoginListBean parseJSONObjectToBean(JSONObject json, LonginAccountData data) {
        LoginListBean bean = new LoginListBean();
        try {
            if (json.has("token")) {
                bean.token = json.getString("token");
                // Assigning from the bean rather than reading json again keeps both objects
                // holding the same string.
                data.token = bean.token;
            }
            if (json.has("userCode")) {
                bean.usercode = json.getString("userCode");
                data.usercode = bean.usercode;
            }
            if (json.has("userName")) {
                bean.username = json.getString("userName");
                data.username = bean.username;
            }
            if (json.has("userId")) {
                bean.userid = json.getString("userId");
                data.userid = bean.userid;
            }
            // Error details stay on the returned bean only; data never receives them.
            if (json.has("errCode")) {
                bean.errcode = json.getString("errCode");
            }
            if (json.has("userType")) {
                // userType, mobileBind and pwdRank are read with getInt, so a value that cannot be
                // read as an int throws and stops all remaining keys.
                bean.usertype = json.getInt("userType");
                data.usertype = bean.usertype;
            }
            if (json.has("errmsg")) {
                bean.errmsg = json.getString("errmsg");
            }
            if (json.has("htqUrl")) {
                bean.htqurl = json.getString("htqUrl");
            }
            if (json.has("jwurl")) {//教务系统地址
                bean.jwurl = json.getString("jwurl");
            }
            if (json.has("tzUrl")) {
                bean.tzurl = json.getString("tzUrl");
            }
            if (json.has("xyUrl")) {
                bean.xyurl = json.getString("xyUrl");
            }
            if (json.has("tzqx")) {
                bean.tzqx = json.getString("tzqx");
                data.tzqx = bean.tzqx;
            }
            if (json.has("userIcon")) {
                bean.icon = json.getString("userIcon");
                data.icon = bean.icon;
            }
            if (json.has("bjmc")) {
                bean.bumen = json.getString("bjmc");
                data.bumen = bean.bumen;
            }

            if (json.has("xibie")) {
                bean.xibie = json.getString("xibie");
                data.xibie = bean.xibie;
            }
            if (json.has("mobile")) {
                bean.mobile = json.getString("mobile");
                data.mobile = bean.mobile;
            }

            if (json.has("mobileBind")) {
                bean.mobileBind = json.getInt("mobileBind");
                data.mobileBind = bean.mobileBind;
            }

            if (json.has("pwdRank")) {
                bean.pwdRank = json.getInt("pwdRank");
                data.pwdRank = bean.pwdRank;
            }

            if (json.has("bjId")) {//用户所在班级的ID
                bean.pkDept = json.getString("bjId");
                data.pkDept = bean.pkDept;
            }

            if (json.has("schoolId")) {//用户所在学校的ID
                bean.pkOrg = json.getString("schoolId");
                data.pkOrg = bean.pkOrg;
            }


        } catch (JSONException e) {
            // On a JSONException data is left half updated. For example, a bad "userType" leaves
            // token, usercode, username and userid already stored, while tzqx, icon and everything
            // after keep their old values.
            e.printStackTrace();
            Log.d("banc", "LoginJSONParse-----parseJSONObjectToBean: " + e.toString());
        }
        return bean;
    }


}
