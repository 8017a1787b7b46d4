package com.veltera.im.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 群聊分组 ("我创建的" / "我加入的") (minimal version for the friends screens; the groups issue owns this class)
 */
public class GroupClassify implements Serializable {
    public String type;
    public String title;
    public List<GroupInfoEntity> groupList = new ArrayList<>();
}
