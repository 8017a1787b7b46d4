/*
 * Gson target for a user list response. Only the data array is mapped, and each entry keeps a name
 * and an icon. data stays null when the key is absent.
 */
package com.veltera.im.model;

import java.util.List;

/**
 * user/getSimpleUserList 的返回 (Gson): {"success":true, "data":[{name, icon, ...}, ...]}
 */
public class UserList {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String icon;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }
}
