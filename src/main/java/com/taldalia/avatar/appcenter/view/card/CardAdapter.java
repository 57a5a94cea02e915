/*
 * Adapts a list of sub-page models to CategoryCardView cells and opens the matching sub-page when
 * a card is tapped. Items are stored as BaseModel but read back as SubPageData, so every item must
 * be of that type. setItems only swaps the reference, so the owner must call notifyDataSetChanged
 * for the grid to redraw.
 */
package com.taldalia.avatar.appcenter.view.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import base.common.download.d.BaseModel;

import com.taldalia.avatar.appcenter.model.SubPageData;
import com.taldalia.avatar.appcenter.untils.StartActivity2;

import java.util.ArrayList;

public class CardAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private ArrayList<? extends BaseModel> items;

	public CardAdapter(Context context) {
		this.context = context;
	}

	public void setItems(ArrayList<? extends BaseModel> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty grid.
		return items == null ? 0 : items.size();
	}

	public SubPageData getPageData(int pos) {
		return items == null ? null : (SubPageData) items.get(pos);
	}

	@Override
	public Object getItem(int position) {
		return getPageData(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryCardView v = null;

		if (convertView == null) {
			v = new CategoryCardView(context);
			// The click listener is attached only when a card is created. Recycled cards keep it,
			// and the card's current data is read at click time.
			v.setOnClickListener(this);
		} else {
			v = (CategoryCardView) convertView;
		}
		v.setCardData(getPageData(position));
		return v;
	}

	@Override
	public void onClick(View v) {
		CategoryCardView cv = (CategoryCardView) v;
		StartActivity2.startSubPage(context, cv.getCardData());
	}
}
