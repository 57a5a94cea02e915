/*
 * Ranking page for one ranking type: the current user's own entry (icon, rank, score) sits above a
 * list of ranked users. Construction starts a chain of requests. getMyData asks DataServer for the
 * user's own data, its success callback calls getRankingData, and that request's success calls
 * showRanking, which fills the header and attaches a new adapter. On errors the chain stops with
 * at most a log line, so nothing is shown. The type value picks the layout and, in setNumberText,
 * the score label used for the header and every list row.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.MasterRankData;
import com.taldalia.avatar.appcenter.network.DataGetListener;
import com.taldalia.avatar.appcenter.network.DataServer;
import com.taldalia.avatar.appcenter.untils.StartActivity2;
import com.taldalia.avatar.models.LogL;

import base.utils.image.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户榜
 */
public class MasterRankingView extends RelativeLayout {
    /**
     * Kept for string lookups, the adapter's inflater and starting the suggest page.
     */
    private Context context;
    /**
     * Ranking type: 0 and 1 use the install layout, and 2 uses the interaction layout with a
     * suggest button. The constructors taking an AttributeSet leave it at 0.
     */
    private int type;

    private TextView meNameView, myNumberView, myRankView;
    private NetworkImageView myIcon;
    private ListView rankListView;

    /**
     * Created in getMyData and handed to DataServer; read in showRanking only after both requests
     * report success.
     */
    private MasterRankData myData;
    /**
     * Created in getRankingData; the adapter keeps a reference to this list, not a copy.
     */
    ArrayList<MasterRankData> rankingList;
    private TextView suggestButton;

    public MasterRankingView(Context context, int type) {
        super(context);
        // type must be set before initView, because initView uses it to choose the layout and
        // setNumberText uses it to pick the label.
        this.type = type;
        initView(context);
    }

