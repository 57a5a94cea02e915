/*
 * Shows the wallpapers of one category as a three-column grid, loaded from the server page by
 * page. onCreate calls initView, then initEvent, which reads the category id and title from the
 * intent and requests the first page, then updateUi, which sets the grid and the scroll listener.
 * Each reply adds items to mWallpaperOnlineList, which the adapter holds by reference. A reply may
 * pad the list with empty items, builds the adapter on the first page and advances mStart. When
 * the footer cell scrolls into view, the listener sets the loading flag and schedules getData
 * after one second on a Handler, whose callbacks onDestroy removes.
 */
package com.taldalia.avatar.activity.table.wallpaper;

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
import base.utils.ToastUtils;
import base.utils.image.ImageCacheManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.R;
import com.taldalia.avatar.activity.table.BaseActivity;
import com.taldalia.avatar.activity.table.models.WallpaperOnline;
import com.taldalia.avatar.activity.table.models.WallpaperOnlineTotal;
import com.taldalia.avatar.activity.table.utils.TableApi;
import com.taldalia.avatar.activity.table.utils.TableNetworkImageViewForRecyclerView;
import com.taldalia.avatar.utils.ApiResponse;
import com.taldalia.avatar.utils.AtApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// use one GridLayout and make it header or bottom support full line.
public class WallpaperClassificationDetailActivity extends BaseActivity {

    /**
     * Category id from the intent; it is 1 when the extra is missing.
     */
    private int mWallpaperClassificationId;
    /**
     * Set by the scroll listener when it schedules a load. Cleared by both the reply and the error
     * listener, so at most one load is pending.
     */
    private boolean mWallpaperClassificationIsLoading;
    private ImageButton mWallpaperClassificationBackButton;
    private TextView mWallpaperClassificationTitle;
    private RecyclerView mWallpaperClassificationRecyclerView;
    private ClassificationAdapter mWallpaperClassificationAdapter;
    /**
     * The same list object the adapter displays and onClick reads, so list indexes and adapter
     * positions match.
     */
    private List<WallpaperOnline> mWallpaperOnlineList = new ArrayList<>();
    /**
     * Runs the delayed load-more request. onDestroy removes its pending callbacks.
     */
    private Handler mWallpaperClassificationHandler = new Handler();
    /**
     * Offset of the next page. It goes up by mLimit after each non-empty reply: 0, then 9, then
     * 18.
     */
    private int mStart = 0;
    /**
     * Page size sent as "limit", and the size the first page is padded to.
     */
    private int mLimit = 9;

    private String TAG = "WallpaperClassificationDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getActionBar can return null, for example with a theme that has no action bar.
        if (getActionBar() != null) {
            getActionBar().hide();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.tlt_activity_classification_detail_wallpaper);

        mWallpaperOnlineList.clear();
        mStart = 0;

