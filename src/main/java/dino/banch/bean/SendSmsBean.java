/*
 * Gson fills these two fields. Because status is an int, a response without a status field leaves
 * it at 0.
 */
package dino.banch.bean;

/**
 * 短信验证码、绑定手机、重设密码的返回（Gson），status 0 为成功
 */
public class SendSmsBean {
    public int status;
    public String msg;
}