    public MasterRankingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MasterRankingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        View contentView = null;
        // Both layouts use the same ids for name, icon, number, rank and list. Only the
        // interaction layout adds the suggest button, so suggestButton stays null for types 0 and
        // 1.
        switch (type) {
            case 0:
            case 1:
                contentView = inflate(context, R.layout.fragment_master_install, this);
                meNameView = (TextView) contentView.findViewById(R.id.tv_me);
                myIcon = (NetworkImageView) contentView.findViewById(R.id.icon_mine);
                myNumberView = (TextView) contentView.findViewById(R.id.tv_my_number);
                myRankView = (TextView) contentView.findViewById(R.id.tv_my_rank);
                rankListView = (ListView) contentView.findViewById(R.id.lv_users_rank);
                break;
            case 2:
                contentView = inflate(context, R.layout.fragment_master_interaction, this);
                meNameView = (TextView) contentView.findViewById(R.id.tv_me);
                myIcon = (NetworkImageView) contentView.findViewById(R.id.icon_mine);
                myNumberView = (TextView) contentView.findViewById(R.id.tv_my_number);
                myRankView = (TextView) contentView.findViewById(R.id.tv_my_rank);
                rankListView = (ListView) contentView.findViewById(R.id.lv_users_rank);
                suggestButton = (TextView) contentView.findViewById(R.id.btn_suggest);
                break;
        }
        // The null check means the suggest page handler is attached only for type 2.
        if(suggestButton != null){
            suggestButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StartActivity2.startSuggestPage(context);
                }
            });
        }
        // Requests start as soon as the view is built; nothing is filled in until both calls
        // report success.
        getMyData();
    }

    /**
     * 显示榜单前先显示用户的成绩
     */
    private void showRanking() {
        // 设置我的排名
        meNameView.setVisibility(View.VISIBLE);
        setMyData(myData);
        // 设置排名列表
        RankingAdapter adapter = new RankingAdapter(context);
        adapter.setData(rankingList);
        rankListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置我的数据
     *
     * @param masterRankData
     */
    private void setMyData(MasterRankData masterRankData) {
        // 设置我的头像
        myIcon.setImageUrl(masterRankData.mUserIconUrl, ImageCacheManager.getInstance().getImageLoader(true));
        // 如果在50名以内则显示成绩排名，否则提示名次未上榜
        if (masterRankData.mUserRanking <= 50) {
            // The comparison is inclusive: a rank of 50 is shown, while 51 or higher gets the
            // not-ranked text.
            myRankView.setText(String.format(context.getString(R.string.master_ranking_my_rank), masterRankData.mUserRanking));
        } else {
            myRankView.setText(context.getString(R.string.master_no_rank));
        }
        // 设置我的成绩
        setNumberText(myNumberView, masterRankData.mUserNumber);

    }

    /**
     * 根据页面的不同设置成绩文字内容
     *
     * @param numberView
     * @param userNumber
     */
    private void setNumberText(TextView numberView, int userNumber) {
        // Each case formats the shared number template with a type-specific label and the value;
        // for type 1 and a score of 12, the active-number label and 12 are passed. Any other type
        // leaves the view's text unchanged.
        switch (type) {
            case 0:
                numberView.setText(String.format(
                        context.getString(R.string.master_ranking_number),
                        context.getString(R.string.master_ranking_install_number),
                        userNumber));
                break;
            case 1:
                numberView.setText(String.format(
                        context.getString(R.string.master_ranking_number),
                        context.getString(R.string.master_ranking_active_number),
                        userNumber));
                break;
            case 2:
                numberView.setText(String.format(
                        context.getString(R.string.master_ranking_number),
                        context.getString(R.string.master_ranking_interaction_number),
                        userNumber));
                break;
        }
    }

    /**
     * 获取我的排名信息
     */
    private void getMyData() {
        myData = new MasterRankData();
        // Only the success callback continues the chain; onGetDataOver and onGetDataError do
        // nothing, so a failed personal request leaves the page without a ranking list.
        DataServer.getMyUserRanking(context, myData, type, new DataGetListener() {
            @Override
            public void onGetDataSuccess() {
                LogL.d("MasterRankingActivity getMyData onGetDataSuccess>>");
                getRankingData();
            }

            @Override
            public void onGetDataOver() {

            }

            @Override
            public void onGetDataError(String errorMsg) {

            }
        });
    }

    /**
     * 获取排行榜数据
     */
    private void getRankingData() {
        rankingList = new ArrayList<MasterRankData>();
        // Success shows the page; over and error are only logged.
        DataServer.getUserRankingData(context, rankingList, type, new DataGetListener() {

            @Override
            public void onGetDataSuccess() {
                LogL.d("MasterRankingActivity getRankingData onGetDataSuccess>>");
                showRanking();
            }

            @Override
            public void onGetDataOver() {
                LogL.d("MasterRankingActivity getRankingData onGetDataOver>>");

            }

            @Override
            public void onGetDataError(String errorMsg) {
                LogL.d("MasterRankingActivity getRankingData onGetDataError>>" + errorMsg);
            }
        });
    }


    /**
     * List adapter over the ranking data. Each row calls the outer view's setNumberText, so row
     * scores carry the same type label as the header.
     */
    private class RankingAdapter extends BaseAdapter {
        LayoutInflater inflater;
        private List<MasterRankData> rankingData;

        public RankingAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public void setData(List<MasterRankData> rankingData) {
            this.rankingData = rankingData;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the list draws no rows until data is set.
            return rankingData == null ? 0 : rankingData.size();
        }

        @Override
        public Object getItem(int position) {
            // A position past the end gives null instead of throwing.
            return rankingData != null && rankingData.size() > position ? rankingData.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RankingViewHolder holder;
            // Rows are inflated only when the list has none to recycle. Recycled rows carry their
            // RankingViewHolder as tag, so findViewById runs once per inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_master_ranking_list, parent, false);
                holder = new RankingViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.numberView = (TextView) convertView.findViewById(R.id.tv_user_number);
                holder.rankView = (TextView) convertView.findViewById(R.id.tv_ranking);
                holder.iconView = (NetworkImageView) convertView.findViewById(R.id.icon_user);
                convertView.setTag(holder);
            } else {
                holder = (RankingViewHolder) convertView.getTag();
            }
            // 设置用户姓名
            holder.nameView.setText(rankingData.get(position).mUserName);
            // 设置成绩
            setNumberText(holder.numberView, rankingData.get(position).mUserNumber);
            // 设置名次
            holder.rankView.setText(String.format("%1$d", rankingData.get(position).mUserRanking));
            // 设置头像
            holder.iconView.setImageUrl(rankingData.get(position).mUserIconUrl, ImageCacheManager.getInstance().getImageLoader(true));
            return convertView;
        }

        /**
         * Caches the four child views of one row.
         */
        private class RankingViewHolder {
            TextView nameView, numberView, rankView;
            NetworkImageView iconView;
        }
    }
}
