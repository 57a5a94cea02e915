/*
 * Shows a bottom panel of up to six share channels, and forwards the request info from its intent
 * to ShareHelper so a successful share can report it. onCreate sets up ShareItemManager before
 * building the grid, because getVisibleChannels needs the instance. Tapping a channel hides the
 * panel and starts the share, and the next resume closes the screen. Tapping More opens
 * ShareManagerActivity and closes this one. A touch released outside the panel also closes it.
 */
package com.taldalia.avatar.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import base.utils.NetworkUtils;
import base.utils.widget.ListDataAdapter;

import com.taldalia.avatar.R;
import com.taldalia.avatar.models.VaReqInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

public class ShareQueryActivity extends Activity {

    private GridView shareGrid;
    private QueryItemAdapter itemAdapter;
    private ShareHelper shareHelper;
    private boolean firstResume = true;
    /**
     * Set when a share starts; the next resume, which is the return from the share target,
     * finishes the activity.
     */
    private boolean pendingFinish;
    private VaReqInfo reqInfo;
    private View shareContainer;

    private boolean dismissed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent.hasExtra("va_reqinof")) {
            // Without the extra, reqInfo stays null and ShareHelper sends no broadcast on success.
            reqInfo = (VaReqInfo) intent.getSerializableExtra("va_reqinof");
        }
        NetworkUtils.initWindow(getWindow());
        setContentView(R.layout.activity_share_query);
        // Must come before initViews, because getInstance throws before setup. setup also reloads
        // the saved order, so a reorder made in the manager screen appears here.
        ShareItemManager.setup();
        initViews();
    }

    private void initViews() {
        shareHelper = new ShareHelper(this);
        shareHelper.setReqInfo(reqInfo);
        shareGrid = (GridView) findViewById(R.id.share_gridView);
        shareContainer = findViewById(R.id.share_container);
        shareContainer.setVisibility(View.VISIBLE);
        // The empty listener makes the panel clickable, so touches on it are consumed and do not
        // reach onTouchEvent, which closes the screen.
        shareContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        itemAdapter = new QueryItemAdapter(ShareQueryActivity.this);
        ArrayList<String> items = ShareItemManager.getInstance().getVisibleChannels(this, true);
        itemAdapter.setItems(items);
        shareGrid.setAdapter(itemAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        shareHelper.hideProgress();

        // The first resume only clears firstResume, so pendingFinish acts only on a return.
        if (!firstResume && pendingFinish) {
            pendingFinish = false;
            finish();
        }

        if (firstResume) {
            firstResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no view consumed arrive here, which are those outside the panel;
        // releasing one closes the screen.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            finish();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.sacle_exit_bottom);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's state for this activity once the screen is destroyed.
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private class QueryItemAdapter extends ListDataAdapter<String> {

        public QueryItemAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            // Caps the grid at MAX_VISIBLE_ITEMS: 8 channels show 6, 4 show 4, and null items show
            // none. Because the list was built with limitItems, the sixth cell is the inserted
            // MORE.
            return items != null ? (ShareItemManager.MAX_VISIBLE_ITEMS > items.size() ? items.size()
                    : ShareItemManager.MAX_VISIBLE_ITEMS) : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QueryItemViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_share_query_item, null);
                holder = new QueryItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (QueryItemViewHolder) convertView.getTag();
            }

            final String itemName = getItems().get(position);
            final int titleRes = ShareItemManager.getInstance().getTitleRes(itemName);
            holder.icon.setImageResource(ShareItemManager.getInstance().getIconRes(itemName));
            holder.title.setText(titleRes);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!itemName.equals(ShareItemManager.MORE)) {
                        pendingFinish = true;
                        // Clearing the dim and hiding the panel leaves the screen see-through
                        // while the share app or dialog runs.
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        shareContainer.setVisibility(View.INVISIBLE);
                        shareHelper.shareTo(titleRes);
                    } else {
                        Intent intent = new Intent(ShareQueryActivity.this, ShareManagerActivity.class);
                        ShareQueryActivity.this.startActivity(intent);
                        // Enter animation for the manager together with this activity's own exit
                        // animation, set once so neither replaces the other.
                        ShareQueryActivity.super.finish();
                        overridePendingTransition(R.anim.scale_enter_bottom, R.anim.sacle_exit_bottom);
                    }
                }
            });

            return convertView;
        }

        private class QueryItemViewHolder {
            ImageView icon;
            TextView title;

            private void bindViews(View view) {
                icon = (ImageView) view.findViewById(R.id.share_icon);
                title = (TextView) view.findViewById(R.id.share_title);
            }

            QueryItemViewHolder(View view) {
                bindViews(view);
            }
        }
    }

    public interface ShareQueryCallback {
        void onShareResult(boolean success);
    }
}
