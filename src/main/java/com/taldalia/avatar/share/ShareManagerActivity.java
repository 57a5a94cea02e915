/*
 * Shows every available share channel in a drag-sortable list. A tap shares to that channel, and a
 * drag reorders the list and saves the new order. Touches go through a DragSortController
 * subclass: onDown records the touched position and onSingleTapUp turns it into a share through
 * ShareHelper, while drops go to dropListener. After a tap, itemTapped keeps the screen open while
 * the chosen app runs, stops the home key from closing it meanwhile, and finishes it on the next
 * resume. ShareItemManager must already be set up, since initViews calls getInstance.
 */
package com.taldalia.avatar.share;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import base.utils.NetworkUtils;
import base.utils.widget.ListDataAdapter;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.taldalia.avatar.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;

public class ShareManagerActivity extends Activity {

    private DragSortListView shareList;
    private DragSortController dragController;
    private ShareItemAdapter shareAdapter;
    private HomeKeyReceiver homeKeyReceiver;
    private ShareHelper shareHelper;
    private View shareContainer;
    private View overlayView;
    /**
     * True until the first onResume, so the resume right after creation never counts as a return
     * from a share.
     */
    private boolean firstResume = true;
    private boolean itemTapped;  //点击过分享item, 按home键不退出

    private Handler handler = new Handler();
    /**
     * Position from the last onDown, or -1 when no tap is pending.
     */
    private int pendingPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkUtils.initWindow(getWindow());
        NetworkUtils.setWindowMode(getWindow(), true);
        setContentView(R.layout.activity_share_manager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getActionBar() != null) {
            getActionBar().setElevation(0);
        }
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Closes the progress dialog if a share has already started one. Before the first share
        // it does nothing.
        shareHelper.hideProgress();

        // A later resume after a tap means the user came back from the share target, so the screen
        // closes.
        if (!firstResume && itemTapped) {
            itemTapped = false;
            finish();
        }

        if (firstResume) {
            firstResume = false;
        }

        // Registered on every resume and removed on every pause, so home presses are only seen
        // while this screen is in front.
        registerHomeReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        unregisterHomeReceiver();
    }

    @Override
    public void finish() {
        super.finish();
        // Applies to every finish, including those from ShareHelper.closeHost and the home-key
        // receiver.
        overridePendingTransition(0, R.anim.sacle_exit_bottom);
    }

    private void initViews() {
        final Intent starter = getIntent();
        shareHelper = new ShareHelper(this);

        shareList = (DragSortListView) findViewById(R.id.ShareLv);
        dragController = createDragController(shareList);

        shareList.setFloatViewManager(dragController);
        shareList.setOnTouchListener(dragController);
        shareList.setDragEnabled(true);
        shareList.setDropListener(dropListener);

        shareAdapter = new ShareItemAdapter(ShareManagerActivity.this);
        // false keeps MORE out, because this screen already lists every channel.
        ArrayList<String> items = ShareItemManager.getInstance().getVisibleChannels(this, false);
        shareAdapter.setItems(items);
        shareList.setAdapter(shareAdapter);

        shareContainer = findViewById(R.id.share_container);

        TextView titleView = (TextView) findViewById(R.id.TitleText);
        titleView.setText(getString(R.string.at_magic_more));
        ImageView backIcon = (ImageView) findViewById(R.id.TitleBackIcon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void hideContainer() {
        // Alpha hides the list without changing its layout while the share runs; the screen then
        // closes on return.
        shareContainer.setAlpha(0);
    }

    private DragSortController createDragController(DragSortListView listView) {
        DragSortController dragController = new DragSortController(listView) {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // Uses the position saved by onDown. Resetting it afterwards means a further tap
                // needs a fresh onDown before it shares again. Returning true consumes every tap.
                if (pendingPosition != -1) {
                    String channel = shareAdapter.getItems().get(pendingPosition);
                    final int titleRes = ShareItemManager.getInstance().getTitleRes(channel);
                    hideContainer();
                    shareHelper.shareTo(titleRes);
                    itemTapped = true;

                    pendingPosition = -1;
                }

                return true;
            }

            @Override
            public boolean onDown(MotionEvent ev) {
                pendingPosition = a(ev); // position of the touched item

                return super.onDown(ev);
            }
        };

        dragController.c(R.id.share_item_container);
        dragController.a(true);
        dragController.g(Color.parseColor("#7FB4B4B4"));
        dragController.a(2);

        return dragController;
    }

    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            // Example: with items [a, b, c, d], drop(0, 2) removes a to give [b, c, d], then
            // inserts it at 2 to give [b, c, a, d]. The whole visible list is saved, and channels
            // hidden now because their app is missing are appended later by getVisibleChannels.
            if (from != to) {
                ShareItemAdapter adapter = (ShareItemAdapter) shareAdapter;
                String item = adapter.getItems().remove(from);

                adapter.getItems().add(to, item);
                adapter.notifyDataSetChanged();

                ShareItemManager manager = ShareItemManager.getInstance();
                manager.saveOrder(shareAdapter.getItems());
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the share SDK so that platforms answering this way can reach
        // ShareHelper's listener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void registerHomeReceiver() {
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, filter);
    }

    /**
     * The null check and the catch let this run on a pause when no receiver is registered.
     */
    private void unregisterHomeReceiver() {
        try {
            if (homeKeyReceiver != null) {
                unregisterReceiver(homeKeyReceiver);
                homeKeyReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();

            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String SYSTEM_REASON = "reason";
                String SYSTEM_HOME_KEY = "homekey";

                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra(SYSTEM_REASON);

                    // The system sends ACTION_CLOSE_SYSTEM_DIALOGS with reason homekey on a home
                    // press. The screen closes then, unless a share was started, in which case
                    // onResume closes it on return.
                    if (SYSTEM_HOME_KEY.equals(reason) && !itemTapped) {
                        finish();
                    }
                }
            }
        }
    }

    private class ShareItemAdapter extends ListDataAdapter<String> {

        public ShareItemAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;

            // Recycled rows reuse the holder stored in the tag, which skips the view lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_share_manager_item, null);
                holder = new ItemViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            String itemName = getItems().get(position);
            final int titleRes = ShareItemManager.getInstance().getTitleRes(itemName);
            holder.icon.setImageResource(ShareItemManager.getInstance().getIconRes(itemName));
            holder.title.setText(titleRes);

            return convertView;
        }

        private class ItemViewHolder {
            ImageView icon;
            TextView title;

            private void bindViews(View view) {
                icon = (ImageView) view.findViewById(R.id.share_icon);
                title = (TextView) view.findViewById(R.id.share_title);
            }

            ItemViewHolder(View view) {
                bindViews(view);
            }
        }
    }
}
