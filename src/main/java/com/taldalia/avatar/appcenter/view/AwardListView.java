/*
 * Lists the user's award records, one page at a time, for a single rewardType. The list builds
 * itself in setupViews by adding a footer, asking DataServer for the first page into awardRecords
 * and attaching an adapter that reads that same list. When scrolling stops with the footer at the
 * bottom edge, loadMore requests the next page into the same list. The loading flag keeps a second
 * request from starting until a callback clears it. Rows show a draw status for rewardType 1 and a
 * copyable coupon code for other types.
 */
package com.taldalia.avatar.appcenter.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import base.utils.StringUtils;
import base.utils.ToastUtils;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.jason.AppDownloadAwardRecord2Show;
import com.taldalia.avatar.appcenter.network.DataGetListener;
import com.taldalia.avatar.appcenter.network.DataServer;
import com.taldalia.avatar.appcenter.view.applist.FootView;
import com.taldalia.avatar.models.LogL;

import java.util.ArrayList;

/**
 * Paged award list. It is its own scroll listener so that it can detect the end of the list.
 */
public class AwardListView extends ListView implements AbsListView.OnScrollListener {

	private Context context;
	private AwardAdapter adapter;

	/**
	 * Shared with the adapter and passed to every DataServer request, so pages fill the list that
	 * getCount and getView read.
	 */
	private ArrayList<AppDownloadAwardRecord2Show> awardRecords;
	private ClipboardManager clipboardManager;
	private int rewardType;
	private FootView footerView;
	/**
	 * True while a page request is in flight. onScrollStateChanged sets it, and the success, over
	 * and error callbacks clear it.
	 */
	private boolean loading = false;

	public AwardListView(Context context, AttributeSet attrs, int defStyleAttr, int rewardType) {
		super(context, attrs, defStyleAttr);
		this.rewardType = rewardType;
		setupViews(context);
	}

	public AwardListView(Context context, int rewardType) {
		// Passes a null AttributeSet. The chain ends in the four-argument constructor with
		// defStyleAttr 0.
		this(context, null, rewardType);
	}

	public AwardListView(Context context, AttributeSet attr, int rewardType) {
		this(context, attr, 0, rewardType);
	}

