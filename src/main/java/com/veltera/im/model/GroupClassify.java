package com.veltera.im.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Minimal version so the screens of issue 4 compile (issue 7 owns it and replaces this): a section of the group list.
 */
public class GroupClassify implements Serializable {
    public String type;
    public String title;
    public List<GroupInfoEntity> groupList = new ArrayList<>();
}
