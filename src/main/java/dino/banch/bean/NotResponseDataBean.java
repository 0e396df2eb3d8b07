/*
 * Both kinds of row share this one class; isHead tells which kind a given instance is.
 */
package dino.banch.bean;

/**
 * 未回复名单列表行：班级标题行（isHead）或人员行
 */
public class NotResponseDataBean {
    public boolean isHead;
    public String bjmc;
    public int childNum;
    public String informId;
    public String pkDept;
    public String userCode;
    public String userName;
}
