/*
 * Lists the app widgets and shortcut activities the launcher can add, and places them on the
 * workspace in one of two ways: a tap flies a preview to a free cell on the current screen, and a
 * long press starts a drag. setWidgetList filters the incoming provider and ResolveInfo objects
 * and passes them to WidgetListAdapter. The adapter inflates a PagedViewWidget for each item and
 * tags it with a LauncherAppWidgetInfo or a PendingAddShortcutInfo. WidgetTouchHandler is the drag
 * source: a short press pre-binds an app widget id and host view through posted runnables, and a
 * long press builds the drag bitmap. bindLauncher must run first, because the static launcher
 * field feeds the span provider, the adapter and the drop animator.
 */
package com.taldalia.avatarlauncher;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.taldalia.avatarlauncher.util.DebugLog;
import com.taldalia.avatarlauncher.widget.DragLayer;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The list registers as a drop target and drag listener only to follow the drag state; acceptsDrop
 * and onDrop always return false, so nothing is ever dropped here.
 */
@SuppressLint("ClickableViewAccessibility")
public class WidgetList extends LinearLayout implements
		DropTarget, DragController.DragListener {


	/**
	 * Passed to the container as its line count, so the items are laid out two to a row.
	 */
	static final int DEFAULT_COLUMNS = 2;

	/**
	 * Static so that the static nested adapter and animator classes can reach it. bindLauncher
	 * sets it, and every WidgetList instance shares the value that was bound last.
	 */
	static Launcher launcher;

	/**
	 * Shared by all instances. It is set true by onDragStart and onDropCompleted, and set false by
	 * onDragStop, onDragCancelled, onAttachedToWindow and onDetachedFromWindow.
	 */
	public static boolean isDragging = false;
	private WidgetContainer widgetContainer;
	private WidgetListAdapter adapter;

	/**
	 * The filtered list most recently handed to the adapter, which holds this same list object;
	 * setWidgetList compares new input against it to skip an unchanged rebuild.
	 */
	private ArrayList<Object> widgetItems = new ArrayList<>();

	/**
	 * Lets the static adapter reach Launcher's span calculations through the static launcher
	 * field, so the spans it returns depend on bindLauncher having already run.
	 */
	private SpanProvider spanProvider = new SpanProvider()
	{
		@Override
		public int[] getSpan(AppWidgetProviderInfo providerInfo)
		{
			return Launcher.getSpanForWidget(launcher, providerInfo);
		}

		@Override
		public int[] getMinSpan(AppWidgetProviderInfo providerInfo)
		{
			return Launcher.getMinSpanForWidget(launcher, providerInfo);
		}
	};

	IconCache iconCache;
	DragController dragController;
	WidgetPreviewLoader previewLoader;
	/**
	 * Reused for every shortcut drag bitmap in beginDraggingWidget; it is given a bitmap and then
	 * detached with setBitmap(null) each time.
	 */
	Canvas canvas;

	public WidgetList(Context context) {
		super(context);
	}

	public WidgetList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WidgetList(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	/**
	 * Runs once after inflation. widgetContainer stays null until this point, and setWidgetList
	 * does nothing while it is null. The container is as wide as the screen.
	 */
	private void initViews() {
		iconCache = LauncherApp.getInstance().getIconCache();
		canvas = new Canvas();
		widgetContainer = new WidgetContainer(getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LauncherApp.screenWidth,
				LayoutParams.WRAP_CONTENT);
		addView(widgetContainer, layoutParams);
		widgetContainer.setLineCount(DEFAULT_COLUMNS);
	}

	/**
	 * Accepts a mixed list of AppWidgetProviderInfo, ResolveInfo and other objects. Any exception
	 * is printed and swallowed, which leaves the previous adapter and items in place.
	 */
	public void setWidgetList(ArrayList<Object> list) {
		if (widgetContainer == null) {
			return;
		}
		try {
			// This step edits the caller's list in place; filterWidgets then copies the surviving
			// entries into a fresh list.
			removeUnsupportedWidgets(list);
			ArrayList<Object> filteredList = new ArrayList<>();
			filterWidgets(filteredList, list);
			// The adapter is rebuilt whenever the filtered list differs from the current items,
			// including when it is empty.
			if (!filteredList.equals(widgetItems))
			{
				widgetItems = new ArrayList<>();
				widgetItems.addAll(filteredList);
				adapter = new WidgetListAdapter(getContext(), widgetItems);
				adapter.setSpanProvider(spanProvider);
				// getPreviewLoader creates the loader lazily with the static launcher, and
				// setPreviewLoader also resets the loader's preview size to the list dimensions.
				adapter.setPreviewLoader(getPreviewLoader());
				adapter.setShortPressListener(touchHandler);
				adapter.setLongClickListener(touchHandler);
				widgetContainer.setAdapter(adapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 移除 com.taldalia.avatar.appwidget 下除 mainwindowprovider 以外的 widgets
	 * @param list 待处理的列表
	 */
	private void removeUnsupportedWidgets(ArrayList<Object> list) {

		// Matches are collected first and removed after the loop, so the index walk is not
		// disturbed by removal. The check runs on the lowercased ComponentName string, so case
		// does not matter. A provider whose string contains the appwidget package prefix but not
		// the main-window provider name is removed; the main-window provider and providers from
		// other packages stay. A null list is left alone, and entries that are not
		// AppWidgetProviderInfo are never removed.
		ArrayList<Object> removedWidgets = null;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Object obj = list.get(i);
				if (obj instanceof AppWidgetProviderInfo) {
					AppWidgetProviderInfo widget = (AppWidgetProviderInfo) obj;
					String widgetKey = widget.provider.toString().toLowerCase(
							Locale.US).trim();
					if (!TextUtils.isEmpty(widgetKey)) {
						if (!widgetKey.contains("com.taldalia.avatar.appwidget.mainwindowprovider")
								&& widgetKey.contains("com.taldalia.avatar.appwidget")) {
							if (removedWidgets == null)
								removedWidgets = new ArrayList<>();
							removedWidgets.add(obj);
						}
					}
				}
			}

			if (removedWidgets != null && removedWidgets.size() > 0) {
				list.removeAll(removedWidgets);
			}
		}
	}

	// 取消正在执行的添加动画
	public void cancelPendingDrop() {
		if (adapter != null && adapter.dropAnimator != null)
		{
			adapter.dropAnimator.cancelAnimation();
		}
	}

	/**
	 * 修正widgets集合数据，清理无效的Widget
	 */
	public void filterWidgets(ArrayList<Object> result,
			ArrayList<Object> widgets) {

		// Clears result and then refills it in input order. Provider entries are trimmed of label
		// whitespace in place, which changes the caller's objects.
		LauncherApp app = LauncherApp.getInstance();
		DeviceProfile profile = app.getDynamicGrid().getDeviceProfile();

		// Despite their names, these locals hold the grid's column and row counts, and they serve
		// as the largest span allowed on each axis.
		final int minWidth = (int) profile.numColumns;
		final int minHeight = (int) profile.numRows;
		final int maxHorizontalSpan = minWidth;
		final int maxVerticalSpan = minHeight;

		DebugLog.debug("widgetlist", "numColumns" + profile.numColumns);
        DebugLog.debug("widgetlist", "numRows:" + profile.numRows);

        result.clear();

		for (Object o : widgets) {
			if (o instanceof AppWidgetProviderInfo) {
				AppWidgetProviderInfo widget = (AppWidgetProviderInfo) o;

				// Providers the app does not support are dropped without a log entry, unlike the
				// size failures below.
				if (app.isProviderSupported(widget.provider)) {
					if (widget.label != null) {
						widget.label = widget.label.trim();
					}
					if (widget.minWidth > 0 && widget.minHeight > 0) {
						// Example on a 4x4 grid: spans {5,2} with min spans {3,2} give 3 by 2,
						// which fits, so the widget is kept. Spans {5,2} with min spans {5,1} give
						// 5 by 1; 5 is greater than 4, so the widget is logged and left out.
						int[] spans = Launcher.getSpanForWidget(launcher, widget);
						int[] minSpans = Launcher.getMinSpanForWidget(launcher, widget);
						// Ensure that all widgets can be added on a workspace of this size
						int minSpanX = Math.min(spans[0], minSpans[0]);
						int minSpanY = Math.min(spans[1], minSpans[1]);
						if (minSpanX > maxHorizontalSpan || minSpanY > maxVerticalSpan) {
							Log.e("widgetlist", "Widget " + widget.provider + " can not fit on " +
									"this device (" + widget.minWidth + ", " + widget.minHeight + "," +
									"" + minSpanX + "," + minSpanY + ")");
						} else {
							result.add(widget);
						}
					} else {
						Log.e("widgetlist", "Widget " + widget.provider + " has invalid dimensions" +
								" (" + widget.minWidth + ", " + widget.minHeight + ")");
					}
				}
			} else {
				if (o instanceof ResolveInfo) {
					ResolveInfo info = (ResolveInfo) o;

					// 单独过滤QQzone
					if (info.activityInfo != null) {
						if ("com.qzone".equals(info.activityInfo.packageName)) {
							continue;
						}
					}
				}

				// Reached for ResolveInfo entries that were not excluded above and for any other
				// object type, which is added unchanged.
				result.add(o);
			}
		}
	}

	/**
	 * 设置Launcher和DragController
	 */
	public void bindLauncher(Launcher launcher, DragController controller) {
		// Writes the static field, so every WidgetList sees the launcher bound last. The touch
		// handler keeps its own launcher reference, which onLongClick, the drop handling and the
		// preloading code use.
		WidgetList.launcher = launcher;
		dragController = controller;
		if (touchHandler != null)
		{
			touchHandler.setLauncher(this.launcher);
			// After this registration the drag controller reports drag start and end back to this
			// list, which keeps isDragging current.
			dragController.addDropTarget(this);
			dragController.addDragListener(this);
		}
	}

	/**
	 * Created once, with the launcher bound at the time of the first call. The same loader serves
	 * list previews and drag previews.
	 */
	WidgetPreviewLoader getPreviewLoader() {
		if (previewLoader == null)
		{
			previewLoader = new WidgetPreviewLoader(launcher);
		}
		return previewLoader;
	}

	 /**
	  * Extends the base handler with widget drag start. The base beginDragging returns true only
	  * once per touch sequence, so a second long press before the next ACTION_DOWN does not start
	  * another drag.
	  */
	 WidgetTouchHandler touchHandler = new WidgetTouchHandler()
	 {
		@Override
		protected boolean beginDragging(android.view.View v)
		{
			android.util.Log.d("widgetlist", "beginDragging");
			if (super.beginDragging(v))
			{
				if (v instanceof PagedViewWidget)
				{
					// If the drag bitmap cannot be built, false goes back to onLongClick and the
					// long press is not consumed.
					if (!beginDraggingWidget(v)) return false;
				}
				postDelayed( new Runnable()
				{
					@Override
					public void run()
					{
						if (launcher.getDragController().isDragging())
						{
						}
					}
				}, 150 );

				return true;
			}

			return false;
		}

		 // Sets isPendingDrop first so that onLongPressCancelled does not clear the preloaded
		 // widget while the drag is starting. App widgets drag the copy made by onShortPress
		 // (dragInfo), which carries any bound id and host view, rather than the list tag.
		 // Shortcuts drag a rendering of their icon.
		 private boolean beginDraggingWidget(android.view.View v) {
			android.util.Log.d("widgetlist", "beginDraggingWidget");
			 isPendingDrop = true;
			 // Get the widget preview as the drag representation

			 ImageView image = (ImageView) v.findViewById(R.id.widget_preview);
			 PendingAddItemInfo createItemInfo = (PendingAddItemInfo) v.getTag();

			 Bitmap b = null;
			 float scale = 1f;
			 Point dragOffset = null;

			 if (image.getDrawable() == null)
			 {
				 // We can't have a preview for this widget
				 isPendingDrop = false;
				 return false;
			 } else {
				 if (createItemInfo instanceof LauncherAppWidgetInfo)
				 {
					 // This can happen in some weird cases involving multi-touch. We can't start dragging
					 // the widget if this is null, so we break out.
					 if (dragInfo == null)
					 {
						 return false;
					 }
					 LauncherAppWidgetInfo widgetInfo = dragInfo;

					 final int spanX = widgetInfo.spanX;
					 final int spanY = widgetInfo.spanY;
					 int[] size = launcher.getWorkspace().estimateItemSize(spanX, spanY, widgetInfo, true);

					 // Determine the image size after scaling
					 final FilteredBitmapDrawable filteredDrawable =
							 (FilteredBitmapDrawable) image.getDrawable();
					 // The drag preview may be up to 25% larger than the list preview but never
					 // larger than the workspace footprint. Example: intrinsic width 200 becomes
					 // 250, and if the estimated width is 240 the cap is 240.
					 int maxWidth = Math.min((int) (filteredDrawable.getIntrinsicWidth() * 1.25f), size[0]);
					 int maxHeight = Math.min((int) (1.25f * filteredDrawable.getIntrinsicHeight()), size[1]);

					 int[] previewSizeOut = new int[1];

					 b = previewLoader.generateWidgetPreview(widgetInfo.providerInfo, spanX, spanY,
							 maxWidth, maxHeight, null, previewSizeOut);
					 int previewSizeBitmap = Math.min(previewSizeOut[0],
							 previewLoader.getMaxPreviewWidth(spanX));

					 // The drag view shows the bitmap at the preview size. Example: previewSizeOut
					 // 180 and a max preview width of 200 give 180; with a bitmap 240 wide the
					 // scale is 0.75. Because 180 is less than an intrinsic width of 200, the x
					 // offset is (200 - 180) / 2 = 10, which centres the drag image horizontally.
					 scale = (float) previewSizeBitmap / b.getWidth();
					if (previewSizeBitmap < filteredDrawable.getIntrinsicWidth()) {
						int xoffset = (filteredDrawable.getIntrinsicWidth() - previewSizeBitmap) / 2;
						int yoffset = 0;
						dragOffset = new Point(xoffset, yoffset);
					 }
					 createItemInfo = widgetInfo;
				 } else {
					 PendingAddShortcutInfo shortInfo = (PendingAddShortcutInfo) v.getTag();
					 Drawable drawable = iconCache.getIcon(shortInfo.activityInfo);
					 b = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
							 Bitmap.Config.ARGB_8888);

					 canvas.setBitmap(b);
					 canvas.save();
					 WidgetPreviewLoader.renderDrawableToBitmap(drawable, b, launcher.getResources().getColor(R.color.transparent),0,0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					 canvas.restore();
					 canvas.setBitmap(null);
					 // A shortcut always occupies one cell, whatever span its pending info held
					 // before.
					 createItemInfo.spanY = createItemInfo.spanX = 1;
				 }

				 // Save the preview for the drag image
				 final Bitmap bmp = b;

				 // Start the drag
				 boolean allowFling=true;
					 // A widget info whose previewImage is 0 starts its drag with fling disabled;
					 // every other item allows fling.
					 if (createItemInfo instanceof LauncherAppWidgetInfo
							 && ((LauncherAppWidgetInfo) createItemInfo).previewImage == 0)
					 {
						 allowFling = false;
					 }

					 int width = bmp.getWidth();
					 int height = bmp.getHeight();
					 final Bitmap preview = Bitmap.createScaledBitmap(bmp, width, height, false);
					 // Locked here and unlocked in endDragging once the drop completes.
					 launcher.lockScreenOrientation();

					 launcher.getWorkspace().onDragStartedWithItem(createItemInfo, preview, allowFling);

					 // The workspace gets preview and the drag controller gets b. Both bitmaps are
					 // recycled as soon as startDrag returns, so neither consumer may still need
					 // them after this call.
					 dragController.startDrag(image, b, this, createItemInfo,
							 DragController.DRAG_ACTION_COPY, dragOffset, scale);
					 preview.recycle();
					 b.recycle();

				 return true;
			 }
		 }

	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The handler sees each event on both paths so that ACTION_DOWN resets the gesture state
		// even when a child later takes the gesture. The handler never consumes events; the result
		// of super is returned.
		touchHandler.handleTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		touchHandler.handleTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	/**
	 * 根据版本分别做绑定 Widget
	 */
	public boolean bindWidget(AppWidgetManager widgetManager, int appWidgetId,
			ComponentName providerName, Bundle options) {
		// Below API 17 the overload that takes options is not available, so the options are
		// dropped there. The result reports whether the system allowed the binding.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return widgetManager.bindAppWidgetIdIfAllowed(appWidgetId,
					providerName);
		} else {
			return widgetManager.bindAppWidgetIdIfAllowed(appWidgetId,
					providerName, options);
		}
	}

	/**
	 * The list counts as an enabled drop target only while it is actually shown on screen.
	 */
	public boolean isDropTargetVisible() {
		return isShown();
	}

	/**
	 * Also reached from the DragListener callback onDragStart(source, info, action) with a null
	 * drag object.
	 */
	public void onDragStart(DragObject dragObject) {
		isDragging = true;
	}

	public void onDragEnd(DragObject dragObject) {

	}

	/**
	 * Also reached from the DragListener callback onDragEnd with a null drag object.
	 */
	public void onDragStop(DragObject dragObject) {
		isDragging = false;
	}

	public boolean acceptsDrop(DragObject dragObject) {
		return false;
	}

	@Override
	public void onDragEnter(DragObject dragObject) {

	}

	public void onDragOver(DragObject dragObject, int userX, int userY, PointF velocity) {

	}

	public void getHitRectInDragLayer(Rect out) {
		// the part of the list its scrolling view shows, moved into drag-layer coordinates
		getLocalVisibleRect(out);
		// Filled by the drag layer with this list's offset inside it, which moves the visible
		// rectangle into drag-layer coordinates.
		int[] coord = new int[2];
		launcher.getDragLayer().getDescendantCoordRelativeToSelf(this, coord);
		out.offset(coord[0], coord[1]);
	}

	public void getLocationInDragLayer2(int[] loc) {
		launcher.getDragLayer().getLocationInDragLayer(this, loc);
	}

	/**
	 * Leaves isDragging true after a drop; only onDragStop, onDragCancelled or a window attach or
	 * detach set it false again.
	 */
	public void onDropCompleted(DragSource source, Object info, int action) {
		isDragging = true;
	}

	public void onDragCancelled() {
		isDragging = false;
	}

	@Override
	public boolean isDropEnabled() {
		return isDropTargetVisible();
	}

	@Override
	public boolean onDrop(DragObject dragObject) {
		return false;
	}

	@Override
	public void onDragOver(DragObject dragObject) {
	}

	@Override
	public void onDragExit(DragObject dragObject) {
	}

	@Override
	public void onFlingToDelete(DragObject dragObject, int x, int y, PointF vec) {
	}

	/**
	 * The DropTarget interface methods here only forward to the local methods of similar names.
	 */
	@Override
	public boolean acceptDrop(DragObject dragObject) {
		return acceptsDrop(dragObject);
	}

	@Override
	public void getHitRectRelativeToDragLayer(Rect outRect) {
		getHitRectInDragLayer(outRect);
	}

	@Override
	public void getLocationInDragLayer(int[] loc) {
		getLocationInDragLayer2(loc);
	}

	@Override
	public void onDragStart(DragSource source, Object info, int dragAction) {
		onDragStart(null);
	}

	@Override
	public void onDragEnd() {
		onDragStop(null);
	}

	@Override
	protected void onAttachedToWindow() {
		// Resets the shared flag whenever the list enters or leaves a window, so a drag cut short
		// by the view going away does not leave it set.
		super.onAttachedToWindow();
		isDragging = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isDragging = false;
	}

	/**
	 * Holds per-gesture touch state and the lifecycle of a widget pre-bound by a short press.
	 * widgetState moves from NONE to BINDING to BOUND to VIEW_CREATED as the posted runnables run,
	 * and clearWidgetState undoes whichever stage was reached. It is also the drag source for
	 * drags that start in the list.
	 */
	public class WidgetTouchHandler implements 
			View.OnLongClickListener, View.OnTouchListener,
			PagedViewWidget.BannerListener, DragSource {

		private float touchSlop;
		/**
		 * Separate from the outer static field of the same name; every method in this class reads
		 * this one, which bindLauncher sets.
		 */
		private Launcher launcher;
		private Runnable createViewRunnable = null;
		private Runnable bindWidgetRunnable = null;
		private Rect widgetBounds = new Rect();

		public boolean isTouchActive;
		private View draggedView;
		private boolean hasBegunDrag;

		/**
		 * STATE_NONE means nothing is preloaded. The other three states record how far
		 * preloadWidget has reached.
		 */
		static final int STATE_NONE = -1;
		static final int STATE_BINDING = 0;
		static final int STATE_BOUND = 1;
		static final int STATE_VIEW_CREATED = 2;

		/**
		 * A copy of the tapped item's info made on short press, which the long-press drag then
		 * uses. It is null when nothing is preloaded.
		 */
		LauncherAppWidgetInfo dragInfo = null;
		int widgetState = STATE_NONE;
		/**
		 * -1 means no widget id is held; clearWidgetState deletes an id only when it differs from
		 * -1.
		 */
		int appWidgetId = -1;

		// true while a widget drag started from this list has not finished
		protected boolean isPendingDrop = false;

		public void setLauncher(Launcher launcher) {
			this.launcher = launcher;
		}

		/**
		 * Returns true only on the first call since the last resetTouchState, and every call marks
		 * a drag as begun.
		 */
		protected boolean beginDragging(View v) {
			android.util.Log.d("widgetlist", "beginDragging");
			boolean result = !hasBegunDrag;

			 hasBegunDrag = true;
			return result;
		}

		/**
		 * Called on ACTION_DOWN, so each new gesture may start a drag again.
		 */
		protected void resetTouchState() {
			hasBegunDrag = false;
			draggedView = null;
			isTouchActive = false;
		}

		private void handleTouchEvent(MotionEvent ev) {
			final int action = ev.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: {
					resetTouchState();

					isTouchActive = true;
					break;
				}
			}
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			// Records the touched view and returns false, so click and long-click handling go on
			// as usual.
			draggedView = v;
			isTouchActive = true;
			return false;
		}

		@Override
		public boolean onLongClick(View v) {
			// Return early if this is not initiated from a touch
			if (!v.isInTouchMode()) return false;
			// Ignore long clicks while the workspace is switching state or dragging is disabled
			if (launcher.getWorkspace().isSwitchingState() ||
					!launcher.isDraggingEnabled()) return false;
			// true consumes the long press; false lets View's normal long-click handling continue.
			return beginDragging(v);
		}

		protected void determineDraggingStart(android.view.MotionEvent ev) {
			android.util.Log.d("widgetlist", "determineDraggingStart");
			if (Float.NaN > touchSlop) {
			}
		}

		public void setTouchSlop(float slop) {
			touchSlop = slop;
		}

		@Override
		public boolean supportsFlingToDelete() {
            android.util.Log.d("widgetlist", "supportsFlingToDelete");
			// Flings are reported as supported, but onDropCompleted returns at once for a fling
			// and leaves the widget state untouched.
			return true;
		}

		@Override
		public void onFlingToDeleteCompleted() {
			android.util.Log.d("widgetlist", "onFlingToDeleteCompleted");
		}

		@Override
		public void onDropCompleted(View target, DragObject d,
				boolean isFlingToDelete, boolean success) {
			android.util.Log.d("widgetlist", "onDropCompleted:" + success);

			// Nothing to do here for a fling to delete
			if (isFlingToDelete) return;

			// Runs before the failure handling, so screen orientation is unlocked whether or not
			// the drop succeeded.
			endDragging(target, false, success);

			// Display an error message if the drag failed due to there not being enough space on
			// the target layout we were dropping on.
			if (!success) {
				boolean showOutOfSpaceMessage = false;
				if (target instanceof Workspace) {

					int currentScreen = launcher.getCurrentWorkspaceScreen();
					Workspace workspace = (Workspace) target;
					CellLayout layout = (CellLayout) workspace.getChildAt(currentScreen);
					ItemInfo itemInfo = (ItemInfo) d.dragInfo;
					if (layout != null) {
						// Spans are recomputed for the current screen, and a null cell array asks
						// only whether any free area of that size exists. Only a missing area of
						// that size shows the out-of-space message.
						layout.calculateSpans(itemInfo);
						showOutOfSpaceMessage = !layout.findCellForSpan(null,
								itemInfo.spanX, itemInfo.spanY);
					}
				}

				if (showOutOfSpaceMessage) {
					launcher.showOutOfSpaceMessage(false);
				}

				// On failure the drag view is cleaned up at once instead of after the drop
				// animation.
				d.deferDragViewCleanupPostAnimation = false;
			}
			// On success the bound id and host view now belong to the dropped item, so they are
			// kept and only the fields are reset; on failure they are released.
			clearWidgetState(success);

			isPendingDrop = false;
		}

		private void endDragging(View target, boolean isFlingToDelete, boolean success) {
			android.util.Log.d("widgetlist", "endDragging:" + success);
			if (!isFlingToDelete && success && target != launcher.getWorkspace() &&
					!(target instanceof DeleteDropTarget)) {
			}
			// Pairs with lockScreenOrientation in beginDraggingWidget.
			launcher.unlockScreenOrientation(false);
		}

		@Override
		public void onShortPress(View v) {
			android.util.Log.d("widgetlist", "onShortPress");

			// If we are already showing a short press confirmation view, then cancel that one
			if (dragInfo != null) {
				clearWidgetState(false);
			}

			// Only app widget views get this listener (see bindAppWidgetInfo), so the tag is
			// always a LauncherAppWidgetInfo. The copy keeps binding state off the object the list
			// shows.
			dragInfo = new LauncherAppWidgetInfo((LauncherAppWidgetInfo) v.getTag());

			preloadWidget(dragInfo);
		}

		@Override
		public void onLongPressCancelled(View view) {
			// While a drag is underway the drag still uses dragInfo and its bound id, so the
			// preloaded state is kept.
			if (!isPendingDrop) {
				clearWidgetState(false);
			}
		}

		/**
		 * The parameter means the drop succeeded. When it is false, the teardown depends on the
		 * stage: BINDING cancels the queued runnables; BOUND deletes the id and cancels view
		 * creation; VIEW_CREATED deletes the id and removes the host view from the drag layer.
		 * Example: a short press binds id 42 and the press is then cancelled before the view is
		 * created, so id 42 is deleted. The fields and the short-press target are reset in every
		 * case.
		 */
		private void clearWidgetState(boolean b) {
			if (!b) {
				LauncherAppWidgetInfo widgetInfo = dragInfo;
				dragInfo = null;	

				if (widgetState == STATE_BINDING) {
					// We are in the midst of binding
					removeCallbacks(bindWidgetRunnable);
					removeCallbacks(createViewRunnable);
				} else if (widgetState == STATE_BOUND) {
					// only deallocate appWidgetId when it was bound but no view was created
					if (appWidgetId != -1) {
						launcher.getAppWidgetHost().deleteAppWidgetId(appWidgetId);
					}
                    removeCallbacks(createViewRunnable);
				} else if (widgetState == STATE_VIEW_CREATED) {
					if (appWidgetId != -1) {
						launcher.getAppWidgetHost().deleteAppWidgetId(appWidgetId);
					}
					AppWidgetHostView wv = widgetInfo.boundWidget;
					launcher.getDragLayer().removeView(wv);
				}
			}

			widgetState = STATE_NONE;
			appWidgetId = -1;
			dragInfo = null;
            PagedViewWidget.resetShortPressTarget();
		}

		/**
		 * Returns null below API 17, and preloadWidget then binds without options.
		 * getWidgetSizeRanges fills widgetBounds with min width in left, min height in top, max
		 * width in right and max height in bottom. The padding is converted from pixels to dips
		 * and subtracted. Example: horizontal padding of 24 px at density 3 is 8 dips, so a left
		 * value of 300 gives a min width of 292.
		 */
		Bundle buildWidgetOptions(Launcher mLauncher, LauncherAppWidgetInfo widgetInfo) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				return null;
			}

			AppWidgetResizeFrame.getWidgetSizeRanges(launcher, widgetInfo.spanX,
					widgetInfo.spanY, widgetBounds);

			Rect padding = AppWidgetHostView.getDefaultPaddingForWidget(launcher,
					widgetInfo.componentName, null);

			float density =  WidgetList.this.getResources().getDisplayMetrics().density;
			int xPaddingDips = (int) ((padding.left + padding.right) / density);
			int yPaddingDips = (int) ((padding.top + padding.bottom) / density);

			Bundle options = new Bundle();
			options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH,
					widgetBounds.left - xPaddingDips);
			options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT,
					widgetBounds.top - yPaddingDips);
			options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH,
					widgetBounds.right - xPaddingDips);
			options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT,
					widgetBounds.bottom - yPaddingDips);
			return options;
		}

		private void preloadWidget(final LauncherAppWidgetInfo appWidgetInfo) {
			android.util.Log.d("widgetlist", "preloadWidget");
			final AppWidgetProviderInfo provider = appWidgetInfo.providerInfo;

			final Bundle options = buildWidgetOptions(launcher, appWidgetInfo);

			// Providers that have a configure activity are not pre-bound; the options are only
			// stored on the info for later use.
			if (provider.configure != null) {
				appWidgetInfo.bindOptions = options;
				return;
			}

			// The two runnables are posted in this order on the view's queue, so view creation
			// runs after the bind attempt and goes ahead only if the state became BOUND. If the
			// system refuses the binding, the state stays BINDING and no view is made.
			widgetState = STATE_BINDING;

			bindWidgetRunnable = new Runnable() {
				@Override
				public void run() {

					appWidgetId = launcher.getAppWidgetHost().
							allocateAppWidgetId();
					// options is null only below API 17, so this branch uses the two-argument
					// bind.
					if (options == null)
					{
						if (AppWidgetManager.getInstance(launcher).
								bindAppWidgetIdIfAllowed(appWidgetId, appWidgetInfo.componentName))
						{
							widgetState = STATE_BOUND;
						}
					} else {
						if (bindWidget(AppWidgetManager.getInstance(launcher),
								appWidgetId,appWidgetInfo.componentName,options))
						{
							widgetState = STATE_BOUND;
						}
					}
				}
			};
			post(bindWidgetRunnable);

			createViewRunnable = new Runnable() {
				@Override
				public void run() {

					// Only create the view once the widget has been bound
					if (widgetState != STATE_BOUND) {
						return;
					}

					AppWidgetHostView hostView = launcher.getAppWidgetHost().
							createView(getContext(), appWidgetId, provider);
					appWidgetInfo.boundWidget = hostView;
					widgetState = STATE_VIEW_CREATED;

					// The host view is added hidden at the drag layer's origin, with
					// customPosition set, and sized to the unscaled workspace footprint
					// (estimateItemSize with false).
					hostView.setVisibility(View.INVISIBLE);

					int[] unScaledSize = launcher.getWorkspace().
							estimateItemSize(appWidgetInfo.spanX, appWidgetInfo.spanY, appWidgetInfo, false);

					DragLayer.LayoutParams dlParams = new DragLayer.LayoutParams(unScaledSize[0],
							unScaledSize[1]);
					dlParams.y = 0;
					dlParams.x = 0;
					dlParams.customPosition = true;
					hostView.setLayoutParams(dlParams);
					launcher.getDragLayer().addView(hostView);
				}
			};
			post(createViewRunnable);
		}

		/**
		 * The remaining DragSource answers are fixed: no delete or app-info drop targets, and an
		 * icon scale factor of 0.
		 */
		public boolean isDragDisabled() {
			return false;
		}

		public boolean supportsDeleteDrop() {
			return false;
		}

		@Override
		public boolean supportsAppInfoDropTarget() {
			return false;
		}

		@Override
		public boolean supportsDeleteDropTarget() {
			return supportsDeleteDrop();
		}

		@Override
		public float getIntrinsicIconScaleFactor() {
			return 0;
		}

	}

	/**
	 * span provider
	 */
	private interface SpanProvider {

		/**
		 * Both methods return spans as {x, y}.
		 */
		int[] getSpan(AppWidgetProviderInfo appWidgetInfo);

		int[] getMinSpan(AppWidgetProviderInfo appWidgetInfo);

	}

	/**
	 * list adapter
	 */
	private static class WidgetListAdapter extends BaseAdapter implements
			ListAdapter {

		private Context context;
		/**
		 * The same list object as WidgetList.widgetItems at the time this adapter was built.
		 */
		private ArrayList<Object> items;

		private SpanProvider spanProvider;
		private WidgetPreviewLoader previewLoader;
		private final LayoutInflater inflater;
		private PagedViewWidget.BannerListener shortPressListener;
		private View.OnLongClickListener longClickListener;

		private final PackageManager packageManager;

		/**
		 * At most one confirmation dialog is kept; a new request cancels the one that is showing.
		 */
		private AlertDialog confirmDialog;

		/**
		 * Replaced on every accepted click; WidgetList.cancelPendingDrop reaches the current one
		 * through this field.
		 */
		private WidgetDropAnimator dropAnimator;

		WidgetListAdapter(Context context, ArrayList<Object> widgetItems) {
			this.context = context;
			items = widgetItems;
			packageManager = context.getPackageManager();
			inflater = LayoutInflater.from(context);
		}

		/**
		 * OK closes the dialog and then adds the item through onWidgetClicked. Each click on the
		 * checkbox writes its current checked state to the launcher.
		 */
		private void showConfirmDialog(final View v) {
			if (confirmDialog != null && confirmDialog.isShowing()) {
				confirmDialog.cancel();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			LayoutInflater inflater = LayoutInflater.from(context);
			LinearLayout ll = new LinearLayout(context);
			View contentView = inflater.inflate(R.layout.dialog_widget_content, ll, false);

			confirmDialog = builder
					.setTitle(R.string.dialog_widget_alert)
					.setView(contentView)
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									confirmDialog.cancel();
								}
							})
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									confirmDialog.cancel();
									onWidgetClicked(v);
								}
							}).create();

			final CheckBox box = (CheckBox) contentView.findViewById(R.id.dialog_cx);
			box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					launcher.putNoticeAddRepeatWidgetFlag(box.isChecked());
				}
			});
			confirmDialog.show();
		}

		/**
		 * Ignores taps while an earlier fly-in is still animating. Screen index 0 is treated as
		 * having no room. Otherwise the span is clamped to the grid, a free cell is found, and the
		 * preview animates from the tapped view to that cell. The item is added only when the
		 * animation finishes.
		 */
		private void onWidgetClicked(View v) {
			Log.d( "widgetlist", "点击widget" );
			if (dropAnimator != null && dropAnimator.isAnimating()) {
				Log.e( "widgetlist", "动画正在执行不能点击widget" );
				return;
			}

			int currentScreen = launcher.getCurrentWorkspaceScreen();

			if (currentScreen == 0) {
				launcher.showOutOfSpaceMessage(false);
				return;
			}
			final Workspace workspace = launcher.getWorkspace();
			final CellLayout layout = (CellLayout) workspace.getChildAt(currentScreen);

			final ItemInfo itemInfo = (ItemInfo) v.getTag();

			Log.d( "widgetlist", "currentScreen:" + currentScreen );

			// The item is changed in place, so the clamped span stays on the list tag. Example on
			// a 4x4 grid: a 5x2 item becomes 4x2.
			clampSpan(itemInfo);
			final int[] cell = new int[2];
			if (!layout.findCellForSpan(cell, itemInfo.spanX, itemInfo.spanY)) {
				launcher.showOutOfSpaceMessage(false);
				return;
			}

			// 计算初始位置
			int[] posStart = new int[2];
			launcher.getDragLayer().getLocationInDragLayer(v, posStart);
			Log.d( "widgetlist", "起始动画位置坐标x:" + posStart[0] );
			Log.d( "widgetlist", "起始动画位置坐标y:" + posStart[1] );

			// 计算目标位置
			Rect r = new Rect();
			launcher.getDragLayer().getDescendantRectRelativeToSelf(layout, r);

			int[] posEnd = computeDropPosition(cell, r, layout, itemInfo.spanX, itemInfo.spanY);

			Log.d( "widgetlist", "重新计算动画位置坐标x:" + posEnd[0] );
			Log.d( "widgetlist", "重新计算动画位置坐标y:" + posEnd[1] );
			dropAnimator = new WidgetDropAnimator(context);
			dropAnimator.setEndCallback(new AnimationEndCallback() {

				@Override
				public void onAnimationFinished() {
					long targetScreen = workspace.getIdForScreen(layout);

					// When getIdForScreen returns -201, the id returned by commitExtraEmptyScreen
					// is used in its place.
					if (targetScreen == -201L) {
						targetScreen = workspace.commitExtraEmptyScreen();
					}

					if (itemInfo instanceof LauncherAppWidgetInfo) {

						Log.d( "widgetlist", "添加widget控件" );
						int spanXY[] = new int[] { itemInfo.spanX,
								itemInfo.spanY };
						// Uses the cell and spans found when the item was tapped, not values
						// recomputed after the animation.
						launcher.addAppWidgetFromDrop(
								(LauncherAppWidgetInfo) itemInfo,
								-100L,
								targetScreen, cell, spanXY, null);

						Log.d( "widgetlist", "添加widget控件完毕:"
								+ targetScreen );
					} else {
						Log.d( "widgetlist", "添加快捷方式控件" );
						// The shortcut path records the target screen in AppConfig before it hands
						// the component to the launcher.
						AppConfig.setCurrentScreenId(targetScreen);

						PendingAddShortcutInfo shortcutInfo = (PendingAddShortcutInfo) itemInfo;
						launcher.processShortcutFromDrop(shortcutInfo.componentName,
								-100L,
								targetScreen, cell, null);

						Log.d( "widgetlist", "添加快捷方式控件完毕:"
								+ targetScreen );
					}
				}
			});
			dropAnimator.animateDrop(v, posStart, posEnd);

		}

		/**
		 * Caps each span at the grid size from the device profile; spans already within the grid
		 * are left unchanged.
		 */
		private void clampSpan(ItemInfo itemInfo) {

			DeviceProfile profile = LauncherApp.getInstance().getDynamicGrid()
					.getDeviceProfile();

			final int maxHorizontalSpan = (int) profile.numColumns;
			final int maxVerticalSpan = (int) profile.numRows;

			itemInfo.spanX = Math.min(itemInfo.spanX, maxHorizontalSpan);
			itemInfo.spanY = Math.min(itemInfo.spanY, maxVerticalSpan);
		}

		/**
		 * Gives the fly-in end point in drag-layer coordinates. A one-cell span maps to the cell's
		 * top-left corner; a wider span moves right by a quarter of its width, and a taller span
		 * moves down by half its height. Example: r = (0, 100, 1000, 1100) on a 4x4 grid gives 250
		 * px cells, so cell (1, 2) with spans 2 by 1 gives x = 250 + 2 * 250 / 4 = 375 and y = 2 *
		 * 250 + 100 = 600.
		 */
		private int[] computeDropPosition(int[] cell, Rect r, CellLayout layout, int spanX, int spanY) {

			int[] pos = new int[2];
			int width = r.right - r.left;
			int height = r.bottom - r.top;
			int cellX = cell[0];
			int cellY = cell[1];
			int colCount = layout.getCountX();
			int rowCount = layout.getCountY();
			int colWidth = width / colCount;
			int rowHeight = height / rowCount;
			if (spanX == 1) {
				pos[0] = cellX * colWidth + r.left;
			} else {
				int left = cellX * colWidth + r.left;
				pos[0] = left + spanX * colWidth / 4;
			}

			if (spanY == 1) {
				pos[1] = cellY * rowHeight + r.top;
			} else {
				int top = cellY * rowHeight + r.top;
				pos[1] = top + spanY * rowHeight / 2;
			}

			return pos;

		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int id) {
			// The item position doubles as its id.
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not used; each call inflates and binds a new view.
			return createWidgetView(position, parent);
		}

		/**
		 * 创建widget view
		 */
		private View createWidgetView(int index, ViewGroup parent) {
			// The view is tagged and its listeners are set before the preview is applied; a null
			// preview leaves the view without an image.
			PagedViewWidget widgetView = (PagedViewWidget) inflater.inflate(
					R.layout.apps_customize_widget, parent, false);
			Object item = items.get(index);

			if (item instanceof AppWidgetProviderInfo) {
				bindAppWidgetInfo(widgetView, (AppWidgetProviderInfo) item);
			} else if (item instanceof ResolveInfo) {
				bindShortcutInfo(widgetView, (ResolveInfo) item);
			}
			bindWidgetListeners(widgetView);
			sizeWidgetView(widgetView);
			Bitmap preview = renderPreview(item);

			if (preview != null) {
				widgetView.applyPreview(new FilteredBitmapDrawable(preview), index);
			}

			return widgetView;
		}

		private Bitmap renderPreview(Object item) {
			return previewLoader.getPreview(item);
		}

		private void bindWidgetListeners(PagedViewWidget widget) {
			widget.setOnClickListener(clickListener);
			widget.setOnLongClickListener(longClickListener);
		}

		private void sizeWidgetView(PagedViewWidget widget) {
			// Width comes from the list preview width dimension, and height wraps the content.
			int padding = context.getResources().getDimensionPixelSize(R.dimen.app_widget_preview_width);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(padding, LayoutParams.WRAP_CONTENT);
			widget.setLayoutParams(lp);
		}

		/**
		 * Only app widget views receive the short-press listener, which lets onShortPress cast the
		 * tag to LauncherAppWidgetInfo. The spans come from spanProvider and so depend on the
		 * bound launcher.
		 */
		private void bindAppWidgetInfo(final PagedViewWidget widget, final AppWidgetProviderInfo info) {
			LauncherAppWidgetInfo appWidgetInfo = new LauncherAppWidgetInfo(info, null, null);
			int[] spanXY = spanProvider.getSpan(info);
			appWidgetInfo.spanX = spanXY[0];
			appWidgetInfo.spanY = spanXY[1];
			int[] minSpanXY = spanProvider.getMinSpan(info);
			appWidgetInfo.minSpanX = minSpanXY[0];
			appWidgetInfo.minSpanY = minSpanXY[1];

			widget.applyFromAppWidgetProviderInfo(info, -1, spanXY, previewLoader);
			widget.setTag(appWidgetInfo);
			widget.setShortPressListener(shortPressListener);
		}
		

		private void bindShortcutInfo(final PagedViewWidget widget, final ResolveInfo info)
		{
			// The tag records the activity's component and its loaded label, with itemType set to
			// 1.
			PendingAddShortcutInfo shortcutInfo = new PendingAddShortcutInfo(info.activityInfo);
			shortcutInfo.itemType = 1;
			shortcutInfo.componentName = new ComponentName(info.activityInfo.packageName,
					info.activityInfo.name);
			shortcutInfo.title = info.loadLabel(packageManager);

			widget.applyFromResolveInfo(packageManager, info, previewLoader);
			widget.setTag(shortcutInfo);
		}

		/**
		 * Taps are ignored before a launcher with a workspace is bound and while workspace pages
		 * are moving.
		 */
		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			if (launcher != null && launcher.getWorkspace() != null)
			{
				if ((launcher != null && !launcher.getWorkspace().isPageMoving())
						) {
					onWidgetClicked(v);
				}
			}
			}
		};

		public void setSpanProvider(SpanProvider provider) {
			spanProvider = provider;
		}

		/**
		 * The loader is shared with the drag code, so this call also resets the preview size used
		 * there.
		 */
		public void setPreviewLoader(WidgetPreviewLoader l) {
			previewLoader = l;
			Resources res = context.getResources();
			int w = res.getDimensionPixelSize(R.dimen.app_widget_preview_width);
			int h = res.getDimensionPixelSize(R.dimen.app_widget_preview_height);

			previewLoader.setPreviewSize(w, h, null);

		}

		public void setShortPressListener(PagedViewWidget.BannerListener listener) {
			shortPressListener = listener;
		}

		public void setLongClickListener(View.OnLongClickListener listener) {
			longClickListener = listener;
		}
	}

	/**
	 * Called once when the fly-in animation ends or is cancelled, after the overlay has been
	 * removed.
	 */
	public interface AnimationEndCallback
	{
		void onAnimationFinished();

	}
	/**
	 * One instance per tap. It draws the tapped item into an ImageView placed in a full-screen
	 * transparent layer on the activity's decor view. The view moves toward the target while
	 * shrinking to half size over 300 ms, and then the layer is removed and the bitmap recycled.
	 * The context must be an Activity, because it is cast to reach the window.
	 */
	private static class WidgetDropAnimator
	{
		private Context context;
		private ImageView previewView;
		private WidgetMoveAnimator animator;
		private ViewGroup overlayLayer;
		private Bitmap previewBitmap;
		private AnimationEndCallback endCallback;

		public WidgetDropAnimator(Context context)
		{
			this.context = context;
		}

		/**
		 * false before animateDrop has created a preview view; after that it is true while the
		 * preview is shown or while the animator runs.
		 */
		public boolean isAnimating()
		{
			boolean cancel = false;
			if (previewView != null)
			{
				if (previewView.isShown())
				{
					cancel = true;
				} else
				{
					if (animator != null && animator.isRunning())
					{
						cancel = true;
					}
				}
			}
			return cancel;
		}

		public void setEndCallback(AnimationEndCallback callback)
		{
			endCallback = callback;
		}

		public void cancelAnimation()
		{
			if (animator != null && animator.isRunning())
			{
				animator.cancel();
			}
		}

		private ViewGroup addOverlayLayer()
		{
			ViewGroup decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
			LinearLayout layer = new LinearLayout(context);
			layer.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			// Gives the overlay a fixed id and a transparent background; the decor view holds the
			// layer until removeOverlayLayer runs.
			layer.setId(Integer.MAX_VALUE);
			layer.setBackgroundResource(android.R.color.transparent);
			decorView.addView(layer);
			return layer;
		}
		/**
		 * Clearing the field after removal is what makes the end-of-animation teardown run only
		 * once.
		 */
		private void removeOverlayLayer()
		{
			ViewGroup decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
			if (overlayLayer != null)
			{
				decorView.removeView(overlayLayer);
				overlayLayer = null;
			}
		}
		private View addViewAt(ViewGroup layer, View view, int[] pos)
		{
			int x = pos[0];
			int y = pos[1];
			LinearLayout.LayoutParams lp =
					new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
			// The preview is placed through the layout margins of a LinearLayout that holds only
			// this one view, so the margins act as absolute x and y.
			lp.leftMargin = x;
			lp.topMargin = y;
			layer.addView(view, lp);
			return view;
		}

		private ImageView createPreviewView(View v)
		{
			previewBitmap = renderWidgetBitmap(v);
			if (previewBitmap == null)
			{
				return null;
			}
			ImageView preview = new ImageView(context);
			preview.setImageBitmap(previewBitmap);
			return preview;
		}
		/**
		 * Uses a new loader and canvas on every call. The widget preview is capped at its
		 * intrinsic size and at the workspace estimate, with no 25% enlargement. Returns null when
		 * the list view has no preview drawable.
		 */
		private Bitmap renderWidgetBitmap(View v)
		{
			IconCache iconCache = LauncherApp.getInstance().getIconCache();
			Canvas canvas = new Canvas();
			WidgetPreviewLoader previewLoader = new WidgetPreviewLoader(launcher);
			ImageView image = (ImageView) v.findViewById(R.id.widget_preview);
			ItemInfo item = (ItemInfo) v.getTag();
			Bitmap b = null;

			if (image.getDrawable() == null)
			{
				return b;
			}
			if (item instanceof LauncherAppWidgetInfo)
			{
				LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) item;
				final int spanX = widgetInfo.spanX;
				final int spanY = widgetInfo.spanY;
				int[] size = launcher.getWorkspace().estimateItemSize(spanX, spanY, widgetInfo, true);
				FilteredBitmapDrawable drawable = (FilteredBitmapDrawable) image.getDrawable();
				int width = drawable.getIntrinsicWidth();
				int height = drawable.getIntrinsicHeight();
				width = Math.min(width, size[0]);
				height = Math.min(height, size[1]);
				b = previewLoader.generateWidgetPreview(widgetInfo.providerInfo, spanX, spanY,
						width, height, null, null);
			}
			else
			{
				PendingAddShortcutInfo shortInfo = (PendingAddShortcutInfo) item;
				Drawable drawable = iconCache.getIcon(shortInfo.activityInfo);
				b = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

				canvas.setBitmap(b);
				canvas.save();
				WidgetPreviewLoader.renderDrawableToBitmap(drawable, b, launcher.getResources().getColor(R.color.transparent),0,0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				canvas.restore();
				canvas.setBitmap(null);
			}
			return b;
		}
		/**
		 * A null preview returns without animating and without calling endCallback, so the item is
		 * not added. The deltas move the view from start to end. Example: start (100, 1500) and
		 * end (375, 600) give dx 275 and dy -900.
		 */
		public void animateDrop(View v, int[] posStart, int[] posEnd)
		{
			previewView = createPreviewView(v);
			if (previewView == null)
			{
				return;
			}
			overlayLayer = addOverlayLayer();
			View view = addViewAt(overlayLayer, previewView, posStart);

			int dx = posEnd[0] - posStart[0];
			int dy = posEnd[1] - posStart[1];

			animator = new WidgetMoveAnimator(view);
			animator.setEndScaleX(0.5f);
			animator.setEndScaleY(0.5f);
			animator.setTranslationDeltaX(dx);
			animator.setTranslationDeltaY(dy);
			animator.setDuration(300);
			animator.addListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animator)
				{
					Log.d("widgetlist", "开始动画");
					previewView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animator)
				{
					Log.d("widgetlist", "完成动画");
					// The overlay check ensures that teardown and the callback run once, even when
					// the cancel handler and the end handler both fire.
					if (overlayLayer != null)
					{
						removeOverlayLayer();
						previewView.setVisibility(View.GONE);
						if (previewBitmap != null && !previewBitmap.isRecycled())
						{
							previewBitmap.recycle();
						}

						if (endCallback != null)
						{
							endCallback.onAnimationFinished();
						}
					}
				}

				@Override
				public void onAnimationCancel(Animator animator)
				{
					Log.d("widgetlist", "取消动画");
					if (overlayLayer != null)
					{
						onAnimationEnd(animator);
					}
				}

				@Override
				public void onAnimationRepeat(Animator animator)
				{
					Log.d("widgetlist", "重复动画");
				}
			});
			animator.start();
		}

	}
}
