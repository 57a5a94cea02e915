/*
 * A grid of category cards that owns its CardAdapter, which every constructor creates. setData
 * hands the list to the adapter without redrawing, so refresh must be called afterwards to show
 * it.
 */
package com.taldalia.avatar.appcenter.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import base.common.download.d.BaseModel;

import java.util.ArrayList;

/**
 * 分类主页 Card列表
 */
public class CategoryCardList extends GridView {

	private CardAdapter adapter;

	public CategoryCardList(Context context) {
		super(context);
		init(context);
	}

	public CategoryCardList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CategoryCardList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		adapter = new CardAdapter(context);
		setAdapter(adapter);
	}

	// 设置数据
	public void setData(ArrayList<? extends BaseModel> list) {
		adapter.setItems(list);
	}

	public void refresh() {
		adapter.notifyDataSetChanged();
	}
}
