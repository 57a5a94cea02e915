/*
 * Shows theme categories as a two-column grid of icons with their aliases. Each time the view is
 * created, the list is emptied, a request is sent and the grid layout is set. A successful
 * response replaces the list with the server data and attaches a new adapter built on it. Tapping
 * a category icon opens ThemeClassificationDetailActivity with that category's id and alias. The
 * instance is kept when the activity is recreated.
 */
package com.taldalia.avatar.activity.table.theme;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.utils.NetworkUtils;
import base.utils.image.ImageCacheManager;
import base.utils.ToastUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.taldalia.avatar.R;
import com.taldalia.avatar.activity.table.models.ThemeOnlineCate;
import com.taldalia.avatar.activity.table.utils.TableApi;
import com.taldalia.avatar.activity.table.utils.TableNetworkImageViewForRecyclerView;
import com.taldalia.avatar.utils.AtApiUtils;
import com.taldalia.avatar.utils.ApiResponse;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ThemeClassificationFragment extends Fragment {

    private RecyclerView mRecyclerViewThemeClassification;
    ////////////////////////recyclerView数据源//////////////////////////
    private List<ThemeOnlineCate> mThemeOnlineCateList = new ArrayList();
    ////////////////////////recyclerView适配器//////////////////////////
    private ThemeClassificationAdapter mThemeClassificationAdapter;

    private String TAG = "ThemeClassificationFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity 重新创建时保留此 Fragment 实例，而不是重新创建
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout for the category grid, inflated by inflateAndSetupView.
        int t = R.layout.tlt_fragment_theme_classification;
        return inflateAndSetupView(inflater, container, t);
    }


    /**
     * 通过反射将 mChildFragmentManager 置空
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Looks up the private field by name on the support Fragment class. If it is missing or
        // cannot be set, the exception is wrapped in a RuntimeException and thrown from onDetach.
        try {
            Field childFragmentManager =
                    Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 加载布局，初始化列表并请求数据
     */
    public View inflateAndSetupView(LayoutInflater inflater, ViewGroup container, int resouceId) {

        View v = inflater.inflate(resouceId, container, false);

        mRecyclerViewThemeClassification = (RecyclerView) v.findViewById(R.id.recycler_view_theme_classification);

        // Because the instance is retained, this list can still hold data from an earlier view. It
        // is emptied before the new request.
        mThemeOnlineCateList.clear();

        loadDataFromServer();

        updateUi();

        return v;
    }


    /**
     * 分类列表
     */
    public void updateUi() {

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerViewThemeClassification.setLayoutManager(layoutManager);
    }

    private void loadDataFromServer() {

        AtApiUtils.postString(TableApi.themeCassificationUrl(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                ApiResponse<List<ThemeOnlineCate>> response = new ApiResponse<>(jsonObject, new TypeToken<List<ThemeOnlineCate>>() {
                });
                if (!response.ok) {
                    ToastUtils.showToast(getActivity(), R.string.tlt_error_network_timeout);
                } else {
                    Log.i(TAG, " get data from server result:" + response);
                    // Replaces the field with the server's list. The new adapter and the click
                    // handler both read this same list.
                    mThemeOnlineCateList = response.getData();
                    mThemeClassificationAdapter = new ThemeClassificationAdapter(mThemeOnlineCateList);
                    mRecyclerViewThemeClassification.setAdapter(mThemeClassificationAdapter);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i(TAG, "volleyError:" + volleyError);
                // getActivity() returns null once the fragment is detached. Any exception from the
                // toast is caught and printed instead of propagating.
                try {
                    ToastUtils.showToast(getActivity(), R.string.tlt_error_network_timeout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this);
    }

    class ThemeClassificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The initial empty list is always replaced by the constructor argument.
         */
        private List<ThemeOnlineCate> mThemeOnlineCateArrayList = new ArrayList<>();

        public ThemeClassificationAdapter(List<ThemeOnlineCate> themeOnlineCateArrayList) {
            mThemeOnlineCateArrayList = themeOnlineCateArrayList;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.tlt_list_item_classification, parent, false);
            return new ThemeClassificationHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Positions map straight onto the list; this adapter has no footer.
            ThemeOnlineCate entity = mThemeOnlineCateArrayList.get(position);
            ((ThemeClassificationHolder) holder).bindResource(entity);
        }

        @Override
        public int getItemCount() {
            return mThemeOnlineCateArrayList.size();
        }

        class ThemeClassificationHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TableNetworkImageViewForRecyclerView mNwivThemeClassification;
            private TextView mTvThemeClassification;

            public ThemeClassificationHolder(View itemView) {
                super(itemView);
                mNwivThemeClassification = (TableNetworkImageViewForRecyclerView) itemView.findViewById(R.id.ibtn_nature);
                mTvThemeClassification = (TextView) itemView.findViewById(R.id.tv_nature);
                mNwivThemeClassification.setOnClickListener(this);
            }

            public void bindResource(ThemeOnlineCate themeOnlineCate) {
                String imageUrl = themeOnlineCate.getIconUrl();
                // Loads the category icon through the shared image loader; the alias goes under
                // it.
                mNwivThemeClassification.setImageUrl(imageUrl, ImageCacheManager.getInstance().getImageLoader(true));
                String alias = themeOnlineCate.getAlias();
                mTvThemeClassification.setText(alias);
            }

            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    NetworkUtils.showToast(getActivity(), getActivity().getString(R.string.tlt_no_network_now));
                    return;
                }

                Intent intent = new Intent(getActivity(), ThemeClassificationDetailActivity.class);
                // Reads the id and alias from the fragment's list field, the same list this
                // adapter was built on.
                intent.putExtra("themeClassificationId", mThemeOnlineCateList.get(getAdapterPosition()).getId());
                intent.putExtra("themeClassificationTitle", mThemeOnlineCateList.get(getAdapterPosition()).getAlias());
                startActivity(intent);


            }
        }
    }

}
