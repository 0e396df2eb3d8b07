/*
 * Plain holder for one app entry; every field is a string, the nativehead flag included.
 */
package dino.banch.bean;

/**
 * 应用入口（应用列表 / 首页菜单）
 */
public class SchoolListBean {
    public String icon;
    public String nativehead; // 1有标题栏 0无标题栏
    public String subtitle;
    public String url;
    public String needParam;
    public String pid;
    public String title;
}
