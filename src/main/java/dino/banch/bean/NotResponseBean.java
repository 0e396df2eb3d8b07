/*
 * Gson fills the not-replied list. Each entry in data.result carries bjmc, informId and pkDept,
 * and its userList holds userCode and userName pairs.
 */
package dino.banch.bean;

import java.util.List;

/**
 * 未回复名单（inForm/queryWhfjl.jhtml，Gson）
 */
public class NotResponseBean {
    public DataBean data;

    public static class DataBean {
        public List<ResultBean> result;

        public static class ResultBean {
            public String bjmc;
            public String informId;
            public String pkDept;
            public List<UserListBean> userList;

            public static class UserListBean {
                public String userCode;
                public String userName;
            }
        }
    }
}