	private void setupViews(Context context) {
		this.context = context;

        footerView = new FootView(this.context);
        // The footer is added before setAdapter, which older platform versions require for header
        // and footer views.
        addFooterView(footerView);

		clipboardManager = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Colour 0 is fully transparent, so tapping a row shows no selector highlight.
		setSelector(new ColorDrawable(0));
		setOnScrollListener(this);

		// Starts the first request. Results arrive through the listener, which tells the adapter
		// to redraw.
		getMyAwardData();

		adapter = new AwardAdapter(this.context);
		setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void getMyAwardData() {
		// A new list is made here. loadMore later passes this same instance, so later pages go
		// into the same list.
		awardRecords = new ArrayList<AppDownloadAwardRecord2Show>();

		DataServer.getDownloadAwardData(context,awardRecords, rewardType, new DataGetListener() {

			@Override
			public void onGetDataSuccess() {
				adapter.notifyDataSetChanged();
				loading = false;
			}

			@Override
			public void onGetDataOver() {
				stopLoading();
			}

			@Override
			public void onGetDataError(String error) {
				// Errors come as strings. The exact network-error class name gives a no-network
				// toast, the GetDataOver text means no more data and stops loading, and anything
				// else gives a service-error toast.
				if (error.equals("com.android.volley.NetworkError")) {
					ToastUtils.show(context, context.getString(R.string.no_network));
				} else if (error.equals(context.getString(R.string.GetDataOver))) {
					//没有数据了
					stopLoading();
				} else {
					ToastUtils.show(context, context.getString(R.string.service_err));
				}
			}
		});

	}

	/**
	 * Updates the footer through setGetting and clears the loading flag so that the scroll check
	 * is free again.
	 */
	public void stopLoading() {
		footerView.setGetting();
		loading = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (scrollState == SCROLL_STATE_IDLE) {
			// Equality means the footer's bottom edge sits at the list's bottom edge, so the user
			// has scrolled to the end.
			if (footerView.getBottom() == view.getHeight()) {

				LogL.d("AppListCard onScrollStateChanged mFootView>>");
				if (footerView.getIsEnd() == false) {
					if (!loading) {
						// The flag is set after the request starts, and a callback clears it.
						// Until then, further idle scrolls at the bottom do nothing.
						loadMore();
						loading = true;
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	private void loadMore() {
		DataServer.getDownloadAwardData(context, awardRecords, rewardType, new DataGetListener() {

			@Override
			public void onGetDataSuccess() {
				adapter.notifyDataSetChanged();
				loading = false;
			}

			@Override
			public void onGetDataOver() {
				stopLoading();
			}

			@Override
			public void onGetDataError(String error) {
				// Every error clears the loading flag, so reaching the footer again can request
				// the page once more.
				loading = false;
				if (error.equals("com.android.volley.NetworkError")) {
					ToastUtils.show(context, context.getString(R.string.no_network));
				} else if (error.equals(context.getString(R.string.GetDataOver))) {
					//没有数据了
					stopLoading();
				} else {
					ToastUtils.show(context, context.getString(R.string.service_err));
				}
			}
		});
	}

	private class AwardAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public AwardAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return awardRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return awardRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the ID, so IDs are not stable.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;

			// Rows are recycled. A new row is inflated against the parent's layout params without
			// attaching it, and its holder is kept in the tag for reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.view_reward_list, parent, false);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.RewardTitle);
				holder.timeTypeView = (TextView) convertView.findViewById(R.id.TvTimeType);
				holder.timeView = (TextView) convertView.findViewById(R.id.RewardTime);
				holder.codeLayout = (LinearLayout) convertView.findViewById(R.id.ActivationCodeLayout);
				holder.codeView = (TextView) convertView.findViewById(R.id.TvActivationCode);
				holder.copyButton = (TextView) convertView.findViewById(R.id.btn_copy);
				holder.realRewardView = (TextView) convertView.findViewById(R.id.TvRealReward);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// For rewardType 1, the code area is hidden and the draw status is shown. drawStatus
			// -1, 0 and 1 each have a text and colour. Other values leave the status view
			// untouched.
			if (rewardType == 1) {
				holder.codeLayout.setVisibility(View.GONE);
				holder.copyButton.setVisibility(View.GONE);
				holder.realRewardView.setVisibility(View.VISIBLE);

				holder.timeTypeView.setText(getResources().getString(R.string.manager_RewardOpenTime));
				holder.timeView.setText(awardRecords.get(position).drawTime);

				switch (awardRecords.get(position).drawStatus) {
				case -1:
					holder.realRewardView.setTextColor(getResources().getColor(R.color.colorTextPrimary));
					holder.realRewardView.setText(getResources().getString(R.string.manager_RewardOpened));
					break;
				case 0:
					holder.realRewardView.setTextColor(getResources().getColor(R.color.colorTextSecondary));
					holder.realRewardView.setText(getResources().getString(R.string.manager_RewardNotOpen));
					break;
				case 1:
					holder.realRewardView.setTextColor(getResources().getColor(R.color.colorAppActionBtnZenbi));
					holder.realRewardView.setText(getResources().getString(R.string.manager_RewardWinPrize));
					break;
				default:
					break;
				}
			} else {
				// The alpha and enabled state are reset first because a recycled row may still be
				// dimmed from an earlier binding.
				setItemAlpha(holder, 1.0f);
				holder.copyButton.setEnabled(true);

	       		// The listener reads codeView when clicked, so it copies the text the row shows at
	       		// that time.
	       		holder.copyButton.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View view) {
						ClipData data = ClipData.newPlainText("text", holder.codeView.getText());
			            clipboardManager.setPrimaryClip(data); 
						ToastUtils.show(context, getResources().getString(R.string.manager_RewardCodeCopySuccess));
					}
	       		});

				holder.timeView.setText(awardRecords.get(position).deadline);

				// An empty coupon hides the deadline, shows the empty-code text, dims the row to
				// 0.3 and disables copying.
				if (StringUtils.isEmpty(awardRecords.get(position).coupon)) {
					holder.timeTypeView.setVisibility(View.GONE);
					holder.timeView.setVisibility(View.GONE);
					holder.codeView.setText(getResources().getString(R.string.manager_RewardCodeEmpty));
					setItemAlpha(holder, 0.3f);
					holder.copyButton.setEnabled(false);
				} else {
					// Visibility is restored here because a recycled row may have had these views
					// hidden.
					holder.timeTypeView.setVisibility(View.VISIBLE);
					holder.timeView.setVisibility(View.VISIBLE);
					// The format receives the coupon and a suffix. The suffix is the out-of-date
					// text when couponStatus is 0 and an empty string otherwise.
					holder.codeView.setText(String.format(getResources().getString(R.string.manager_RewardCodeOutOfDateFormat),
							awardRecords.get(position).coupon,
							awardRecords.get(position).couponStatus == 0 ? getResources().getString(R.string.manager_RewardCodeOutOfDate) : ""));

					// couponStatus 0 dims the row and disables copying, as an empty coupon does.
					if (awardRecords.get(position).couponStatus == 0) {
						setItemAlpha(holder, 0.3f);
						holder.copyButton.setEnabled(false);
					}
				}
			}

			// The title comes from content for every reward type.
			holder.titleView.setText(awardRecords.get(position).content);

			return convertView;
		}

		/**
		 * Applies one alpha to the title, time, code area and copy button. The status view is not
		 * included.
		 */
		private void setItemAlpha(ViewHolder holder, float alpha) {
			holder.titleView.setAlpha(alpha);
			holder.timeView.setAlpha(alpha);
			holder.timeTypeView.setAlpha(alpha);
			holder.codeLayout.setAlpha(alpha);
			holder.copyButton.setAlpha(alpha);
		}

		/**
		 * Caches the row's child views so that recycled rows skip findViewById.
		 */
		private class ViewHolder {
			TextView titleView;
			TextView timeTypeView;
			TextView timeView;
			LinearLayout codeLayout;
			TextView codeView;
			TextView copyButton;
			TextView realRewardView;
		}

	}
}
