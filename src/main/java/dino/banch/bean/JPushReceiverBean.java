/*
 * Gson maps the push payload onto these public fields. e_action is a nested object whose numeric
 * fields are ints, while the top-level fields are strings.
 */
package dino.banch.bean;

/**
 * 推送附加数据（Gson）
 */
public class JPushReceiverBean {
    public String e_model;
    public EActionBean e_action;
    public String e_url;
    public String e_nativeHead;

    public static class EActionBean {
        public String name;
        public int createBy;
        public int id;
        public int isReply;
        public int userCount;
        public int hfbs;
    }
}
