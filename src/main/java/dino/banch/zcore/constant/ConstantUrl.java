/*
 * Process-wide holder of server addresses and event receiver codes. Its public fields can be
 * rewritten at any time and every reader sees the change, which is how the test helper points the
 * app at its server.
 */
package dino.banch.zcore.constant;

/**
 * 服务器地址与事件码（单例）；baseUrl/baseOrg 登录选校时改写
 */
public class ConstantUrl {

    private static final ConstantUrl instance = new ConstantUrl();

    public String baseOrg = "http://127.0.0.1:8080/";
    /**
     * The default baseUrl is baseOrg followed by school-interf/, and request paths are appended to
     * it.
     */
    public String baseUrl = "http://127.0.0.1:8080/school-interf/";
    public String baseSchoolUrl = "http://127.0.0.1:8080/school/list.jhtml";
    public String checkUpdateVersion = "http://127.0.0.1:8080/version/check.jhtml";
    public String download_apk_url = "http://127.0.0.1:8080/download/app.apk";
    public String download_bc_code = "http://127.0.0.1:8080/download/qrcode.html";
    public String html5_protocol = "protocol.html";
    // 服务器版本标识，变化时需重新登录
    public int isTest = 1;
    // 与 WebViewZanEvent 的接收者码一致
    public int eventReceiverFragmentT1 = 1;
    /**
     * Receiver codes 1 to 4 are distinct, and a like event acts only on the screen whose code it
     * carries.
     */
    public int eventReceiverFragmentT3Titlt = 2;
    public int eventReceiverFragmentT3List = 3;
    public int eventReceiverMoreHotNews = 4;

    private ConstantUrl() {
    }

    public static ConstantUrl getInstance() {
        return instance;
    }
}
