/*
 * Shows a paged two-column grid of themes for one category, whose id and title come from the
 * launching Intent. onCreate binds the views, reads the Intent and sends the first request, then
 * updateUi sets the grid and a scroll listener. When the footer row scrolls into view, the
 * listener schedules the next page one second later. Each successful page is appended to
 * mThemeOnlineNewList, which the adapter reads by reference, and moves mStart forward by mLimit.
 * The adapter is built only when the first page arrives. Tapping an item's image opens
 * ThemeDetailActivity with that theme's id.
 */
package com.taldalia.avatar.activity.table.theme;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import base.utils.NetworkUtils;
import base.utils.image.ImageCacheManager;
import base.utils.ToastUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.R;
import com.taldalia.avatar.activity.table.BaseActivity;
import com.taldalia.avatar.activity.table.models.ThemeOnlineNew;
import com.taldalia.avatar.activity.table.models.ThemeOnlineNewTotal;
import com.taldalia.avatar.activity.table.utils.TableApi;
import com.taldalia.avatar.activity.table.utils.TableNetworkImageViewForRecyclerView;
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.avatar.utils.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ThemeClassificationDetailActivity extends BaseActivity {

    /**
     * Category id from the "themeClassificationId" extra. It is sent twice: once inside the
     * request URL and once as the "id" post parameter.
     */
    private int mThemeClassificationId;

    /**
     * Set when a delayed load is scheduled. It is cleared when the response or error for the
     * request arrives, so it guards both the one-second delay and the pending request.
     */
    private boolean mThemeClassificationIsLoading;

    private TextView mTvTitleThemeClassificationDetail;
    private ImageButton mIbtnBackThemeClassificationDetail;
    private RecyclerView mRecyclerViewThemeClassificationDetail;

    /**
     * Stays null until a first page with items arrives, which is why every use in getData checks
     * for null.
     */
    private ClassificationAdapter mThemeClassificationAdapter;
    /**
     * The adapter stores this same list object, so appending here and calling notifyDataSetChanged
     * is enough to show new rows. The click handler also reads items from it by adapter position.
     */
    private List<ThemeOnlineNew> mThemeOnlineNewList = new ArrayList<>();

    /**
     * Runs the delayed page loads; onDestroy removes its pending callbacks.
     */
    private Handler mThemeClassificationHandler = new Handler();

    /**
     * Offset of the next page to request. It grows by mLimit after each non-empty page: 0, then 4,
     * then 8.
     */
    private int mStart = 0;
    /**
     * Page size, sent as "limit". A page with fewer items than this is taken to be the last one.
     */
    private int mLimit = 4;

    private String TAG = "ThemeClassificationDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // getActionBar returns null when the window has no action bar, hence the check before
        // hiding it.
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.tlt_activity_classification_detail);

        // Starts paging from an empty list at offset 0, so the first response takes the
        // adapter-creating branch.
        mThemeOnlineNewList.clear();
        mStart = 0;

        // initView must run first because initEvent sets listeners on the views it finds.
        // initEvent also sends the first request.
        initView();
        initEvent();
        updateUi();

    }

    private void initView() {
        mTvTitleThemeClassificationDetail = (TextView) findViewById(R.id.tv_activity_theme_or_wallpaper_detail_tab_title);
        mIbtnBackThemeClassificationDetail = (ImageButton) findViewById(R.id.ibtn_activity_theme_or_wallpaper_detail_back);
        mRecyclerViewThemeClassificationDetail = (RecyclerView) findViewById(R.id.recycler_view_activity_classification_detail);
    }

    private void initEvent() {
        mIbtnBackThemeClassificationDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeClassificationDetailActivity.this.finish();
            }
        });

        // Tapping the title closes the screen, the same as the back button.
        mTvTitleThemeClassificationDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThemeClassificationDetailActivity.this.finish();
            }
        });


        Intent intent = getIntent();
        // Falls back to 1 when the extra is absent.
        mThemeClassificationId = intent.getIntExtra("themeClassificationId", 1);
        String themeClassificationTitle = intent.getStringExtra("themeClassificationTitle");
        mTvTitleThemeClassificationDetail.setText(themeClassificationTitle);
        /*
        * 第一次加载数据
        * */
        getData();
    }


    /*
    * 网络请求
    * */
    private void getData() {
        // The same id, offset and limit also go into the URL built just below, so the server gets
        // them both ways.
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + mThemeClassificationId);
        params.put("start", mStart + "");
        params.put("limit", mLimit + "");

        AtApiUtils.postString(TableApi.themeCassificationDetailUrl(mThemeClassificationId, mStart, mLimit), params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Cleared before the body is checked, so even a failed response lets the scroll
                // listener schedule another load.
                mThemeClassificationIsLoading = false;

                ApiResponse<ThemeOnlineNewTotal> response = new ApiResponse<>(jsonObject, new TypeToken<ThemeOnlineNewTotal>() {
                });
                if (!response.ok) {
                    ToastUtils.showToast(ThemeClassificationDetailActivity.this, R.string.tlt_error_network_timeout);
                } else {
                    Log.i(TAG, " get data from server result:" + response);
                    ThemeOnlineNewTotal themeOnlineNewTotal = response.getData();
                    List<ThemeOnlineNew> listTemp = themeOnlineNewTotal.getList();
                    // An empty page only shows the toast. mStart does not move, so the next scroll
                    // asks for the same offset again.
                    if (listTemp.size() != 0) {
                        // A short page still gets appended and still moves the offset. Only the
                        // toast marks it as the end.
                        if (listTemp.size() < mLimit) {
                            if (mThemeClassificationAdapter != null) {
                                mThemeClassificationAdapter.notifyItemChanged(mThemeClassificationAdapter.getItemCount() - 1);
                            }
                            ToastUtils.showToast(ThemeClassificationDetailActivity.this, R.string.tlt_already_latest_data);
                        }
                        mThemeOnlineNewList.addAll(listTemp);

                        // Pads the list with blank entries up to 4. For example, 3 themes on the
                        // first page get one blank added, giving size 4. The click handler ignores
                        // entries whose id is 0.
                        if (mThemeOnlineNewList.size() < 4) {
                            for (int i = mThemeOnlineNewList.size(); i < 4; i++) {
                                ThemeOnlineNew themeOnlineNew = new ThemeOnlineNew();
                                mThemeOnlineNewList.add(themeOnlineNew);
                            }
                        }

                        // Only the first page creates the adapter and attaches it. Later pages
                        // reuse it, because it reads the same list.
                        if (mStart == 0) {
                            mThemeClassificationAdapter = new ClassificationAdapter(mThemeOnlineNewList);
                            mRecyclerViewThemeClassificationDetail.setAdapter(mThemeClassificationAdapter);
                        }

                        if (mThemeClassificationAdapter != null) {
                            mThemeClassificationAdapter.notifyDataSetChanged();
                        }

                        // The offset moves by the requested size, not the received size. For
                        // example, 3 items returned at start 4 make the next start 8.
                        mStart = mStart + mLimit;
                    } else {
                        ToastUtils.showToast(ThemeClassificationDetailActivity.this, R.string.tlt_already_latest_data);
                    }

                    // The last adapter position is the footer, so this redraws the footer row
                    // after every successful response.
                    if (mThemeClassificationAdapter != null) {
                        mThemeClassificationAdapter.notifyItemChanged(mThemeClassificationAdapter.getItemCount() - 1);
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i(TAG, "volleyError:" + volleyError);
                // Clearing the flag on error lets the next scroll at the bottom retry the same
                // page.
                mThemeClassificationIsLoading = false;
                ToastUtils.showToast(ThemeClassificationDetailActivity.this, R.string.tlt_error_network_timeout);
                if (mThemeClassificationAdapter != null) {
                    mThemeClassificationAdapter.notifyItemChanged(mThemeClassificationAdapter.getItemCount() - 1);
                }
            }
        }, this);

    }

    @Override
    protected void onDestroy() {
        // Drops any getData still waiting in the one-second delay, so it cannot run after the
        // screen is gone.
        mThemeClassificationHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /*
    * 更新UI
    * */
    private void updateUi() {
        // Two columns. The adapter's span lookup makes the footer fill both.
        mRecyclerViewThemeClassificationDetail.setLayoutManager(new GridLayoutManager(this, 2));

        mRecyclerViewThemeClassificationDetail.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager manager = (GridLayoutManager) mRecyclerViewThemeClassificationDetail.getLayoutManager();
                // Works out whether the user has reached the end: item count is list size plus one
                // footer. For example, 8 themes give a count of 9 with the footer at position 8,
                // so a last visible position of 8 gives 8 + 1 == 9 and a load is triggered.
                int lastPosVisibleItem = manager.findLastVisibleItemPosition();
                int totalItemCount = mThemeClassificationAdapter.getItemCount();
                if (totalItemCount == lastPosVisibleItem + 1 && !mThemeClassificationIsLoading) {
                    // Set before posting, so further scroll events do not queue more loads until a
                    // response or error clears it.
                    mThemeClassificationIsLoading = true;
                    mThemeClassificationHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getData();
                        }
                    }, 1000);
                }

            }
        });

    }


    /**
     * 分类详细
     */
    private class ClassificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        // 数据源/模型
        private List<ThemeOnlineNew> mThemeOnlineNewArrayList;

        /**
         * Keeps the passed list itself, not a copy, so changes the activity makes to it reach the
         * adapter.
         */
        public ClassificationAdapter(List<ThemeOnlineNew> themeOnlineNewArrayList) {
            mThemeOnlineNewArrayList = themeOnlineNewArrayList;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // Needs the layout manager already on the RecyclerView. updateUi sets it in onCreate,
            // and the adapter is attached only later, in a response.
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The footer spans every column (2 here) and each theme takes one, so the
                        // footer always sits on its own full row.
                        return (getItemViewType(position) == ItemType.TYPE_FOOTER.ordinal()) ? gridManager.getSpanCount() : 1;
                    }
                });
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holderResult = null;
            LayoutInflater inflater = LayoutInflater.from(ThemeClassificationDetailActivity.this);
            // Any other type yields null. getItemViewType returns only these two ordinals.
            if (viewType == ItemType.TYPE_ITEM.ordinal()) {
                View view = inflater.inflate(R.layout.tlt_list_item_theme_general, parent, false);
                holderResult = new ClassificationHolder(view);
            } else if (viewType == ItemType.TYPE_FOOTER.ordinal()) {
                View view = inflater.inflate(R.layout.tlt_item_foot, parent, false);
                holderResult = new FooterHolder(view);
            }
            return holderResult;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The footer holder has nothing to bind, so only theme rows read from the list.
            if (holder instanceof ClassificationHolder) {
                ThemeOnlineNew entity = mThemeOnlineNewArrayList.get(position);
                ((ClassificationHolder) holder).bindResource(entity);
            }
        }

        @Override
        public int getItemCount() {
            // One extra position for the footer, so the count is never below 1, even when the list
            // is empty.
            return mThemeOnlineNewArrayList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // 最后一个位置的视图类型是TYPE_FOOTER
            if (position + 1 == getItemCount()) {
                return ItemType.TYPE_FOOTER.ordinal();
            } else {
                return ItemType.TYPE_ITEM.ordinal();
            }
        }

        class ClassificationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TableNetworkImageViewForRecyclerView mNwivThemeClassificationDetail;
            private TextView mTvThemeClassificationDetailZenbi;
            private FrameLayout mFlytZenbi;

            public ClassificationHolder(View itemView) {
                super(itemView);
                // Only the image is clickable, not the whole row.
                mNwivThemeClassificationDetail = (TableNetworkImageViewForRecyclerView) itemView.findViewById(R.id.ibtn_list_item_theme_general_detail);
                mTvThemeClassificationDetailZenbi = (TextView) itemView.findViewById(R.id.tv_list_item_theme_general_zenbi);
                mFlytZenbi = (FrameLayout) itemView.findViewById(R.id.flyt_list_item_theme_general_zenbi);
                mNwivThemeClassificationDetail.setOnClickListener(this);
            }

            public void bindResource(ThemeOnlineNew entity) {

                String imageUrl = entity.getImageSpecificTypeUrl("thumbnail");
                mNwivThemeClassificationDetail.setImageUrl(imageUrl, ImageCacheManager.getInstance().getImageLoader(true));
                long zenbi = entity.getZenPrice();
                // A zero price hides the badge with alpha 0, so it keeps its space. Because
                // holders are recycled, both branches set alpha, or a reused row could show an old
                // price.
                if (zenbi == 0) {
                    mFlytZenbi.setAlpha((float) 0);
                } else {
                    mFlytZenbi.setAlpha((float) 1);
                    String zenbiString = Long.toString(zenbi);
                    mTvThemeClassificationDetailZenbi.setText(zenbiString);
                }
            }

            @Override
            public void onClick(View v) {
                // With no network, the tap only shows a message.
                if (!NetworkUtils.isNetworkAvailable(ThemeClassificationDetailActivity.this)) {
                    NetworkUtils.showToast(ThemeClassificationDetailActivity.this, getString(R.string.tlt_no_network_now));
                    return;
                }
                // NO_POSITION covers a holder that is not bound to a current position. Entries
                // with id 0 open nothing.
                if (getAdapterPosition() == RecyclerView.NO_POSITION || mThemeOnlineNewList.get(getAdapterPosition()).getId() == 0) {
                    return;
                }

                Intent intent = new Intent(ThemeClassificationDetailActivity.this, ThemeDetailActivity.class);
                intent.putExtra("themeId", mThemeOnlineNewList.get(getAdapterPosition()).getId());
                startActivity(intent);
            }
        }

        class FooterHolder extends RecyclerView.ViewHolder {
            public FooterHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * 自定义切换数据项的类型
     */
    public enum ItemType {
        /**
         * The ordinals are used as view types: 0 for a theme row, 1 for the footer.
         */
        TYPE_ITEM,
        TYPE_FOOTER
    }

}
