/*
 * Holds one department as plain public fields with no logic; every value except the boolean
 * isCheck is a string.
 */
package dino.banch.bean;

/**
 * 通讯录部门（inForm/getTreeOrg.jhtml deptlist）
 */
public class AddressBookBean {
    public String code;
    public String createTime;
    public String id;
    public String isDeleted;
    public String name;
    public String pkDept;
    public String pkOrg;
    public String pkParent;
    public String ts;
    public String updateTime;
    public boolean isCheck;
}
