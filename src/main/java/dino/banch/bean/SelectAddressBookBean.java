/*
 * Carries every field of AddressBookNextBean plus pkOrg and pkParent from AddressBookBean, so one
 * type can hold either a person or a department. isCheck and showArray are the only booleans.
 */
package dino.banch.bean;

/**
 * 多级选择通讯录的人员或部门（inForm/getTreeOrg.jhtml）
 */
public class SelectAddressBookBean {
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
    public String pkOrg;
    public String pkParent;
    public boolean isCheck;
    public boolean showArray;
}
