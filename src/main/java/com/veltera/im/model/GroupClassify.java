package com.veltera.im.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 群组分类: one section of the group list ("create" 我创建的 / "join" 我加入的) and its groups.
 */
public class GroupClassify implements Serializable {

    private static final long serialVersionUID = 1L;

    public String type;
    public String title;
    public List<GroupInfoEntity> groupList = new ArrayList<>();
}
