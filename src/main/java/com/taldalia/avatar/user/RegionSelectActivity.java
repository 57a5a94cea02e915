package com.taldalia.avatar.user;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.a.a.a.a.c_2;
import com.taldalia.avatar.R;
import com.taldalia.avatar.cache.RegionDbHelper;
import com.taldalia.avatar.models.RegionModel;
import com.taldalia.avatar.search.RegionAdapter;
import com.taldalia.avatar.utils.DatabaseCopier;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose a region (started by AtUserInfoActivity with request 80 and the current
 * value in extra "region") from the region table of region.db, which DatabaseCopier installs from
 * the assets; answers with result 81 and the chosen name in "region".
 */
public class RegionSelectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.user_region);
        DatabaseCopier.copyFromAssets(this, "region.db");
        final List<RegionModel> regions = new ArrayList<>();
        Cursor cursor = RegionDbHelper.getInstance(this).getReadableDatabase()
                .rawQuery("SELECT name FROM region ORDER BY _id", null);
        try {
            while (cursor.moveToNext()) {
                regions.add(new RegionModel(cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        RegionAdapter adapter = new RegionAdapter(regions);
        adapter.setOnItemClickListener(new c_2.OnItemClickListener() {
            @Override
            public void onItemClick(c_2 adapter, View view, int position) {
                setResult(81, new Intent().putExtra("region", regions.get(position).getName()));
                finish();
            }
        });
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        setContentView(list);
    }
}
