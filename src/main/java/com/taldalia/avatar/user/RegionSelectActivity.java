package com.taldalia.avatar.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.taldalia.avatar.R;

/**
 * Lets the user choose a region (started by AtUserInfoActivity with request 80 and the current
 * value in extra "region"); answers with result 81 and the chosen name in "region".
 */
public class RegionSelectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.user_region);
        final String[] regions = getResources().getStringArray(R.array.user_regions);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, regions));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(81, new Intent().putExtra("region", regions[position]));
                finish();
            }
        });
        setContentView(list);
    }
}
