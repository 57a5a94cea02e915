/*
 * List adapter that passes acui_list_region_item and the given regions to its superclass and shows
 * each region's name in R.id.name.
 */
package com.taldalia.avatar.search;

import com.a.a.a.a.c_2;
import com.a.a.a.a.e;
import com.taldalia.avatar.R;
import com.taldalia.avatar.models.RegionModel;

import java.util.List;

public class RegionAdapter extends c_2<RegionModel> {

    public RegionAdapter(List<RegionModel> mRegionList) {
        super(R.layout.acui_list_region_item, mRegionList);
    }

    @Override
    protected void convert(e helper, RegionModel item) {
        helper.setText(R.id.name, item.getName());
    }

}
