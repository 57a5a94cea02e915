package com.taldalia.avatar.activity.table.models;

import java.util.ArrayList;
import java.util.List;

/** One page of a store list as the server sends it: the wallpapers under "list". */
public class WallpaperOnlineTotal {

    private List<WallpaperOnline> list = new ArrayList<>();

    public List<WallpaperOnline> getList() {
        return list;
    }
}
