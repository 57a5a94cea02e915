/*
 * Implements an open folder: a FrameLayout that lays a folder's ShortcutInfo items out in a
 * CellLayout grid inside a ScrollView. It is both the drag source for items dragged out and a drop
 * target for items dragged in. bindFolderInfo creates one view per item and registers as a
 * FolderInfo listener, so later model changes arrive through onItemAdded and onItemRemoved. During
 * a drag, onDragOver maps the pointer to a cell and a delayed timer runs shiftItems toward it.
 * onDrop and onDropCompleted then place the item, persist positions through AppConfig and reset
 * the shared drag fields. setupContentForNumItems resizes the grid whenever the item count
 * changes, and an emptied folder is handed to replaceWithFinalItem to be removed from the
 * workspace.
 */
package com.taldalia.avatarlauncher;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.widget.AutoScrollHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.taldalia.avatarlauncher.folder.AssetBitmapLoader;
import com.taldalia.avatarlauncher.folder.FolderFragmentManager;
import com.taldalia.avatarlauncher.folder.web.WebShortcutInfo;
import com.taldalia.avatarlauncher.multiapp.utils.MultiAppUtils;
import com.taldalia.avatarlauncher.view.AppIconTextView;
import com.taldalia.avatarlauncher.widget.DragLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class Folder extends FrameLayout implements View.OnClickListener,
		View.OnFocusChangeListener, View.OnLongClickListener,
		PullToRefreshScrollView.b_2, DropTarget, FolderInfo.FolderInfoListener, DragSource {
	/**
	 * Duration of each item's slide to a neighbouring cell in shiftItems.
	 */
	private static final int ITEM_ANIM_DURATION = 230;
	/**
	 * The pointer must stay over a new cell this long before shiftItems runs; the same delay is
	 * used for the shift after an item is dragged out to the workspace.
	 */
	private static final int REORDER_DELAY_MS = 250;
	/**
	 * Delay after a drag leaves the folder before completeDragExit closes it; re-entering within
	 * it cancels the close.
	 */
	private static final int ON_EXIT_CLOSE_DELAY = 400;
	private static final int DROP_DURATION_MS = 200;

	static final int STATE_IDLE = 0;
	static final int STATE_OPENING = 1;
	static final int STATE_OPEN = 2;
	/**
	 * Lower bound, in pixels, that getContentAreaWidth and getContentAreaHeight apply to their
	 * results.
	 */
	private static final int MIN_CELLS = 5;

	static final int NO_POSITION = -1;

	public static final int STATE_SCROLLING = 1;

	/**
	 * Loaded from resources by the first Folder constructed, then shared by every instance.
	 */
	private static String folderName, folderHint;
	public Launcher launcher;
	public ScrollView scrollView;
	protected FolderInfo info;
	protected CellLayout content;
	private boolean removedFromModel;
	private AutoScrollHelper autoScroller;
	/**
	 * Capacity checked by isFull: countX * countY, or Integer.MAX_VALUE with an unlimited grid, so
	 * that isFull can never become true there.
	 */
	private int maxItems;
	private final InputMethodManager inputMethodManager;
	private FolderIcon folderIcon;
	private final LayoutInflater inflater;
	private final IconCache iconCache;
	/**
	 * Column count used for every reading-order index (row * countX + column) in this class.
	 */
	private int countX;
	private int countY;
	/**
	 * Starts at -1; setScaledDown and setScaledUp set it to STATE_IDLE. onItemRemoved defers
	 * resizing only while it equals STATE_OPENING.
	 */
	private int openState = -1;
	private boolean pendingRefresh = false;

	/**
	 * Shared list returned by getItemsInReadingOrder, rebuilt only when itemsDirty is set. Callers
	 * that remove or insert views edit this list directly.
	 */
	private ArrayList<View> itemsCache = new ArrayList<View>();

	/**
	 * Set after any change to the grid's children so that the next getItemsInReadingOrder call
	 * rescans the cells.
	 */
	boolean itemsDirty = false;

	private boolean dismissing;

	/**
	 * True only while onDrop adds its item to FolderInfo, so onItemAdded does not create a second
	 * view for it.
	 */
	boolean suppressAdd = false;
	/**
	 * Cell under the drag pointer, written by onDragOver and by onDropCompleted.
	 */
	private int[] dropCell = new int[2];
	/**
	 * Previous drop cell. onDragEnter resets it to -1 so that the first onDragOver always counts
	 * as a new cell.
	 */
	private int[] lastDropCell = new int[2];
	/**
	 * The empty slot the dragged item left or reserved. shiftItems walks it forward or backward as
	 * items slide into it, and onDrop places the item there.
	 */
	private int[] dragOriginCell = new int[2];
	/**
	 * Cell the item had when the drag began. onItemAdded moves an item dropped back after a failed
	 * drop to this cell, then resets it to -1.
	 */
	private int[] originalCell = new int[2];


	/**
	 * Runs reorderListener after REORDER_DELAY_MS; it is cancelled whenever the pointer moves to
	 * another cell or leaves.
	 */
	private DelayedRunner reorderTimer = new DelayedRunner();
	/**
	 * Runs completeDragListener after ON_EXIT_CLOSE_DELAY once a drag exits without dropping.
	 */
	private DelayedRunner leaveTimer = new DelayedRunner();

	private Rect touchRect = new Rect();

	protected DragController dragController;

	/**
	 * True from the start of a drag (long press, addItem or a drag entering from the transit
	 * source) until onDropCompleted. dismiss uses it to postpone deleting an emptied folder.
	 */
	private boolean dragInProgress = false;
	/**
	 * Asks onDropCompleted to remove the folder once the dragged item has landed elsewhere; it is
	 * cleared at the end of each onDropCompleted.
	 */
	private boolean deleteOnDrop = false;
	/**
	 * Keeps the next dismiss from deleting an empty folder; dismiss clears it again.
	 */
	private boolean suppressFolderDeletion = false;
	/**
	 * Set by markItemAddedBack during a drag, which stops onDropCompleted from removing the
	 * folder.
	 */
	private boolean itemAddedBackToSelf = false;
	private ShortcutInfo dragInfo;
	private View dragView;

	/**
	 * Deferred rerun of onDropCompleted while an uninstall is pending. A non-null value inside
	 * onDropCompleted marks that rerun.
	 */
	private Runnable pendingDropAction;
	private boolean waitingForUninstall;

	/**
	 * Outcome passed to completeDeferredDrop; the deferred rerun requires it to report success.
	 */
	private boolean dropSuccessful;

	private float pivotX, pivotY;

	private int expandDuration, materialExpandDuration;
	private int expandStagger;
	private FocusIndicatorView focusIndicator;

	/**
	 * Pointer position at ACTION_DOWN, compared at ACTION_UP to tell a tap from a scroll.
	 */
	private float mTouchDownX;
	private float mTouchDownY;


	private BubbleTextView highlightedIcon = null;

	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return false;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}
	};

	private boolean scrollingEnabled;
	private int reservedHeight;
	private int pendingHeight;
	/**
	 * True when the dragged item comes from outside this grid, so onDrop must create a new view
	 * instead of reusing dragView.
	 */
	private boolean pendingDrop;
	private boolean needsRelayout;
	private int cloudContentMarginBottom;

	/**
	 * When a failed drop returns an item whose component class equals this name, its view is asked
	 * to show the guide icon. onItemRemoved clears it together with guideIconView.
	 */
	private String guideClassName;
	private View guideIconView;

	/**
	 * Content limits used only in overview mode; reservedHeight is subtracted from the height
	 * limit.
	 */
	private int maxContentHeight;
	private int maxContentWidth;
	/**
	 * Computed lazily by animateTranslation and reset to zero when the folder slides back.
	 */
	private int translationOffset;
	/**
	 * Set once replaceWithFinalItem has scheduled removal of the empty folder; read through
	 * isFolderRemoved.
	 */
	private boolean folderRemoved;

	public Folder(Context context, AttributeSet attrs) {
		super(context, attrs);
		LauncherApp application = LauncherApp.getInstance();
		DeviceProfile grid = application.getDeviceHolder().getProfile();
		setAlwaysDrawnWithCacheEnabled(false);
		inflater = LayoutInflater.from(context);
		iconCache = application.getIconCache();
		Resources res = getResources();

		// numColumns and numRows are cast to int; with an unlimited grid the row count is
		// Integer.MAX_VALUE as well.
		countX = (int) grid.numColumns;
		if (LauncherApp.hasUnlimitedGrid()) {
			maxItems = Integer.MAX_VALUE;
			countY = Integer.MAX_VALUE;
		} else {
			countY = (int) grid.numRows;
			maxItems = countX * countY;
		}
		inputMethodManager = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		expandDuration = res
				.getInteger(R.integer.config_folderExpandDuration);
		materialExpandDuration = res
				.getInteger(R.integer.config_materialFolderExpandDuration);
		expandStagger = res
				.getInteger(R.integer.config_materialFolderExpandStagger);
		// Static strings are only filled when null, so later folders reuse the first folder's
		// values.
		if (folderName == null) {
			folderName = res.getString(R.string.folder_name_N);
		}
		if (folderHint == null) {
			folderHint = res.getString(R.string.folder_hint_text);
		}
		// The inflating context must be the Launcher activity, or this cast throws
		// ClassCastException.
		launcher = (Launcher) context;
		setFocusableInTouchMode(true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The user_folder layout must contain scroll_view and folder_content, or later calls on
		// these fields fail with a NullPointerException.
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		content = (CellLayout) findViewById(R.id.folder_content);
		focusIndicator = new FocusIndicatorView(getContext());
		// The focus indicator is the first child of the content grid, with a fixed 100 by 100
		// pixel size.
		content.addView(focusIndicator, 0);
		focusIndicator.getLayoutParams().height = 100;
		focusIndicator.getLayoutParams().width = 100;
		DeviceProfile grid = LauncherApp.getInstance().getDeviceHolder()
				.getProfile();
		content.setCellSize(grid.cellWidth, grid.cellHeight);
		// The grid starts at zero cells; setupContentForNumItems sizes it once items are known.
		content.setGridSize(0, 0);
		// With splitting off, a multi-touch gesture stays with a single item view.
		content.getShortcutsAndWidgets().setMotionEventSplittingEnabled(false);
		content.setInvertIfRtl(true);
		// Scrolls the ScrollView when onDragOver feeds it pointer positions near its edges.
		autoScroller = new ScrollViewAutoScroller(scrollView);
		removedFromModel = false;
		cloudContentMarginBottom = (int) getResources().getDimension(R.dimen.cloudapp_content_bottom_margin);
		if (DeviceProfile.isTablet()) {
			folderBottomOffset = grid.folderTabHeight;
		} else {
			folderBottomOffset = (int) getResources().getDimension(R.dimen.folder_tabpageIndicator_high);
		}
		indicatorLineHeight = (int) getResources().getDimension(R.dimen.folder_tabpageIndicator_line_h);
	}

	@Override
	public void onClick(View v) {
		Log.d("Folder", "点击文件夹里面的图标");
		Object tag = v.getTag();
		// When folder mode or the trash is active and the workspace is in overview mode, the click
		// is handled here and returns. In every other case control reaches the general handling
		// below.
		if (Workspace.sFolderMode || DeleteDropTarget.sTrashEnabled) {
			if (launcher == null || !launcher.getWorkspace().isOverviewMode()) {
				if (tag instanceof ShortcutInfo && v instanceof BubbleTextView) {
				}
			} else {
				if (tag instanceof ShortcutInfo) {
					Log.d("Folder", "点击图标");
					launcher.onClick(v);
					if (launcher != null && launcher.getWorkspace().isOverviewMode()) {
						// In overview mode a tapped item is launched and also removed from the
						// folder model. The folder closes once one item or none are left.
						info.removeItem((ShortcutInfo) tag);
						if (getItemCount() <= 1) {
							launcher.closeFolder(false);
						}
					}

				}
				return;
			}
		}

		if (tag instanceof ShortcutInfo) {
			Log.d("Folder", "点击图标");
			launcher.onClick(v);
			if (launcher != null && launcher.getWorkspace().isOverviewMode()) {
				info.removeItem((ShortcutInfo) tag);
				if (getItemCount() <= 1) {
					launcher.closeFolder(false);
				}
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long press even when dragging is disabled, so nothing else
		// reacts to it.
		if (!launcher.isDraggingEnabled()) {
			return true;
		}

		if (v instanceof AppIconTextView) {
			// While the icon shows its checkbox, a long press starts no drag.
			if (((AppIconTextView) v).getShowCheckBoxFlag()) {
				return true;
			}
		}

		Object tag = v.getTag();
		if (tag instanceof ShortcutInfo) {
			ShortcutInfo item = (ShortcutInfo) tag;
			if (!v.isInTouchMode()) {
				return false;
			}
			onDragStateChanged(true);
			launcher.getWorkspace().startFolderDrag(v, this);

			// The origin cell is recorded twice: dragOriginCell becomes the moving hole, while
			// originalCell keeps the start cell for a failed drop.
			dragInfo = item;
			dragOriginCell[0] = dragInfo.cellX;
			dragOriginCell[1] = dragInfo.cellY;
			originalCell[0] = dragInfo.cellX;
			originalCell[1] = dragInfo.cellY;
			dragView = v;
			if (dragView instanceof BubbleTextView) {
				((BubbleTextView) dragView).setItemIsInFolder(false);
			}

			dragInfo.inFolder = false;
			// The view leaves the grid and the item leaves the model before any drop. dragInfo is
			// already set, so if FolderInfo notifies onItemRemoved, that method sees item ==
			// dragInfo and returns early.
			content.removeView(dragView);

			info.removeItem(dragInfo);
			dragInProgress = true;
			itemAddedBackToSelf = false;
			launcher.setTransitDragView(v);

			Log.d("Folder", "长按图标");
			launcher.setFolderIndicateVisible(View.INVISIBLE);
		}
		return true;
	}

	public boolean isAnimating() {
		return dismissing;
	}
	public CellLayout getContent() {
		return content;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches the folder itself, so it does not fall through to
		// views behind it.
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Children get the event first; the tap check below only adds a close on top of their
		// handling.
		boolean result = super.dispatchTouchEvent(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mTouchDownX = event.getX();
				mTouchDownY = event.getY();
				break;

			case MotionEvent.ACTION_UP:
				float xDiff = Math.abs(event.getX() - mTouchDownX);
				float yDiff = Math.abs(event.getY() - mTouchDownY);
				// A tap counts only if the pointer moved less than 20 pixels on both axes; the
				// folder then closes when the tap lands in the empty area after the items.
				if (xDiff < 20 && yDiff < 20) {
					if (isPointInsideContent(event.getX(), event.getY(), scrollView.getScrollY())) {
						launcher.closeFolder(true);
					}
				}
				break;
		}
		return result;
	}

	public void setDragController(DragController dragController) {
		this.dragController = dragController;
	}

	void setFolderIcon(FolderIcon icon) {
		folderIcon = icon;
	}

	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		// Reports the event as handled without adding any text for this view.
		return true;
	}

	public FolderInfo getInfo() {
		return info;
	}

	// true when the point lies in the empty area below the last row of items
	private boolean isPointInsideContent(float x, float y, float offset) {
		// Worked example with countX 4, six items, two rows, cells 100 pixels high and no scroll:
		// count is 2, so a point right of two cell widths with y above 100 counts, and so does any
		// point with y above 200. y is first made relative to the scroll view top, and offset is
		// the scroll amount.
		boolean flag = false;
		int itemsNumber = content.getShortcutsAndWidgets().getChildCount();
		int row = content.getCountY();
		int bottom = scrollView.getBottom();
		int top = scrollView.getTop();
		int height = bottom - top;
		y -= top;
		int count = itemsNumber % countX;
		if (count == 0) {
			int realHeight = (int) (content.getCellHeight() * row - offset);
			int V = (int) (0 + realHeight);
			if (V < y && y < height) {
				flag = true;
			}
		} else {
			int realHeight = (int) (content.getCellHeight() * (row - 1) - offset);
			int V = (int) (0 + realHeight);
			if (count * content.getCellWidth() < x && V < y && y < height) {
				flag = true;
			}
			realHeight = (int) (realHeight + content.getCellHeight());
			V = (int) (0 + realHeight);
			if (V < y && y < height) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Sorts items by the key cellY * (largest cellX + 1) + cellX, then reassigns cells densely by
	 * list index with the content's column count. Example: (0,0), (2,0), (1,1) give keys 0, 2, 4;
	 * with two columns they become (0,0), (1,0), (0,1).
	 */
	private void rearrangeItems(ArrayList<ShortcutInfo> items) {
		int boundY = 0;
		int number = items.size();
		for (int i = 0; i < number; i++) {
			ShortcutInfo info = items.get(i);
			boundY = info.cellX > boundY ? info.cellX : boundY;
		}
		Collections.sort(items, new ReadingOrderComparator(++boundY));
		int columns = content.getCountX();
		for (int i = 0; i < number; i++) {
			int cellX = i % columns;
			int cellY = i / columns;
			ShortcutInfo info = items.get(i);
			info.cellX = cellX;
			info.cellY = cellY;
		}
	}

	void bindFolderInfo(FolderInfo folderInfo) {
		info = folderInfo;
		ArrayList<ShortcutInfo> children = folderInfo.contents;
		Log.d("Folder", "enter bind" + children.size());
		final ArrayList<ShortcutInfo> brokenItems = new ArrayList<ShortcutInfo>();
		// First sizing makes room for every child. It is repeated below with the number of views
		// actually created.
		setupContentForNumItems(children.size());
		rearrangeItems(children);
		int restoredCount = 0;
		for (int i = 0; i < children.size(); i++) {
			final ShortcutInfo item = children.get(i);
			Log.d("Folder", "bind " + item);
			// createItemView adds the view to the grid itself; it returns null when no free cell
			// can be found.
			View view = createItemView(item);
			if (view == null) {
				Log.d("Folder", "bind view =null");
				brokenItems.add(item);
				continue;
			}
			restoredCount++;
			Log.d("Folder", "bind view ok");
			if (item instanceof WebShortcutInfo
					&& view instanceof BubbleTextView) {
				((WebShortcutInfo) item).attachView((BubbleTextView) view);
				((BubbleTextView) view).setCloudApp(true);
			}
		}
		setupContentForNumItems(restoredCount);
		// remove items whose views could not be created
		Iterator<ShortcutInfo> infos = brokenItems.iterator();
		while (infos.hasNext()) {
			ShortcutInfo item = infos.next();
			info.removeItem(item);
			AppConfig.deleteItem(launcher, item);
		}
		// Views were added, so the reading-order cache must be rebuilt.
		itemsDirty = true;
		refreshState();
		info.addListener(this); // listen to model change
		// Persists the compacted cells from rearrangeItems.
		saveItemPositions();
		Log.d("Folder", "bind view count:" + restoredCount);
		// The empty-folder check is posted to the icon's queue, so it runs after binding finishes.
		// With no items left, both the folder and its items are deleted.
		folderIcon.post(new Runnable() {
			@Override
			public void run() {
				if (getItemCount() < 1) {
					Log.d("Folder", "ready to replaceFolderWithFinalItem");
					replaceWithFinalItem(true);
				}
			}
		});
	}

	static Folder createFolder(Context context) {
		// Inflated without a parent; the caller must attach the folder before it lays out.
		Folder folder = (Folder) LayoutInflater.from(context).inflate(R.layout.user_folder, null);
		return folder;
	}

	private void setScaledDown() {
		// Starting pose for opening (80 percent scale, fully transparent), applied only while the
		// parent is a DragLayer.
		if (getParent() instanceof DragLayer) {
			setScaleX(0.8F);
			setScaleY(0.8F);
			setAlpha(0.0F);
			openState = 0;
		}
	}

	private void setScaledUp() {
		setScaleX(1.0f);
		setScaleY(1.0f);
		setAlpha(1.0F);
		openState = 0;
	}

	/**
	 * Reserves a cell for an item arriving from outside and makes it the drag origin. No view is
	 * created here: pendingDrop makes onDrop create it.
	 */
	public void addItem(ShortcutInfo item) {
		setupContentForNumItems(getItemCount() + 1);
		placeItem(item);
		dragInfo = item;
		dragOriginCell[0] = item.cellX;
		dragOriginCell[1] = item.cellY;
		pendingDrop = true;
		dragInProgress = true;
	}

	private void sendAccessibilityText(int eventType, String text) {
		AccessibilityManager accessibilityManager = (AccessibilityManager) getContext()
				.getSystemService(Context.ACCESSIBILITY_SERVICE);
		if (accessibilityManager.isEnabled()) {
			AccessibilityEvent textevent = AccessibilityEvent.obtain(eventType);
			onInitializeAccessibilityEvent(textevent);
			textevent.getText().add(text);
			accessibilityManager.sendAccessibilityEvent(textevent);
		}
	}

	private void focusFirstItem() {
		View child = content.getChildAtCell(0, 0);
		if (child != null) {
			child.requestFocus();
		}
	}

	@Override
	public boolean acceptDrop(DragObject d) {
		final ItemInfo info = (ItemInfo) (d.dragInfo);
		final int itemType = info.itemType;
		// Only the three listed item types are accepted, and only while isFull is false.
		boolean acceptDrop = (itemType == 0
				|| itemType == 1 || itemType == 18)
				&& !isFull();
		if (acceptDrop) {
			d.accepted = true;
		}
		return acceptDrop;
	}

	/**
	 * Takes the first vacant area that fits the item's span. On failure the item's cells are left
	 * unchanged and false is returned.
	 */
	protected boolean placeItem(ShortcutInfo item) {
		boolean result = true;
		int[] vacant = new int[2];
		if (content.findVacantCell(vacant, item.spanX, item.spanY)) {
			item.cellX = vacant[0];
			item.cellY = vacant[1];
		} else {
			result = false;
		}
		return result;
	}

	protected View createItemView(ShortcutInfo item) {
		BubbleTextView textView = (BubbleTextView) inflater.inflate(R.layout.folder_application, this, false);
		textView.applyFromShortcutInfo(item, iconCache, true);
		textView.setOnClickListener(this);
		textView.setOnLongClickListener(this);
		textView.setOnFocusChangeListener(focusIndicator);
		// The stored cell is kept when it lies inside the grid and is free. Otherwise placeItem
		// looks for another cell, and if none exists the inflated view is discarded and null is
		// returned.
		if ((content.getChildAtCell(item.cellX, item.cellY) != null || item.cellX < 0 || item.cellY < 0
				|| item.cellX >= content.getCountX() || item.cellY >= content.getCountY())
				&& !placeItem(item)) {
			textView = null;
		} else {
			CellLayout.CellLayoutParams params = new CellLayout.CellLayoutParams(item.cellX, item.cellY, item.spanX, item.spanY);
			textView.setOnKeyListener(new FolderKeyEventListener());
			textView.setItemIsInFolder(true);
			launcher.isCornerMarkIcons(textView);
			// The view is added under the item id cast to int.
			content.addItemView(textView, -1, (int) item.id, params, true);
		}
		return textView;
	}

	@Override
	public void onDragEnter(DragObject d) {
		Log.d("Folder", "onDragEnter");
		onDragStateChanged(true);
		// -1 matches no cell, so the first onDragOver always arms the reorder timer.
		lastDropCell[0] = -1;
		lastDropCell[1] = -1;
		// Re-entering before ON_EXIT_CLOSE_DELAY runs out keeps the folder open.
		leaveTimer.cancel();
		// A drag from the launcher's transit source is not in this grid yet, so a slot is reserved
		// the same way addItem does.
		if (d.dragSource == launcher.getTransit()) {
			pendingDrop = true;
			dragInProgress = true;
			if (d.dragInfo instanceof ShortcutInfo) {
				ShortcutInfo item = (ShortcutInfo) d.dragInfo;
				setupContentForNumItems(getItemCount() + 1);
				placeItem(item);
				dragInfo = item;
				dragOriginCell[0] = dragInfo.cellX;
				dragOriginCell[1] = dragInfo.cellY;
			}
		}
	}

	/**
	 * True when a comes later than p in reading order, either in a later row or further right in
	 * the same row. Example: a = (0,2), p = (3,1) gives true.
	 */
	boolean isBefore(int[] a, int[] p) {
		return a[1] > p[1] || (a[1] == p[1] && a[0] > p[0]);
	}

	/**
	 * Moves the hole at origin to target by sliding every item between them one cell toward the
	 * hole. origin is updated in place, so the caller's array ends at target. Each move adds a
	 * delay that shrinks by 10 percent: 0, 30, 57, 81 and so on.
	 */
	private void shiftItems(int[] origin, int[] target) {
		int animDuration = 0;
		float delayAmount = 30.0F;
		// Target after origin. Example with four columns, origin (1,0) and target (2,1): the items
		// at (2,0), (3,0), (0,1), (1,1) and (2,1) each move back one cell, and origin ends at
		// (2,1).
		if (isBefore(target, origin)) { // shift backward
			boolean nextRow;
			// From the last column the scan starts at the next row's first cell; otherwise it
			// starts just right of origin.
			if (origin[0] >= (content.getCountX() - 1)) {
				nextRow = true;
			} else {
				nextRow = false;
			}
			int start = nextRow ? origin[1] + 1 : origin[1];
			for (int i = start; i <= target[1]; i++) {
				int startX = 0;
				if (i == origin[1])
					startX = origin[0] + 1;
				int endX;
				if (i < target[1])
					endX = content.getCountX() - 1;
				else
					endX = target[0];
				for (int j = startX; j <= endX; j++) {
					View child = content.getChildAtCell(j, i);
					// The hole moves only when the call reports that an item moved, so empty cells
					// are passed over without moving it.
					if (content.animateChildToCell(child, origin[0], origin[1],
							ITEM_ANIM_DURATION, animDuration, true, true)) {
						origin[0] = j;
						origin[1] = i;
						animDuration = (int) (animDuration + delayAmount);
						delayAmount *= 0.9;
					}
				}
			}
		} else { // shift forward
			// Target before origin: the scan runs backward from the cell before origin, and each
			// item moves one cell forward. From column 0 it starts at the last column of the
			// previous row.
			boolean previousRow;
			if (origin[0] == 0) {
				previousRow = true;
			} else {
				previousRow = false;
			}
			int start = previousRow ? origin[1] - 1 : origin[1];
			int startX;
			int endX;
			for (int i = start; i >= target[1]; i--) {
				if (i == origin[1])
					startX = origin[0] - 1;
				else
					startX = content.getCountX() - 1;
				if (i > target[1])
					endX = 0;
				else
					endX = target[0];
				for (int j = startX; j >= endX; j--) {
					View child = content.getChildAtCell(j, i);
					if (content.animateChildToCell(child, origin[0], origin[1],
							ITEM_ANIM_DURATION, animDuration, true, true)) {
						origin[0] = j;
						origin[1] = i;
						animDuration = (int) (animDuration + delayAmount);
						delayAmount *= 0.9;
					}
				}
			}
		}
	}

	public boolean isRtl() {
		return (getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
	}

	@Override
	public void onDragOver(DragObject d) {
		final DragView dragView = d.dragView;
		int scrollY = scrollView.getScrollY();
		int top = scrollView.getTop();
		// Center of the dragged icon in folder coordinates. Padding and the scroll view's top are
		// removed next, and scrollY is added when the cell is looked up, because the grid scrolls
		// inside the view.
		float[] r = computeDragPosition(d.x, d.y, d.xOffset, d.yOffset,	dragView, null);
		// add scrollview offset, drawing start point is different
		r[0] -= getPaddingLeft();
		r[1] -= top;
		r[1] -= getPaddingTop();
		// AutoScrollHelper works on touch events, so one move event is built from the drag
		// position and recycled after use.
		long now = SystemClock.uptimeMillis();
		MotionEvent motionEvent = MotionEvent.obtain(now, now,
				MotionEvent.ACTION_MOVE, d.x, d.y, 0);
		if (!autoScroller.isEnabled()) {
			autoScroller.setEnabled(true);
		}
		boolean handled = autoScroller.onTouch(Folder.this, motionEvent);
		motionEvent.recycle();
		// While the helper is scrolling, no reorder is scheduled, so items do not shift under a
		// moving list.
		if (handled) {
			reorderTimer.cancel();
		} else {
			dropCell = content.findNearestArea((int) r[0], (int) r[1] + scrollY, 1, 1, dropCell);
			if (isRtl()) {
				// Mirrors the column for right-to-left layouts: with four columns, column 0
				// becomes 3.
				dropCell[0] = content.getCountX() - dropCell[0] - 1;
			}
			// The timer is re-armed only when the cell changes. Resting on one cell for
			// REORDER_DELAY_MS runs shiftItems from the hole to that cell.
			if (dropCell[0] != lastDropCell[0]
					|| dropCell[1] != lastDropCell[1]) {
				reorderTimer.cancel();
				reorderTimer.setCallback(reorderListener);
				reorderTimer.postDelayed(REORDER_DELAY_MS);
				lastDropCell[0] = dropCell[0];
				lastDropCell[1] = dropCell[1];
			}
		}
	}

	/**
	 * Pointer minus the touch offset gives the drag view's top-left corner; half the drag region
	 * is added to get its center. Example: pointer (300,500), offset (40,60) and a 120 by 120
	 * region give (320,500). The local x holds the vertical value.
	 */
	private float[] computeDragPosition(int pointerX, int pointerY,
			int xOffset, int yOffset, DragView dragView, float result[]) {
		if (result == null)
			result = new float[2];
		int x = pointerY - yOffset;
		result[0] = pointerX - xOffset + dragView.getDragRegion().width() / 2;
		result[1] = x + dragView.getDragRegion().height() / 2;
		return result;
	}

	DelayedCallback reorderListener = new DelayedCallback() {
		@Override
		public void onDelayed(DelayedRunner runner) {
			// shiftItems rewrites dragOriginCell, so the hole keeps pace with every shift.
			shiftItems(dragOriginCell, dropCell);
		}
	};

	public void completeDragExit() {
		Log.d("Folder", "completeDragExit");
		// Outside overview mode, this closes the folder and clears drag state. The pendingRefresh
		// it sets is cleared by dismiss.
		if(launcher !=null && !launcher.getWorkspace().isOverviewMode()){
			launcher.closeFolder(false);
			dragInfo = null;
			dragView = null;
			suppressAdd = false;
			pendingRefresh = true;
			pendingDrop = false;
		}
	}

	DelayedCallback completeDragListener = new DelayedCallback() {
		@Override
		public void onDelayed(DelayedRunner runner) {
			completeDragExit();
		}
	};

	@Override
	public void onDragExit(DragObject d) {
		Log.d("Folder", "onDragExit");
		// Auto scrolling stops once the pointer leaves; onDragOver turns it back on.
		autoScroller.setEnabled(false);
		// a drag that leaves the items closes the folder a moment later, so it can be dropped behind
		if (!d.dropped) {
			leaveTimer.setCallback(completeDragListener);
			leaveTimer.postDelayed(ON_EXIT_CLOSE_DELAY);
		}
		// A reorder that was still pending is dropped, so items do not shift after the pointer has
		// gone.
		reorderTimer.cancel();
	}

	@Override
	public void onDropCompleted(final View target, final DragObject d,
			final boolean isFlingToDelete, final boolean success) {
		Log.d("Folder", "onDropCompleted");
		// While an uninstall is pending, the whole call is saved and replayed by
		// completeDeferredDrop with the same arguments.
		if (waitingForUninstall) {
			Log.d("DropTarget",	"Deferred handling drop because waiting for uninstall.");
			pendingDropAction = new Runnable() {
				@Override
				public void run() {
					onDropCompleted(target, d, isFlingToDelete, success);
					pendingDropAction = null;
				}
			};
		} else {
			final boolean success1;
			// The runnable clears pendingDropAction only after the rerun, so a non-null value here
			// marks the rerun. That rerun counts as successful only if dropSuccessful is also
			// true.
			boolean actuallyDeleted = pendingDropAction != null;
			success1 = success && (!actuallyDeleted || dropSuccessful);
			Log.w("Folder", "successfulDrop:" + success1);
			if (success1) {
				Log.d("Folder", "mDeleteFolderOnDropCompleted:" + deleteOnDrop);
				Log.d("Folder", "mItemAddedBackToSelfViaIcon:" + itemAddedBackToSelf);
				// Outside overview mode, an emptied folder is flagged for removal; the removal
				// itself happens only when the item went elsewhere and was not added back.
				if (getItemCount() < 1) {
					if (launcher != null && !launcher.getWorkspace().isOverviewMode()) {
						deleteOnDrop = true;
					}
				}
				if (deleteOnDrop && !itemAddedBackToSelf && target != this) {
					Log.d("Foler", "清理文件夹中的图标");
					removeFolderIfEmpty();
				}
				// in overview mode an emptied folder is removed and closed here
				if (!itemAddedBackToSelf && target != this && getItemCount() < 1) {
					if (launcher != null && launcher.getWorkspace().isOverviewMode()) {
						Log.d("Folder", "图标整理下，清理文件夹只剩下一个图标");
						deleteOnDrop = true;
						removeFolderIfEmpty();
						launcher.closeFolder(false);
					}
				}
				// an item dropped back into this folder stays marked as inside it
				if (target == this && d.dragInfo instanceof ShortcutInfo) {
					ShortcutInfo shortcutInfo = (ShortcutInfo) d.dragInfo;
					shortcutInfo.inFolder = true;
				}
				// item dragged out to the workspace: shift the remaining items to close the gap
				if (target != this && getItemCount() > 0 && target instanceof Workspace) {
					// The last item's cell marks the end of the items. The hole left by the
					// dragged item is shifted there so the gap closes.
					View view = getItemViewAt(getItemCount() - 1);
					ShortcutInfo info = (ShortcutInfo) view.getTag();
					dropCell[0] = info.cellX;
					dropCell[1] = info.cellY;
					// The shift runs when the hole comes before the last item. Example: origin
					// (1,0) and last (2,1) shift; origin (3,1) and last (2,1) do not.
					boolean isUp = dragOriginCell[1] <= dropCell[1];
					if (dragOriginCell[1] == dropCell[1]) {
						boolean isLeft = dragOriginCell[0] >= dropCell[0];
						if (isLeft) {
							isUp = false;
						}
					}
					if (isUp) {
						reorderTimer.cancel();
						reorderTimer.setCallback(reorderListener);
						reorderTimer.postDelayed(REORDER_DELAY_MS);
					}
				}
			} else {
				// Failed drop: the item is marked as in the folder again, and isDragReBack makes
				// onItemAdded move it back to originalCell when it is re-added.
				if (d.dragInfo instanceof ShortcutInfo) {
					ShortcutInfo shortcutInfo = (ShortcutInfo) d.dragInfo;
					shortcutInfo.inFolder = true;
				}
				if (d.dragInfo instanceof ItemInfo) {
					ItemInfo itemInfo = (ItemInfo) d.dragInfo;
					itemInfo.isDragReBack = true;
				}
				setupContentForNumItems(getItemCount());
				folderIcon.acceptDrag(d);
				if (d.dragInfo instanceof ShortcutInfo) {
					ShortcutInfo shortcutInfo = (ShortcutInfo) d.dragInfo;
					if (shortcutInfo.getComponentName() != null) {
						String className = shortcutInfo.getComponentName().getClassName();
						if (guideClassName != null && guideClassName.equals(className)) {
							View view = findViewForItem(shortcutInfo);
							if (view instanceof AppIconTextView) {
								((AppIconTextView) view).setShowGuideIcon(true);
							}
						}
					}
				}
			}
			// A drag that ended outside while the close timer was pending closes the folder now
			// instead of waiting.
			if (target != this) {
				if (leaveTimer.isPending()) {
					leaveTimer.cancel();
					if (!success1) { // if it is successful, folder has
										// already removed
						suppressFolderDeletion = true;
					}
					completeDragExit();
				}
			}
			// Shared drag state is reset on every path, so the next drag starts clean.
			deleteOnDrop = false;
			dragInProgress = false;
			Log.e("Folder", "mDragInProgress:" + dragInProgress);
			itemAddedBackToSelf = false;
			dragInfo = null;
			dragView = null;
			suppressAdd = false;
			saveFolderItems();
			// the launcher folder indicate is visibility
			launcher.setFolderIndicateVisible(View.VISIBLE);
			if (launcher.isFolderHolderOpen()) {
				updateFolderHolder();
			}
		}
	}

	public void deferCompleteDrop() {
		Log.d("Folder", "延迟执行completeDrop");
		// Must be called before onDropCompleted for that call to be deferred.
		waitingForUninstall = true;
	}

	public void completeDeferredDrop(boolean successful) {
		Log.d("Folder", "结束延迟执行completeDrop");
		waitingForUninstall = false;
		// Stored before the replay so that the rerun of onDropCompleted can read it.
		dropSuccessful = successful;
		if (pendingDropAction != null) {
			pendingDropAction.run();
		}
	}

	@Override
	public boolean isDropEnabled() {
		return true;
	}

	public void onDragMove(DragObject dragObject, int x, int y, PointF velocity) {

	}

	@Override
	public void onFlingToDelete(DragObject d, int x, int y, PointF vec) {
	}

	@Override
	public boolean supportsAppInfoDropTarget() {
		return true;
	}

	@Override
	public boolean supportsDeleteDropTarget() {
		return true;
	}

	@Override
	public void onFlingToDeleteCompleted() {
	}

	public void onDragCancelled() {

	}

	@Override
	public float getIntrinsicIconScaleFactor() {
		return 1.0f;
	}

	public boolean supportsFlingToDelete() {
		return true;
	}

	public boolean isScrollEnabled() {
		return true;
	}

	@Override
	public void onScrollPosition(int posY, int offset) {
	}
	/**
	 * Writes each view's cell in reading order, with this folder's id as container and screen 0.
	 */
	private void saveItemPositions() {
		ArrayList<View> arrayList = getItemsInReadingOrder();
		ItemInfo info;
		View view;
		for (int i = 0; i < arrayList.size(); i++) {
			view = arrayList.get(i);
			info = (ItemInfo) view.getTag();
			AppConfig.updateItemPosition(launcher, info, this.info.id, 0,
					info.cellX, info.cellY);
		}
	}

	/**
	 * Persists the folder's item list in one call. In folder mode, items that are not ShortcutInfo
	 * are left out as well.
	 */
	private void saveFolderItems() {
		ArrayList<View> arrayList = getItemsInReadingOrder();
		View v;
		ItemInfo info;
		ArrayList<ItemInfo> list = new ArrayList<ItemInfo>();
		Log.d("Folder", "当前文件夹中的图标个数:" + arrayList.size());
		for (int i = 0; i < arrayList.size(); i++) {
			v = arrayList.get(i);
			info = (ItemInfo) v.getTag();
			// in folder mode only items flagged as in the folder are saved
			if (Workspace.sFolderMode) {
				if (info instanceof ShortcutInfo) {
					if (((ShortcutInfo) info).inFolder) {
						list.add(info);
					}
				}
			} else {
				list.add(info);
			}
		}
		Log.d("Folder", "当前更新数据库的图标个数:" + list.size());
		AppConfig.saveItemList(launcher, list, this.info.id, 0);
	}
	public void saveItemLocations(){
		ArrayList<View> arrayList = getItemsInReadingOrder();
		for (int i = 0; i < arrayList.size(); i++) {
			View view = arrayList.get(i);
			ItemInfo itemInfo = (ItemInfo) view.getTag();
			// Same loop as saveItemPositions, through the silent AppConfig variant.
			AppConfig.saveItemPositionSilent(launcher, itemInfo, this.info.id, 0,itemInfo.cellX, itemInfo.cellY,false);
		}
	}
	public void markItemAddedBack() {
		// Counts only during a drag; it stops onDropCompleted from removing the folder the item
		// came back to.
		if (dragInProgress) {
			itemAddedBackToSelf = true;
		}
	}


	public boolean isSpringLoadedEnabled() {
		return true;
	}

	/**
	 * Columns are min(count, countX) and rows are count divided by countX, rounded up. Example
	 * with countX 4: 6 items give 4x2, 3 give 3x1, and 0 give 0x0.
	 */
	private void setupContentDimensions(int count) {
		// Views are collected before the resize, so items in cells that fall outside the new size
		// are still re-added by layoutItems.
		ArrayList<View> list = getItemsInReadingOrder();
		int row = count / countX;
		int col = count % countX;
		if (col > 0) {
			row++;
		}
		int c = count < countX ? count : countX;
		content.setGridSize(c, row);
		layoutItems(list);
	}

	public boolean isFull() {
		return getItemCount() >= maxItems;
	}

	public void onItemsChanged() {
		// Model changes refresh the grid and remove the folder once it is empty.
		if (launcher.isFolderHolderOpen()) {
			onDragStateChanged(false);
		}
		setupContentForNumItems(getItemCount());
		if (getItemCount() < 1) {
			removeFolderIfEmpty();
		} else if (launcher.isFolderHolderOpen()) {
			updateFolderHolder();
		}
	}

	float getPivotXForIconAnimation() {
		return pivotX;
	}

	float getPivotYForIconAnimation() {
		return pivotY;
	}

	private void setupContentForNumItems(int count) {
		setupContentDimensions(count);
		DeviceProfile grid = LauncherApp.getInstance().getDeviceHolder()
				.getProfile();
		// Cell width splits the folder width evenly: a width of 1000 with four columns gives 250.
		int cellWidth = grid.folderWidth / countX;
		content.setCellSize(cellWidth, grid.cellHeight);
		content.setFixedSize(getContentAreaWidth(), content.getDesiredHeight());
	}

	private int getContentAreaHeight() {
		DeviceProfile grid = LauncherApp.getInstance().getDeviceHolder()
				.getProfile();
		// Available height is the device height minus the workspace padding, and at least
		// MIN_CELLS; overview mode uses its own limit instead.
		Rect padding = grid.getWorkspacePadding(grid.isLandscape ? 0 : 1);
		int hSpace = grid.availableHeight - padding.top - padding.bottom;
		int availableHeight = hSpace;
		if (launcher != null && launcher.getWorkspace().isOverviewMode()) {
			return maxContentHeight - reservedHeight;
		}
		availableHeight = Math.max(availableHeight, MIN_CELLS);
		return availableHeight;
	}

	private int getContentAreaWidth() {
		// Overview mode uses the fixed maximum width; otherwise the grid's desired width, at least
		// MIN_CELLS.
		if (launcher != null && launcher.getWorkspace().isOverviewMode()) {
			return maxContentWidth;
		}
		int availableWidth = content.getDesiredWidth();
		availableWidth = Math.max(availableWidth, MIN_CELLS);
		return availableWidth;
	}

	public int getFolderHeight() {
		int height = getPaddingTop() + getPaddingBottom() + getContentAreaHeight();
		return height;
	}

	public int getFolderWidth() {
		int width = getPaddingLeft() + getPaddingRight() + content.getDesiredWidth();
		return width;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Fixed size is refreshed on every measure because the width source changes with overview
		// mode.
		content.setFixedSize(getContentAreaWidth(), content.getDesiredHeight());
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Clears the grid and re-adds views in the given order, each to the next free cell, so the
	 * list order becomes the reading order. Cells that changed are saved unless folder mode is on.
	 */
	private void layoutItems(ArrayList<View> order) {
		int[] vacant = new int[2];
		// if null pass in, get ordered list
		if (order == null) {
			order = getItemsInReadingOrder();
		}
		content.removeAllViews();
		View v;
		ItemInfo info;
		for (int i = 0; i < order.size(); i++) {
			v = order.get(i);
			// The grid was just emptied, so findNextCell hands out cells in reading order.
			content.findNextCell(vacant, 1, 1);
			CellLayout.CellLayoutParams lp = (CellLayout.CellLayoutParams) v.getLayoutParams();
			lp.cellX = vacant[0];
			lp.cellY = vacant[1];
			info = (ItemInfo) v.getTag();

			if (info.cellX != vacant[0] || info.cellY != vacant[1]) {
				info.cellX = vacant[0];
				info.cellY = vacant[1];
				// positions are not persisted here while in folder mode
				if (!Workspace.sFolderMode) {
					AppConfig.saveItemPosition(launcher, info, this.info.id, 0, info.cellX, info.cellY);
				}
			}
			if (v instanceof BubbleTextView) {
				((BubbleTextView) v).setItemIsInFolder(true);
			}
			content.addItemView(v, -1, (int) info.id, lp, true);
		}
		itemsDirty = true;
	}

	public int getItemCount() {
		// Counts every child of the grid, including a "more apps" item when one is shown.
		return content.getShortcutsAndWidgets().getChildCount();
	}

	public View getItemViewAt(int index) {
		return content.getShortcutsAndWidgets().getChildAt(index);
	}

	private void dismiss() {
		// close folder
		final DragLayer parent = (DragLayer) getParent();
		if (parent != null) {
			parent.removeView(Folder.this);
		}
		// dragController must have been set with setDragController before the folder is dismissed.
		dragController.removeDropTarget((DropTarget) Folder.this);
		clearFocus();
		folderIcon.requestFocus();
		setupContentForNumItems(getItemCount());
		if (pendingRefresh) {
			pendingRefresh = false;
		}
		Log.d("Folder", "mDragInProgress:" + dragInProgress);
		Log.d("Folder", "mSuppressFolderDeletion:" + suppressFolderDeletion);
		// An empty folder is removed now unless a drag is running, in which case onDropCompleted
		// removes it through deleteOnDrop; suppressFolderDeletion skips the removal once.
		if (getItemCount() < 1) {
			if (launcher != null && !launcher.getWorkspace().isOverviewMode()) {
				if (!dragInProgress && !suppressFolderDeletion) {
					removeFolderIfEmpty();
				} else if (dragInProgress) {
					deleteOnDrop = true;
				}
			}
		}
		suppressFolderDeletion = false;
	}

	private void removeFolderIfEmpty() {
		replaceWithFinalItem(false);
	}


	/**
	 * Builds the cleanup as a runnable. With removeInfo true, both the folder and its items are
	 * deleted from storage; otherwise only the folder record.
	 */
	private void replaceWithFinalItem(final boolean removeInfo) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				CellLayout workspaceCellLayout = launcher.getCellLayout(info.container, info.screenId);
				View toAdd = null;
				if (getItemCount() <= 0) {// delete empty folder
					Log.d("Folder", "replaceFolderWithFinalItem del:" + info);
					if (removeInfo) {
						AppConfig.deleteFolderAndItems(launcher, info);
					} else {
						AppConfig.deleteItem(launcher, info);
					}
					if (workspaceCellLayout != null) {
						workspaceCellLayout.removeView(folderIcon);
					}
					if (folderIcon instanceof DropTarget) {
						dragController.removeDropTarget((DropTarget) folderIcon);
					}
					// removedFromModel keeps launcher.removeFolder from running twice for the same
					// folder.
					if (!removedFromModel){
						launcher.removeFolder(info);
						removedFromModel = true;
					}
					FolderFragmentManager.getInstance().removeIcon(folderIcon);
				}
				// With exactly one item left, that item moves to the folder's cell on the
				// workspace and its new position is saved.
				if (getItemCount() == 1) {
					// move the only remaining item back to the folder's place on the workspace
					ShortcutInfo finalItem = (ShortcutInfo) getItemViewAt(0).getTag();
					finalItem.inFolder = false;
					toAdd = launcher.createShortcut(R.layout.application, workspaceCellLayout, finalItem);
					AppConfig.saveItemPosition(launcher, finalItem, info.container, info.screenId, info.cellX, info.cellY);
				}
				if (toAdd != null) {// create final item
					 launcher.getWorkspace().addInWorkspace(toAdd, info.container, info.screenId, info.cellX, info.cellY, info.spanX, info.spanY);
				}
			}
		};
		// Cleanup runs only for an empty folder, either after the icon view's animation or
		// directly, and the folder is marked as removed.
		if (getItemCount() < 1) {
			View iconView = getItemViewAt(0);
			if (iconView != null) {
				folderIcon.runWhenViewAnimated(iconView, runnable);
			} else {
				runnable.run();
			}
			folderRemoved = true;
		}
	}
	boolean isFolderRemoved() {
		return folderRemoved;
	}

	private void refreshState() {
	}

	@Override
	public boolean onDrop(DragObject d) {
		Log.d("Folder", "onDrop");
		ShortcutInfo item;
		Runnable onCompleteAction;
		// Drops from anything other than the workspace or another folder leave spring-loaded mode
		// 300 ms after the drop animation.
		if (d.dragSource != launcher.getWorkspace()
				&& !(d.dragSource instanceof Folder)) {
			onCompleteAction = new Runnable() {
				@Override
				public void run() {
					launcher.exitSpringLoadedDragModeDelayed(true,
							300, null);
				}
			};
		} else {
			onCompleteAction = null;
		}
		item = dragInfo;
		View view;
		// Item from outside: its reserved cell is saved and a new view is created. Otherwise the
		// dragged view is reused at the hole that shiftItems moved.
		if (pendingDrop) {
			item.cellX = dragOriginCell[0];
			item.cellY = dragOriginCell[1];
			AppConfig.saveItemPosition(launcher, item, info.id, 0, item.cellX,item.cellY);
			if (d.dragSource != Folder.this) {
				saveFolderItems();
			}
			pendingDrop = false;
			view = createItemView(item);
			if (item instanceof WebShortcutInfo && view instanceof BubbleTextView) {
				((WebShortcutInfo) item).attachView((BubbleTextView) view);
				((BubbleTextView) view).setCloudApp(true);
			}
		} else {
			view = dragView;
			CellLayout.CellLayoutParams lp = (CellLayout.CellLayoutParams) view.getLayoutParams();
			lp.cellX = dragOriginCell[0];
			lp.cellY = dragOriginCell[1];
			item.cellX = lp.cellX;
			item.cellY = lp.cellY;
			if (view instanceof BubbleTextView) {
				((BubbleTextView) view).setItemIsInFolder(true);
			}
			content.addItemView(view, -1, (int) item.id, lp, true);
		}
		if (dragView == null || !(dragView.getParent() instanceof FolderPageContainer)) {
			d.dragView.setDrawn(false);
		}
		// Scale is set to 1 during animateViewIntoPosition so the target is measured at full size,
		// then restored.
		if (d.dragView.shouldAnimate()) {
			float scaleX = getScaleX();
			float scaleY = getScaleY();
			setScaleX(1.0f);
			setScaleY(1.0f);
			launcher.getDragLayer().animateViewIntoPosition(d.dragView, view,
					onCompleteAction, null);
			setScaleX(scaleX);
			setScaleY(scaleY);
		} else {
			// Without an animation the drag view is kept, and the item view is shown right away.
			d.removeDragView = false;
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
		}

		itemsDirty = true;
		setupContentDimensions(getItemCount());
		// suppressAdd is cleared right after addItem; onDrop has already placed the view.
		suppressAdd = true;
		info.addItem(item);
		suppressAdd = false;
		dragInfo = null;
		return true;
	}

	public void hideItemView(ShortcutInfo item) {
		// Does nothing when no view shows the item.
		View v = findViewForItem(item);
		if (v != null) {
			v.setVisibility(View.INVISIBLE);
		}
	}

	public void showItemView(ShortcutInfo item) {
		View v = findViewForItem(item);
		if (v != null) {
			v.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemAdded(ShortcutInfo item) {
		// suppressAdd is set while onDrop adds the dropped item to the model itself
		Log.d("Folder", "向文件夹增加一个图标:" + item.title + "," + item.inFolder);
		itemsDirty = true;
		if (!suppressAdd) {
			if (launcher.isFolderHolderOpen()) {
				onDragStateChanged(false);
			}
			setupContentForNumItems(getItemCount());
			View view;
			// With no free cell, the grid grows by one slot and is searched again. Example: four
			// items in a full 4x1 grid grow it to 4x2.
			if (!placeItem(item)) {
				setupContentForNumItems(getItemCount() + 1);
				placeItem(item);
			}
			view = createItemView(item);
			if (item instanceof WebShortcutInfo && view instanceof BubbleTextView) {
				((WebShortcutInfo) item).attachView((BubbleTextView) view);
				((BubbleTextView) view).setCloudApp(true);
			}
			Log.i("Folder", "onadd");
			AppConfig.saveItemPosition(launcher, item, info.id, 0, item.cellX,item.cellY);
			// An item returning after a failed drop goes back to the cell it started from.
			if (item.isDragReBack) {
				item.isDragReBack = false;
				ArrayList<View> newItemsOrder = reorderToPosition(originalCell, view);
				layoutItems(newItemsOrder);
			} else if (item.isFormVa) {
				int[] cell = new int[2];
				cell[0] = item.vaTargetCellX;
				cell[1] = item.vaTargetCellY;
				ArrayList<View> newItemsOrder = null;
				String packageName = MultiAppUtils.getParamValue(
						item.getIntent().getStringExtra("_VA_|_uri_"), "package");
				if (packageName != null) {
					newItemsOrder = reorderByPackage(view, packageName);
				} else {
					newItemsOrder = reorderToPosition(cell, view);
				}
				layoutItems(newItemsOrder);
			}
			// Targets are reset so later adds do not reuse them.
			item.vaTargetCellX = -1;
			item.vaTargetCellY = -1;
			originalCell[0] = -1;
			originalCell[1] = -1;
			if (launcher.isFolderHolderOpen()) {
				updateFolderHolder();
			}
			needsRelayout = false;
		}
	}

	@Override
	public void onItemRemoved(ShortcutInfo item) {
		Log.d("Folder", "从文件夹删除一个图标:" + item.title + "," + item.inFolder);
		itemsDirty = true;
		// The dragged item's view was already removed in onLongClick.
		if (item == dragInfo) {
			return;
		}
		if (launcher.isFolderHolderOpen()) {
			onDragStateChanged(false);
		}
		item.inFolder = false;
		View toRemove = findViewForItem(item);
		if (toRemove instanceof BubbleTextView) {
			((BubbleTextView) toRemove).setItemIsInFolder(false);
		}
		content.removeView(toRemove);
		// While the folder is opening, the resize is deferred through pendingRefresh.
		if (openState == STATE_OPENING) {
			pendingRefresh = true;
		} else {
			setupContentForNumItems(getItemCount());
		}
		if (getItemCount() < 1) {
			removeFolderIfEmpty();
		} else if (launcher.isFolderHolderOpen()) {
			updateFolderHolder();
		}
		needsRelayout = false;
		if (toRemove == guideIconView) {
			guideIconView = null;
			guideClassName = null;
		}
	}

	public void refreshContents() {
		itemsDirty = true;
		setupContentForNumItems(getItemCount());
		if (getItemCount() < 1) {
			removeFolderIfEmpty();
		}
	}

	public void removeItemView(View view) {
		itemsDirty = true;
		if (view instanceof BubbleTextView) {
			((BubbleTextView) view).setItemIsInFolder(false);
		}
		content.removeView(view);
		setupContentForNumItems(getItemCount());
	}

	public void saveItemPosition(ShortcutInfo item) {
		AppConfig.saveItemPosition(launcher, item, info.id, 0, item.cellX,item.cellY);
	}

	public View findViewForItem(ShortcutInfo item) {
		// Scans every grid cell and matches by tag identity, not equals; returns null when no view
		// holds the item.
		for (int j = 0; j < content.getCountY(); j++) {
			for (int i = 0; i < content.getCountX(); i++) {
				View v = content.getChildAtCell(i, j);
				if (v != null && v.getTag() == item) {
					return v;
				}
			}
		}
		return null;
	}

	public View getItemViewAtCell(int cellX, int cellY) {
		return content.getViewAtCell(cellX, cellY);
	}

	@Override
	public void onRefresh() {
		refreshState();
	}

	@Override
	public void onTitleChanged(CharSequence title) {
	}

	public ArrayList<View> getItemsInReadingOrder() {
		// Row-major scan of the grid, leaving out the "more apps" item. The returned list is the
		// shared cache.
		if (itemsDirty) {
			itemsCache.clear();
			for (int i = 0; i < content.getCountY(); i++) {
				for (int j = 0; j < content.getCountX(); j++) {
					View v = content.getChildAtCell(j, i);
					if (v != null && !isMoreItem(v)) {
						itemsCache.add(v);
					}
				}
			}
			itemsDirty = false;
		}
		return itemsCache;
	}

	private class ReadingOrderComparator implements Comparator<ShortcutInfo> {
		int columns;

		public ReadingOrderComparator(int cols) {
			columns = cols;
		}

		@Override
		public int compare(ShortcutInfo lhs, ShortcutInfo rhs) {
			return compareCells(lhs, rhs);
		}

		public int compareCells(ShortcutInfo lhs, ShortcutInfo rhs) {
			// Reading-order key row * columns + column. With three columns, (2,0) gives 2 and
			// (0,1) gives 3.
			return (lhs.cellY * columns + lhs.cellX) - (rhs.cellY * columns + rhs.cellX);
		}
	}

	@Override
	public void getLocationInDragLayer(int[] vec) {
		launcher.getDragLayer().getLocationInDragLayer(this, vec);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus gained slides the folder up; focus lost slides it back.
		animateTranslation(hasFocus);
	}

	@Override
	public void getHitRectRelativeToDragLayer(Rect result) {
		// Drop hits are measured against the content grid only, not the whole folder.
		launcher.getDragLayer().getDescendantRectRelativeToSelf(content, result);
	}

	public void setIconLayoutSize(DragLayer.LayoutParams params) {
		Workspace workspace = launcher.getWorkspace();
		int width = workspace.getWidth();
		int height = workspace.getHeight();
		params.width = width;
		params.height = height;
	}


	private int getWindowTopOffset() {
		// Uses the real display height. If the folder's top is below 54 percent of it, the excess
		// is returned. Example: height 2000 gives a line at 1080, so a top of 1300 yields 220 and
		// a top of 900 yields 0.
		WindowManager windowManager = (WindowManager) launcher.getSystemService(Context.WINDOW_SERVICE);
		Point point = new Point();
		windowManager.getDefaultDisplay().getRealSize(point);
		int height = point.y;
		final int[] offsetViewBounds = new int[2];
		this.getLocationInWindow(offsetViewBounds);
		int top = offsetViewBounds[1];
		int topOffset = top > (int) (height * 0.54) ? top - (int) (height * 0.54) : 0;
		return topOffset;
	}

	private void animateTranslation(boolean up) {
		// An offset of zero means the folder is high enough, and no animation runs.
		if (translationOffset == 0) {
			translationOffset = Math.abs(getWindowTopOffset());
		}
		if (translationOffset != 0) {
			if (up) {
				// Moves the folder up by the offset plus its own height in 300 ms. Sliding back
				// takes 500 ms and clears the offset so the next focus recomputes it.
				ValueAnimator animator = ObjectAnimator.ofFloat(this, "translationY",
						0, -(translationOffset + getHeight()));
				animator.setDuration(300);
				animator.start();
			} else {
				ValueAnimator animator = ObjectAnimator.ofFloat(this, "translationY", 0);
				animator.setDuration(500);
				animator.setInterpolator(new DecelerateInterpolator());
				animator.start();
				translationOffset = 0;
			}
		}
	}

	private ShortcutInfo createMoreItem() {
		ShortcutInfo shortcutInfo = new ShortcutInfo();
		shortcutInfo.title = launcher.getString(R.string.more_app);

		// isMoreItem and removeMoreItems recognise this item by its component class name.
		shortcutInfo.setComponentName(new ComponentName("taldalia.more",	"taldalia.more"));

		shortcutInfo.customIcon = false;

		// Cells of -1 make createItemView place the item in a free cell unless the caller sets
		// them.
		shortcutInfo.cellX = -1;
		shortcutInfo.cellY = -1;

		shortcutInfo.spanX = 1;
		shortcutInfo.spanY = 1;

		shortcutInfo.itemType = 0;

		// The folder type travels in the item's intent as the category extra.
		shortcutInfo.getIntent().putExtra("category", info.folderType);

		shortcutInfo.setIcon(AssetBitmapLoader.loadBitmap("taldalia_more.png"));
		return shortcutInfo;
	}

	/**
	 * Cell right after the last model item. Example with countX 4: six items give (2,1); four
	 * items hit the last column and wrap to (0,1); no items give (0,0).
	 */
	private int[] getMoreAappItemAddLoc() {
		int[] vacant = new int[2];
		int count = info.contents.size();
		if (count < countX) {
			vacant[0] = count - 1;
			vacant[1] = 0;
		} else {
			vacant[1] = (count - 1) / countX;
			vacant[0] = (count - 1) % countX;
		}
		if (vacant[0] == countX - 1) {
			vacant[0] = 0;
			vacant[1] += 1;
		} else {
			vacant[0] += 1;
		}
		return vacant;
	}

	public void updateFolderHolder() {
	}

	/** Adds the "more apps" item after the last item once the folder's category is known. */
	void showMoreItem() {
		if (info == null || info.folderType == null) {
			return;
		}
		// At most one "more apps" item is added.
		for (int i = 0; i < content.getShortcutsAndWidgets().getChildCount(); i++) {
			if (isMoreItem(content.getShortcutsAndWidgets().getChildAt(i))) {
				return;
			}
		}
		// The grid grows first, so the bounds check below sees room for the extra cell.
		setupContentForNumItems(getItemCount() + 1);
		int[] loc = getMoreAappItemAddLoc();
		if (loc[0] < content.getCountX() && loc[1] < content.getCountY()) {
			ShortcutInfo more = createMoreItem();
			more.cellX = loc[0];
			more.cellY = loc[1];
			createItemView(more);
		}
	}


	private void markOccupiedCells(int x, int y) {
		for (int i = 0; i < y; i++) {
			for (int k = 0; k < x; k++) {
				content.occupied[i][k] = true;
			}
		}
	}

	public void onDragStateChanged(boolean newState) {
	}

	private void removeMoreItems() {
		// Iterates backward, so removing a child does not shift the children still to be visited.
		for (int j = content.getShortcutsAndWidgets().getChildCount() - 1; j >= 0; j--) {
			View v = content.getShortcutsAndWidgets().getChildAt(j);
			ShortcutInfo info;
			if (v.getTag() instanceof ShortcutInfo) {
				info = (ShortcutInfo) v.getTag();
				String className = info.intent.getComponent()
						.getClassName();
				if (className != null
						&& "taldalia.more"
								.equalsIgnoreCase(className)) {
					content.removeView(v);
				}
			}
		}
	}

	private boolean isMoreItem(View v) {
		if (v.getTag() instanceof ShortcutInfo) {
			ComponentName componentName = ((ShortcutInfo) v.getTag()).getIntent().getComponent();
			if (componentName != null) {
				String className = componentName.getClassName();
				if (className != null
						&& "taldalia.more".equalsIgnoreCase(className)) {
					return true;
				}
			}
		}
		return false;
	}

	private ArrayList<View> reorderToPosition(int[] cell, View view) {
		ArrayList<View> order = getItemsInReadingOrder();
		// Target index is row * countX + column: with four columns, (1,2) gives 9. Indices past
		// the end append the view.
		int insertAt = cell[1] * countX + cell[0];
		order.remove(view);
		if (insertAt < order.size()) {
			order.add(insertAt, view);
		} else {
			order.add(view);
		}
		return order;
	}


	// inserts the view after the run of clones of the same package that follows the given cell
	private ArrayList<View> reorderAfterSameApp(int[] cell, View view,
			String packageName) {
		Object tag;
		ArrayList<View> order = getItemsInReadingOrder();
		int insertAt = 0;

		order.remove(view);
		insertAt = cell[1] * countX + cell[0];

		insertAt = insertAt + 1;
		for (; insertAt < order.size(); insertAt++) {
			tag = order.get(insertAt).getTag();
			if (tag != null && tag instanceof ShortcutInfo) {
				String uri = ((ShortcutInfo) tag).getIntent().getStringExtra(
						"_VA_|_uri_");
				if (uri != null) {
					String pkg = MultiAppUtils.getParamValue(uri,
							"package");
					if (pkg != null && pkg.equals(packageName)) {
						continue;
					} else {
						break;
					}
				} else {
					break;
				}
			} else {
				break;
			}
		}
		order.add(insertAt, view);

		return order;

	}

	// inserts the view after the app of the given package and its following clones
	private ArrayList<View> reorderByPackage(View view, String packageName) {
		Object tag;
		ArrayList<View> order = getItemsInReadingOrder();
		int insertAt = 0;

		order.remove(view);

		insertAt = order.size();
		int lastIndex = -1;
		// Finds the first item of item type 0 whose component belongs to the package.
		for (int i = 0; i < order.size(); i++) {
			tag = order.get(i).getTag();
			if (tag != null && tag instanceof ShortcutInfo) {
				ShortcutInfo item = (ShortcutInfo) tag;
				if (item.itemType == 0
						&& item.getComponentName().getPackageName()
								.equals(packageName)) {
					lastIndex = i;
					break;
				}
			}
		}

		if (lastIndex != -1) {
			// Skips the following items whose `_VA_|_uri_` extra names the same package, and
			// inserts after them. Example: [A, B, B-copy, C] with B in the package puts the view
			// at index 3. If no such app is found, the view is appended.
			for (insertAt = lastIndex + 1; insertAt < order.size(); insertAt++) {
				tag = order.get(insertAt).getTag();
				if (tag != null && tag instanceof ShortcutInfo) {
					String uri = ((ShortcutInfo) tag).getIntent()
							.getStringExtra("_VA_|_uri_");
					if (uri != null) {
						String pkg = MultiAppUtils.getParamValue(uri,
								"package");
						if (pkg != null && pkg.equals(packageName)) {
							continue;
						} else {
							break;
						}
					} else {
						break;
					}
				} else {
					break;
				}
			}
		}
		order.add(insertAt, view);

		return order;
	}

	/**
	 * Set in onFinishInflate from the tablet tab height or from a dimension resource.
	 */
	private int folderBottomOffset;

	private int indicatorLineHeight;
}
