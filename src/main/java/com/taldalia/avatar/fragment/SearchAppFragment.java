/*
 * Shows one page of apps in a grid. newInstance stores the app list and page index in the
 * arguments. onCreateView reads them back and copies the apps into its own list, which it hands to
 * an AppSearchAdapter; when the list is empty or absent, it clears the adapter instead.
 */
package com.taldalia.avatar.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import base.utils.widget.MultiGridView;

import com.taldalia.avatar.R;
import com.taldalia.avatar.models.AppDto;
import com.taldalia.avatar.search.AppSearchAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchAppFragment extends Fragment {

	private int mPageIndex;
    private List<AppDto> mApps = new ArrayList<AppDto>();

    private MultiGridView mAppList;
    private AppSearchAdapter mAppAdapter;

    private ArrayList<AppDto> mApp = new ArrayList<AppDto>();
    public static SearchAppFragment newInstance(Context context, List<AppDto> mApps, int pageIndex) {
        // Kept in the arguments, so a fragment the system recreates still has its apps.
        Bundle args = new Bundle();
        args.putSerializable("apps", new ArrayList<AppDto>(mApps));
        args.putInt("pageIndex", pageIndex);
        SearchAppFragment fragment = (SearchAppFragment) SearchAppFragment.instantiate(
                context, SearchAppFragment.class.getName(), args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments come from newInstance; apps may be null or empty, and the branch below handles
        // both cases.
        mApps = (List<AppDto>) getArguments().getSerializable("apps");
        mPageIndex = getArguments().getInt("pageIndex");
        View rootView = inflater.inflate(R.layout.app_banner_fragment, container, false);
        this.mAppList = (MultiGridView) rootView.findViewById(R.id.list_app);

        mAppAdapter = new AppSearchAdapter(this.getActivity());
        this.mAppList.setAdapter(mAppAdapter);
        if (mApps == null || mApps.size() == 0) {
            mApp.clear();
            if (mAppAdapter.getCount() > 0) {
                mAppAdapter.getItems().clear();
                mAppAdapter.notifyDataSetChanged();
            }
        } else {
            // mApp is cleared and refilled rather than replaced, and that same list is the one the
            // adapter receives.
            mApp.clear();
            for (int i = 0; i < mApps.size(); i++) {
                mApp.add(mApps.get(i));
            }
            mAppAdapter.setItems(mApp);
        }

        return rootView;
    }
}
