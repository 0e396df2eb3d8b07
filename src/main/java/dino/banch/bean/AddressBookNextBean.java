/*
 * Holds one person as plain public fields with no logic. Every value, including mobile and
 * password, is a string, except the boolean isCheck.
 */
package dino.banch.bean;

/**
 * 通讯录人员（inForm/getTreeOrg.jhtml usersList）
 */
public class AddressBookNextBean {
    public String cardid;
    public String code;
    public String createTime;
    public String csrq;
    public String email;
    public String encodetype;
    public String gangwei;
    public String gender;
    public String homepHone;
    public String id;
    public String isDeleted;
    public String mobile;
    public String name;
    public String password;
    public String pkDept;
    public String ts;
    public String updateTime;
    public String xuesheng;
    public String xueyuan;
    public String zaixiao;
    public String zhiwu;
    public String zhuanye;
    public boolean isCheck;
}
