package com.taldalia.avatar.activity.table.models;

import java.util.ArrayList;
import java.util.List;

/** One page of a store list as the server sends it: the themes under "list". */
public class ThemeOnlineNewTotal {

    private List<ThemeOnlineNew> list = new ArrayList<>();

    public List<ThemeOnlineNew> getList() {
        return list;
    }
}
