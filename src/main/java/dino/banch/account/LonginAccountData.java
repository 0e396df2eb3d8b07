/*
 * Holds the signed-in user's fields in one instance created when the class loads, which every
 * FatherActivity reads through instanceLonginAccount. The fields are public and mutable, so a
 * write from any screen changes what all screens see, and the private constructor leaves
 * getInstance as the only way to reach it.
 */
package dino.banch.account;

/**
 * 登录账号数据（单例），由 LoginJSONParse 填充
 */
public class LonginAccountData {

    private static final LonginAccountData instance = new LonginAccountData();

    public String token;
    public String usercode;
    public String username;
    public String userid;
    public int usertype;
    public String tzqx;
    public String icon;
    public String bumen;
    public String xibie;
    public String mobile;
    public int mobileBind;
    public int pwdRank;
    public String pkDept;
    public String pkOrg;
    public String imei;

    // 网络错误弹窗是否正在显示
    public boolean onGetResponseFailureIoError;
    public boolean loginIoError;

    private LonginAccountData() {
    }

    public static LonginAccountData getInstance() {
        return instance;
    }
}
