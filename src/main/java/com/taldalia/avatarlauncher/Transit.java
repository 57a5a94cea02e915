/*
 * Holds desktop items in a horizontal scrolling strip and acts as both a drag source and a drop
 * target. setTransitAdapter turns an item into a view and puts it first. mItems keeps the views in
 * display order and mItemViews maps each ItemInfo to its view for removal. Every change rebuilds
 * the row through ViewListAdapter and IconTrimScrollView.setAdapter, which also shows the hint
 * text when the row is empty. A click passes the view to Launcher.transit, a long press starts a
 * workspace drag and removes the item, and recoverItems hands every remaining item back to the
 * Launcher. mDragView remembers the long-pressed view so that a finished drag can pass it to
 * Launcher.clickIcon or clickFolder.
 */
package com.taldalia.avatarlauncher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.taldalia.avatarlauncher.view.SpringScrollView;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ClickableViewAccessibility")
public class Transit extends FrameLayout implements View.OnClickListener, View.OnLongClickListener,
		View.OnTouchListener, DropTarget, DragSource {
	private TextView mIconTrimText;
	private IconTrimScrollView mTrimView;
	/**
	 * Display order, with index 0 newest; the adapter holds this same list, not a copy.
	 */
	private ArrayList<View> mItems = new ArrayList<View>();
	/**
	 * Lookups rely on ItemInfo's equals and hashCode.
	 */
	private HashMap<ItemInfo, View> mItemViews = new HashMap<ItemInfo, View>();
	private ViewListAdapter mTransitAdapter;
	private Launcher mLauncher;
	/**
	 * Set by onLongClick and cleared by clickDraggedItem once the item has been handed to the
	 * Launcher.
	 */
	private View mDragView;
	/**
	 * True from a folder drag's onDragEnter until onDrop or onDragExit.
	 */
	private boolean mDragWidgetToTransit;

	public Transit(Context context) {
		this(context, null);
	}

	public Transit(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Transit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	public void setDragView(View view) {
		mDragView = view;
	}

	public void setLauncher(Launcher launcher) {
		this.mLauncher = launcher;
	}

	/**
	 * 清除所有items
	 */
	private void clearItems() {
		// Also shows the hint text again; mIconTrimText is dereferenced, so initViews must already
		// have run.
		if (mTrimView != null) {
			mTrimView.removeAllViews();
		}
		mItems.clear();
		mItemViews.clear();
		mIconTrimText.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		mIconTrimText = (TextView) findViewById(R.id.icon_trim_textview);
		// Added after the inflated children, so the strip is drawn above the hint text in this
		// FrameLayout.
		mTrimView = new IconTrimScrollView(getContext());
		LayoutParams flps = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(mTrimView, flps);

		setBackgroundColor(getResources().getColor(R.color.transit_bg));

        // onTouch returns true, so touches on the strip's background never fall through to views
        // behind it.
        setOnTouchListener(this);
	}

    public void setBottomMargin(int marginBottom) {
        if (LauncherFeatures.isBottomMarginEnabled()) {
            // The cast needs the parent to supply FrameLayout layout params; nothing changes while
            // the feature is off.
            LayoutParams lp = (LayoutParams) getLayoutParams();
            lp.bottomMargin = marginBottom;
            setLayoutParams(lp);
        }
    }

    public void onItemClicked(View v) {
        ItemInfo itemInfo = (ItemInfo) v.getTag();
        removeItem(itemInfo);
    }
    
    /**
     * Collects items newest first, hands them to the Launcher only if there are any, and clears
     * the strip either way.
     */
    public void recoverItems() {
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        for (View view : mItems) {
            ItemInfo info = (ItemInfo) view.getTag();
            items.add(info);
        }
        if (items != null && items.size() > 0) {
            mLauncher.recover(items);
        }
        clearItems();
    }
	
	private void removeItem(ItemInfo itemInfo) {
		if (itemInfo != null) {
			// For an unknown item the view is null, nothing is removed, and the row is still
			// rebuilt. The removed view leaves the screen only when setAdapter clears the
			// container.
			View view = mItemViews.get(itemInfo);
			mItems.remove(view);
			if (mTrimView != null) {
				if (mTransitAdapter == null) {
					mTransitAdapter = new ViewListAdapter(mItems);
				} else {
					mTransitAdapter.setItems(mItems);
				}
				mTrimView.setAdapter(mTransitAdapter);
			}
		}
	}

	public void setTransitAdapter(ItemInfo itemInfo) {
		if (itemInfo != null) {
			View itemView = createItemView(itemInfo);
			if (itemView != null) {
				// Inserting at index 0 puts the newest first: adding A then B gives [B, A], so B
				// is shown leftmost.
				mItems.add(0, itemView);
				mItemViews.put(itemInfo, itemView);
			}
			Log.d("DropTarget", "add_items:" + mItems.size());
			if (mTrimView != null) {
				if (mTransitAdapter == null) {
					mTransitAdapter = new ViewListAdapter(mItems);
				} else {
					mTransitAdapter.setItems(mItems);
				}
				mTrimView.setAdapter(mTransitAdapter);
			}
		}
	}

	/**
	 * 创建桌面Item的View
	 */
	public View createItemView(final ItemInfo itemInfo) {
		// Types 0, 1 and 18 are treated as ShortcutInfo and type 2 as FolderInfo; any other type
		// returns null, which setTransitAdapter skips.
		View view = null;
		switch (itemInfo.itemType) {
		case 0:
		case 1:
		case 18:
			view = mLauncher.createShortcut((ShortcutInfo) itemInfo);
			((BubbleTextView) view).setOnLongClickListener(Transit.this);
			((BubbleTextView) view).prepareForTransit();
			((BubbleTextView) view).setIsShowTip(false);
			((BubbleTextView) view).invalidate();
			break;
		case 2:
			view = mLauncher.createFoldIcon((FolderInfo) itemInfo);
			view.setOnLongClickListener(Transit.this);
			break;
		default:
			break;
		}
		return view;
	}

    @Override
    public boolean isDropEnabled() {
        // isShown also checks ancestors, so drops are accepted only while the whole chain is
        // visible.
        return isShown();
    }

    public boolean isDraggingFolder(){
        // Reads item type 4 from the tag of the view remembered at the last long press; with no
        // remembered view the result is false.
        return this.mDragView != null
                && ((ItemInfo) mDragView.getTag()).itemType == 4;
    }

    @Override
    public void onDragEnter(DragObject dragObject) {
        CellLayout.CellInfo dragInfo = mLauncher.getWorkspace().getDragInfo();
        // For that case the dragged cell is taken out of its CellLayout (the cell's grandparent)
        // and its cells are freed. The drag view also stops being drawn, so the item leaves the
        // workspace as soon as it enters the strip.
        if (isDraggingFolder() && dragInfo != null) {
            View view = dragInfo.cell;

            dragObject.dragView.setDrawn(false);
            dragObject.deferDragViewCleanupPostAnimation = false;
            view.setVisibility(View.VISIBLE);

            CellLayout cellLayout = (CellLayout) view.getParent().getParent();
            cellLayout.markCellsAsUnoccupiedForView(view);
            cellLayout.removeDraggedView(view);

            mLauncher.showDragWidgetToTransit();
            setDragWidgetToTransit(true);
        }
    }

    @Override
    public boolean onDrop(DragObject dragObject) {
        // Clearing cancelled makes the source's onDropCompleted treat the drop as done; acceptDrop
        // always returns true, so every drop lands here.
        dragObject.cancelled = false;
        setDragWidgetToTransit(false);
        return true;
    }

    @Override
    public void onDragOver(DragObject dragObject) {

    }

    @Override
    public void onDragExit(DragObject dragObject) {
        if (dragObject.dragSource != this) {
            // A drag from another source that has completed over the strip passes the remembered
            // view to the Launcher.
            if(dragObject.dragComplete)
            {
                clickDraggedItem(dragObject);
            }

        }
        setDragWidgetToTransit(false);
    }

    private void clickDraggedItem(DragObject dragObject) {
        // Nothing happens without a drag object or a remembered view, or when isDraggingFolder
        // holds. Otherwise a shortcut goes to clickIcon and a folder goes to clickFolder.
        if (dragObject != null && mDragView != null && !isDraggingFolder()) {
            dragObject.deferDragViewCleanupPostAnimation = false;
            ItemInfo info = (ItemInfo) mDragView.getTag();
            if (info instanceof ShortcutInfo) {
                mLauncher.clickIcon(mDragView);
            } else  if (info instanceof FolderInfo){
                mLauncher.clickFolder(mDragView);
            }
            // Cleared so a later drag does not repeat the same click.
            mDragView = null;
        }
    }

    @Override
    public void onFlingToDelete(DragObject dragObject, int x, int y, PointF vPos) {

    }

    @Override
	public boolean acceptDrop(DragObject dragObject) {
		return true;
	}

	@Override
	public void getHitRectRelativeToDragLayer(Rect r) {
		super.getHitRect(r);

		int[] coords = new int[2];
		mLauncher.getDragLayer().getDescendantCoordRelativeToSelf(this, coords);
		// getHitRect gives bounds in parent coordinates, and offsetTo keeps the size but moves
		// them to drag-layer coordinates. For example, a 1080×200 rect at drag-layer offset (0,
		// 1600) becomes (0, 1600, 1080, 1800).
		r.offsetTo(coords[0], coords[1]);
	}

	@Override
	public void getLocationInDragLayer(int[] loc) {
		mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	@Override
	public boolean supportsFlingToDelete() {
		return false;
	}

	@Override
	public boolean supportsAppInfoDropTarget() {
		return false;
	}

	@Override
	public boolean supportsDeleteDropTarget() {
		return false;
	}

	@Override
	public float getIntrinsicIconScaleFactor() {
		return 1;
	}

	@Override
	public void onFlingToDeleteCompleted() {

	}

    @Override
    public void onDropCompleted(View target, DragObject dragObject, boolean isFlingToDelete, boolean success) {
        // Applies only to drags this strip started whose drop was not cancelled.
        if (dragObject.dragSource == this && !dragObject.cancelled) {
            clickDraggedItem(dragObject);
        }
    }

    /**
     * getView ignores convertView and returns the stored view itself, so each view can sit in only
     * one parent at a time; setAdapter clears the container before re-adding.
     */
    public static class ViewListAdapter extends BaseAdapter implements
			ListAdapter {
        private ArrayList<View> mItems;

		public ViewListAdapter(ArrayList<View> values) {
			mItems = values;
		}

		public void setItems(ArrayList<View> values) {
			mItems = values;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getViewAt(position, parent);
		}

		private View getViewAt(int index, ViewGroup parent) {
			return mItems.get(index);
		}
	}

	/**
	 * An inner class, so it can reach the hint text and use the enclosing Transit as each item's
	 * click listener.
	 */
	public class IconTrimScrollView extends SpringScrollView {

		protected LinearLayout mItemContainer;
		private int mFirstMargin = 20;
		private int mMiddleMargin = 20;
		private int mLastMargin = 20;
		private int mTrimHeight = 200;
		private int mItemHeight = 180;

        public IconTrimScrollView(Context context) {
            super(context);
			initDimens(context);
		}

        public IconTrimScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
			initDimens(context);
		}

        public IconTrimScrollView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initDimens(context);
		}

		private void initDimens(Context context) {
			Resources res = context.getResources();
			// All three margins read the same dimension, so the gaps are equal.
			mFirstMargin = res.getDimensionPixelSize(R.dimen.icon_trim_item_margin);
			mMiddleMargin = res.getDimensionPixelSize(R.dimen.icon_trim_item_margin);
			mLastMargin = res.getDimensionPixelSize(R.dimen.icon_trim_item_margin);
			mTrimHeight = res.getDimensionPixelSize(R.dimen.icon_trim_height);
			// Each item is as tall as a workspace cell.
			mItemHeight = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile().cellHeightPx;
			setEnableDrag(false);
            // Fixed left-to-right so index 0, the newest item, is leftmost in every locale.
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}

		@Override
		protected void onFinishInflate() {
			super.onFinishInflate();
		}

		@Override
		public void removeAllViews() {
			if (mItemContainer != null) {
				mItemContainer.removeAllViews();
			}
		}

        /**
         * Rebuilds every child on each call. With 3 items, item 0 gets the first left margin,
         * items 1 and 2 get the middle left margin, and item 2 also gets the last right margin; a
         * single item gets both the first and last margins.
         */
        public void setAdapter(BaseAdapter adapter) {
            final int count = adapter.getCount();
            if (count == 0){
                mIconTrimText.setVisibility(View.VISIBLE);
            } else {
                mIconTrimText.setVisibility(View.GONE);
            }
			if (mItemContainer == null) {
				mItemContainer = createItemContainer();
			}
			mItemContainer.removeAllViews();
			mItemContainer.setGravity(Gravity.CENTER_VERTICAL);

			for (int i = 0; i < count; i++) {
				final View v = adapter.getView(i, null, mItemContainer);
				// Replaces any earlier click listener, so every tap goes to Transit.onClick.
				v.setOnClickListener(Transit.this);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, mItemHeight);
				llp.setMargins((0 == i) ? mFirstMargin : mMiddleMargin, 0,
						(count - 1 == i) ? mLastMargin : 0, 0);
				mItemContainer.addView(v, i, llp);
			}
		}

        private LinearLayout createItemContainer() {
            LinearLayout container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.HORIZONTAL);
            // The container's height is the trim height, and items one cell tall are centred
            // vertically within it.
            FrameLayout.LayoutParams flps = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mTrimHeight);
            container.setGravity(Gravity.CENTER_VERTICAL);
            addView(container, flps);
            return container;
        }
	}
	@Override
	public void onClick(View v) {
		if(mLauncher != null){
			// The view stays in the strip here; setIsShowTip(true) undoes the false set in
			// createItemView.
			mLauncher.transit(v);
		}
        if(v instanceof BubbleTextView){
            ((BubbleTextView)v).setIsShowTip(true);
            ((BubbleTextView)v).invalidate();
        }
	}

	@Override
	public boolean onLongClick(View v) {
            // With dragging disabled the long press is consumed and no drag starts.
            if (!mLauncher.isDraggingEnabled()) {
                return true;
            }
            if(v instanceof BubbleTextView){
                ((BubbleTextView)v).setIsShowTip(true);
                ((BubbleTextView)v).invalidate();
            }
            ItemInfo itemInfo = (ItemInfo) v.getTag();
            // Only in touch mode does a drag start. The item is then removed from the strip at
            // once and its view is remembered for clickDraggedItem.
            if (v.isInTouchMode()) {
                mLauncher.mAttachElement = true;
                mLauncher.getWorkspace().beginDragShared(v, this);
                removeItem(itemInfo);
                setDragView(v);
                return true;
            } else {
                return false;
            }
        }

    public boolean isDragWidgetToTransit() {
        return mDragWidgetToTransit;
    }

    public void setDragWidgetToTransit(boolean mDragWidgetToTransit) {
        this.mDragWidgetToTransit = mDragWidgetToTransit;
    }
}
