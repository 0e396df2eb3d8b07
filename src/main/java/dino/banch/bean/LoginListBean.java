/*
 * Holds the login response, including errcode, errmsg and the four URL fields. None of those six
 * are on LonginAccountData, which in turn adds imei, so copying between the two does not carry
 * every field across.
 */
package dino.banch.bean;

/**
 * 登录返回数据（appAction/login.jhtml）
 */
public class LoginListBean {
    public String token;
    public String usercode;
    public String username;
    public String userid;
    public String errcode;
    public int usertype;
    public String errmsg;
    public String htqurl;
    public String jwurl;
    public String tzurl;
    public String xyurl;
    public String tzqx;
    public String icon;
    public String bumen;
    public String xibie;
    public String mobile;
    public int mobileBind;
    public int pwdRank;
    public String pkDept;
    public String pkOrg;
}
