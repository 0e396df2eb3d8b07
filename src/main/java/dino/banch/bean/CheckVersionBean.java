/*
 * Gson fills the nested DataBean, whose three fields are all strings, even the version code.
 */
package dino.banch.bean;

/**
 * 版本检查（Gson）
 */
public class CheckVersionBean {
    public DataBean data;

    public static class DataBean {
        public String android;
        public String androidVersionCode;
        public String andForcedUpdate;
    }
}