        initView();
        initEvent();
        updateUi();
    }

    private void initView() {
        mWallpaperClassificationTitle = (TextView) findViewById(R.id.tv_activity_theme_or_wallpaper_detail_tab_title);
        mWallpaperClassificationBackButton = (ImageButton) findViewById(R.id.ibtn_activity_theme_or_wallpaper_detail_back);
        mWallpaperClassificationRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_activity_classification_wallpaper_detail);
    }

    private void initEvent() {
        mWallpaperClassificationBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWallpaperClassificationTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /* read the classification id and title from the intent. */
        Intent intent = getIntent();
        // The id is read before getData below, which puts it into the request.
        mWallpaperClassificationId = intent.getIntExtra("wallpaperClassificationId", 1);
        String title = intent.getStringExtra("wallpaperClassificationTitle");
        mWallpaperClassificationTitle.setText(title);

        // The first page is requested here, so initView must already have run.
        getData();
    }

    private void getData() {

        // The same id, start and limit go into both the POST parameters and the URL.
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("id", mWallpaperClassificationId + "");
        requestParams.put("start", mStart + "");
        requestParams.put("limit", mLimit + "");
        String requestUrl = TableApi.wallpaperCassificationDetailUrl(mWallpaperClassificationId,
                mStart, mLimit);

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Cleared before the reply is parsed, so a failed or empty reply still lets the
                // next scroll trigger a load.
                mWallpaperClassificationIsLoading = false;
                ApiResponse<WallpaperOnlineTotal> apiResponse = new ApiResponse<>(response, new TypeToken<WallpaperOnlineTotal>() {
                });
                /* when loading fail */
                if (!apiResponse.ok) {
                    ToastUtils.showToast(WallpaperClassificationDetailActivity.this, R.string.tlt_error_network_timeout);
                } else {

                    Log.i(TAG, " get data from server result:" + apiResponse);

                    List<WallpaperOnline> wallpaperOnlineArrayList = apiResponse.getData().getList();

                    /* when there is no more classification resource */
                    if (wallpaperOnlineArrayList.size() == 0) {
                        ToastUtils.showToast(WallpaperClassificationDetailActivity.this, R.string.tlt_already_latest_data);
                    } else {
                        /* when fewer items than the limit came back */
                        if (wallpaperOnlineArrayList.size() < mLimit) {

                            if (mWallpaperClassificationAdapter != null) {
                                mWallpaperClassificationAdapter.notifyItemChanged(mWallpaperClassificationAdapter.getItemCount() - 1);
                            }

                            ToastUtils.showToast(WallpaperClassificationDetailActivity.this, R.string.tlt_already_latest_data);
                        }
                        mWallpaperOnlineList.addAll(wallpaperOnlineArrayList);
                        /*fill the null data */
                        if (mWallpaperOnlineList.size() < 9) {
                            for (int i = mWallpaperOnlineList.size(); i < 9; i++) {
                                WallpaperOnline wallpaperOnline = new WallpaperOnline();
                                mWallpaperOnlineList.add(wallpaperOnline);
                            }
                        }

                        // The adapter is built only for the first page; later pages reach it
                        // through the shared list and notifyDataSetChanged.
                        if (mStart == 0) {
                            mWallpaperClassificationAdapter = new ClassificationAdapter(mWallpaperOnlineList);
                            mWallpaperClassificationRecyclerView.setAdapter(mWallpaperClassificationAdapter);
                        }

                        if (mWallpaperClassificationAdapter != null) {
                            mWallpaperClassificationAdapter.notifyDataSetChanged();
                        }
                        // Advances by the page size, not by the number of items received.
                        mStart = mStart + mLimit;
                    }

                    // The last adapter position is the footer, so this refreshes the footer after
                    // every successful reply.
                    if (mWallpaperClassificationAdapter != null) {
                        mWallpaperClassificationAdapter.notifyItemChanged(mWallpaperClassificationAdapter.getItemCount() - 1);
                    }

                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i(TAG, " volleyError:" + volleyError);
                // mStart is not changed on error, so the next scroll retries the same page.
                mWallpaperClassificationIsLoading = false;
                ToastUtils.showToast(WallpaperClassificationDetailActivity.this, R.string.tlt_error_network_timeout);
                if (mWallpaperClassificationAdapter != null) {
                    mWallpaperClassificationAdapter.notifyItemChanged(mWallpaperClassificationAdapter.getItemCount() - 1);
                }
            }
        };

        AtApiUtils.postString(requestUrl, requestParams, responseListener, errorListener, this);
    }

    private void updateUi() {

        /*get 3 resources in each line */
        mWallpaperClassificationRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        mWallpaperClassificationRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager layoutManager = (GridLayoutManager) mWallpaperClassificationRecyclerView.getLayoutManager();

                /* Judge if item position is the last position. */
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // The loading flag is cleared when the reply or error arrives, so it blocks repeat
                // triggers until the request has finished.
                if (lastVisibleItem + 1 == mWallpaperClassificationAdapter.getItemCount() && !mWallpaperClassificationIsLoading) {
                    /* load more classification */
                    mWallpaperClassificationIsLoading = true;

                    // Waits 1000 ms before requesting. Removing callbacks in onDestroy stops a
                    // request from starting after the activity is gone.
                    mWallpaperClassificationHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getData();
                        }
                    }, 1000);
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler.
        mWallpaperClassificationHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The ordinals are the view-type ints: TYPE_ITEM is 0 and TYPE_FOOTER is 1.
     */
    public enum ItemType {TYPE_ITEM, TYPE_FOOTER}

    /* create class for classification adapter */
    private class ClassificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The activity's list itself, not a copy, so items the activity adds appear after a notify
         * call.
         */
        private List<WallpaperOnline> mWallpaperOnlineArrayList;

        public ClassificationAdapter(List<WallpaperOnline> wallpaperOnlineArrayList) {
            mWallpaperOnlineArrayList = wallpaperOnlineArrayList;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = ((GridLayoutManager) manager);
                ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The footer fills the whole row (3 cells); each wallpaper takes one cell.
                        return getItemViewType(position) == ItemType.TYPE_FOOTER.ordinal() ? gridManager.getSpanCount() : 1;
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stays null only for a view type other than the two getItemViewType returns.
            RecyclerView.ViewHolder holder = null;

            LayoutInflater inflater = LayoutInflater.from(WallpaperClassificationDetailActivity.this);
            if (viewType == ItemType.TYPE_ITEM.ordinal()) {
                View view = inflater.inflate(R.layout.tlt_list_item_wallpaper_general, parent, false);
                holder = new ClassificationHolder(view);
            } else if (viewType == ItemType.TYPE_FOOTER.ordinal()) {
                View view = inflater.inflate(R.layout.tlt_item_foot, parent, false);
                holder = new FooterHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            /*bindViewHolder of ClassificationHolder*/

            if (holder instanceof ClassificationHolder) {
                // Only wallpaper holders get data; the footer is skipped, and for wallpaper
                // positions the position is always below the list size.
                WallpaperOnline wallpaperOnline = mWallpaperOnlineArrayList.get(position);
                ((ClassificationHolder) holder).bindResource(wallpaperOnline);
            }
        }

        @Override
        public int getItemCount() {

            /* add one temp item as footer item to loading data in bottom */
            return mWallpaperOnlineArrayList.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position is the footer; every other position is a wallpaper cell.
            return position + 1 == getItemCount() ? ItemType.TYPE_FOOTER.ordinal() : ItemType.TYPE_ITEM.ordinal();
        }

        /* holder for one wallpaper item */
        class ClassificationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TableNetworkImageViewForRecyclerView mNwivWallpaperClassificationDetail;
            private TextView mTvWallpaperClassificationDetail;
            private FrameLayout mFlytZenbiWallpaperClassificationDetail;

            public ClassificationHolder(View view) {
                super(view);
                mNwivWallpaperClassificationDetail = (TableNetworkImageViewForRecyclerView) view.findViewById(R.id.ibtn_list_item_wallpaper_general_detail);
                mTvWallpaperClassificationDetail = (TextView) view.findViewById(R.id.tv_list_item_wallpaper_general_zenbi);
                mFlytZenbiWallpaperClassificationDetail = (FrameLayout) view.findViewById(R.id.flyt_list_item_wallpaper_general_zenbi);
                mNwivWallpaperClassificationDetail.setOnClickListener(this);
            }

            /*bind data for classification data*/
            public void bindResource(WallpaperOnline wallpaperOnline) {

                /* get WallpaperImage thumbnail url */
                String wallpaperImageThumbnailUrl = wallpaperOnline.getImageSpecificTypeUrl("thumbnail");
                // Loads the thumbnail variant through the shared loader from ImageCacheManager.
                mNwivWallpaperClassificationDetail.setImageUrl(wallpaperImageThumbnailUrl, ImageCacheManager.getInstance().getImageLoader(true));

                long wallpaperPrice = wallpaperOnline.getZenPrice();
                // Holders are reused, so both branches set the badge alpha; otherwise a free
                // wallpaper could show a badge left from an earlier item.
                if (wallpaperPrice == 0) {
                    mFlytZenbiWallpaperClassificationDetail.setAlpha(0f);
                } else {
                    mFlytZenbiWallpaperClassificationDetail.setAlpha(1f);
                    String wallpaperZenbi = Long.toString(wallpaperPrice);
                    mTvWallpaperClassificationDetail.setText(wallpaperZenbi);
                }

            }

            @Override
            public void onClick(View view) {

                // Without a network, only a toast is shown and no detail screen opens.
                if (!NetworkUtils.isNetworkAvailable(WallpaperClassificationDetailActivity.this)) {
                    NetworkUtils.showToast(WallpaperClassificationDetailActivity.this, getString(R.string.tlt_no_network_now));
                    return;
                } else if (getAdapterPosition() != RecyclerView.NO_POSITION
                        && mWallpaperOnlineList.get(getAdapterPosition()).getId() != 0) {
                    Intent intent = new Intent(WallpaperClassificationDetailActivity.this, WallpaperDetailActivity.class);
                    int wallpaperId = mWallpaperOnlineList.get(getAdapterPosition()).getId();
                    // WallpaperDetailActivity receives the wallpaper to show through the
                    // "wallpaperId" extra.
                    intent.putExtra("wallpaperId", wallpaperId);
                    startActivity(intent);
                }

            }
        }

        /**
         * The footer binds no data; its layout is shown as inflated.
         */
        class FooterHolder extends RecyclerView.ViewHolder {
            public FooterHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
