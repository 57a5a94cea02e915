/*
 * Shows a list of Album cards in a RecyclerView: each album's layout value is its view type, and
 * CardUtils builds the holder for that type. A bottom divider is used when CardUtils builds
 * nothing. Each holder gets the click listener held by CardpoolManager at the time it is created.
 */
package com.taldalia.avatar.cardpool.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.taldalia.avatar.cardpool.holder.BaseCardHolder;
import com.taldalia.avatar.cardpool.manager.CardpoolManager;
import com.taldalia.avatar.cardpool.util.CardUtils;
import com.taldalia.avatar.cardpool.widget.BottomLineLayout;
import com.taldalia.avatar.models.Album;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<BaseCardHolder> {
	private ArrayList<Album> mzlAbums;

	public void setData(ArrayList<Album> zArrayList) {
		// The list is stored by reference and no change is notified here, so the caller must
		// refresh the adapter.
		this.mzlAbums = zArrayList;
	}

	@Override
	public int getItemCount() {
		return mzlAbums != null ? mzlAbums.size() : 0;
	}

	@Override
	public BaseCardHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		BaseCardHolder cardhdr = CardUtils.createCardHolder(viewGroup, viewType);
		// 如果此处没有创建出holder，创建一个底部分割线
		if (cardhdr == null) {
			cardhdr = new BaseCardHolder(new BottomLineLayout(viewGroup.getContext()));
		}

		cardhdr.setOnCardItemClickListener(CardpoolManager.getInstance().getCardItemClickListener());

		return cardhdr;
	}

	@Override
	public void onBindViewHolder(BaseCardHolder baseCardHolder, int position) {
		// The bounds check skips binding when the list has shrunk since layout.
		if (mzlAbums != null && position < mzlAbums.size()) {
			baseCardHolder.bindView(mzlAbums.get(position));
		}
	}

	@Override
	public int getItemViewType(int position) {
		// RecyclerView calls this only for positions below getItemCount, so the list is non-null
		// here.
		return mzlAbums.get(position).getLayout();
	}
}
