/*
 * A full-screen panel for changing one app's launcher icon and label. setApp fills source and
 * destination previews; tapping the source icon, the rename dialog, picked-image events and camera
 * bitmaps set the renamed, photoPicked and useSourceIcon flags, and the do button reads those
 * flags to either restore the default or save the edit through LibDBManager before reporting via
 * ChangeCallback. While attached it listens to ChangeAppManager for package loads and builds a tab
 * row plus a ViewPager holding one AppIconChangeView per tab, keeping tab highlight, tab-strip
 * scroll and pager page in step. EventBus delivers picked images to onEventMainThread.
 */
package com.taldalia.avatarlauncher.changeapp.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldalia.avatar.models.Event;
import com.taldalia.avatar.stats.StatsApi;
import com.taldalia.avatarlauncher.ItemInfo;
import com.taldalia.avatarlauncher.R;
import com.taldalia.avatarlauncher.changeapp.manager.ChangeAppManager;
import com.taldalia.avatarlauncher.changeapp.manager.ChangeAppManager.PackagesCallback;
import com.taldalia.avatarlauncher.changeapp.model.AppIconChangePackage;
import com.taldalia.avatarlauncher.changeapp.settings.ChangeAppKeys;
import com.taldalia.avatarlauncher.changeapp.settings.ChangeAppPrefs;
import com.taldalia.avatarlauncher.multiapp.model.ApkItem;
import com.taldalia.commonres.TaldaliaAlertDialog;

import base.utils.BitmapUtils;
import demo.example.com.libex.database.LibDBManager;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ChangeAppView extends FrameLayout {
    /**
     * Half of SLOT_COUNT, so 6; each tab is screenWidth divided by this, so six tabs fit across
     * the screen.
     */
    private static int visibleSlots = ChangeAppKeys.SLOT_COUNT / 2;
    private ViewPager pager;
    private ViewListAdapter pagerAdapter;
    private LinearLayout typeContainer;
    private HorizontalScrollView typeScroll;
    /**
     * Holds the last pixel offset passed to onPageScrolled, starting at -1; comparing it with the
     * next offset gives the scroll direction.
     */
    private int lastPage = -1;
    private ChangeCallback callback;
    private ImageView srcIconView, desIconView;
    private TextView srcTextView, desTextView;
    private View backView, doView;
    private ApkItem currentApp;
    private ItemInfo resultInfo;
    /**
     * slotWidth is set by addTab as screenWidth / visibleSlots and reused for the photo slot and
     * for tab-strip scrolling; it is 0 until the first tab is added.
     */
    private int screenWidth, slotWidth;
    private ImageView photoView;
    /**
     * renamed and photoPicked mark pending edits for saveChange; useSourceIcon makes the do button
     * restore the original instead, and each input path sets one flag and clears the conflicting
     * ones.
     */
    private boolean renamed, photoPicked, useSourceIcon;
    private boolean scrollingRight;
    private PackagesCallback listener;
    private boolean hasPackages;
    /**
     * Index last chosen by a tab tap or page selection; -1 until then.
     */
    private int selectedIndex = -1;
    /**
     * Cleared at the start of each rebuild and set to page 0 at its end; the non-forced package
     * refresh uses it.
     */
    public AppIconChangeView selectedPage;
    /**
     * Bound to the looper of the thread that constructs the view; runOnMain posts here from other
     * threads.
     */
    private Handler mainHandler = new Handler();
    private static final int MAX_ICON_PX = 1020; // 255*4

    /** Told when the launcher's app lists have been reloaded (AppListManager.refreshAsync). */
    public interface AppsLoadedListener {
        void onAppsLoaded(boolean force);
    }

    public AppsLoadedListener appsLoadedListener;

    /**
     * onChangeComplete gets the edited pair after save or restore, the current pair on back, or
     * two nulls when nothing was edited; onStartPhoto asks the host to start picking a photo.
     */
    public interface ChangeCallback {
        void onChangeComplete(ApkItem item, ItemInfo result);

        void onStartPhoto();
    }

    /**
     * All constructors end here, so inflation and view binding happen once per instance.
     */
    public ChangeAppView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ChangeAppView(Context context) {
        this(context, null);
    }

    public ChangeAppView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        // Inflation attaches the layout under this FrameLayout and must precede bindViews, whose
        // findViewById calls look up these children.
        inflate(getContext(), R.layout.changeapp_view, this);

        // Read once; tab widths do not follow later width changes.
        screenWidth = ChangeAppPrefs.getScreenWidth(getContext());
        bindViews();
    }

    private void bindViews() {
        srcIconView = (ImageView) findViewById(R.id.changapp_src_icon);
        srcIconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing the source icon means restoring the original: pending rename and photo
                // are dropped, the preview copies the source drawable and the label reverts to the
                // rename prompt.
                useSourceIcon = true;
                photoPicked = false;
                renamed = false;
                desIconView.setImageDrawable(srcIconView.getDrawable());
                desTextView.setText(R.string.va_rename);
            }
        });
        desIconView = (ImageView) findViewById(R.id.changapp_des_icon);
        desIconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final TaldaliaAlertDialog confirmDialog = new TaldaliaAlertDialog(getContext());
                confirmDialog.setContentLayout(3);
                confirmDialog.setTitle(R.string.va_rename);
                EditText editText = confirmDialog.getTextField();
                editText.setHint(R.string.va_input_new_appname);
                confirmDialog.getBuilder().setPositiveButton(R.string.acui_confirm,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                String text = confirmDialog.getTextField().getText().toString();
                                // Flags change only on confirm with non-empty text; an empty entry
                                // leaves label and flags as they were.
                                if (!TextUtils.isEmpty(text)) {
                                    desTextView.setText(text);
                                    renamed = true;
                                    useSourceIcon = false;
                                }
                            }
                        })
                        .setNegativeButton(R.string.acui_cancel,
                                null);
                confirmDialog.showAtBottom();
            }

        });
        srcTextView = (TextView) findViewById(R.id.changapp_src_txt);
        desTextView = (TextView) findViewById(R.id.changapp_des_txt);

        findViewById(R.id.changeapp_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back reports the current pair without saving anything.
                if (callback != null)
                    callback.onChangeComplete(currentApp, resultInfo);
            }
        });
        findViewById(R.id.changeapp_do).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // useSourceIcon takes priority over any pending edit; otherwise saveChange decides
                // between saving and reporting no change.
                if (useSourceIcon) {
                    restoreDefault();
                } else {
                    saveChange();
                    // Reported on every non-restore tap, even when saveChange found nothing to
                    // save; the extra joins package name and real name with #, e.g.
                    // com.example.app#Notes.
                    String extra = currentApp.mPackageName + "#" + currentApp.mRealName;
                    StatsApi.reportStats(getContext(), "app_icon_change", extra);
                }
            }
        });
        photoView = (ImageView) findViewById(R.id.changapp_photo);
        photoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onStartPhoto();
            }
        });

        typeScroll = (HorizontalScrollView) findViewById(R.id.changapp_type_hs);
        typeContainer = (LinearLayout) findViewById(R.id.changapp_type_container);

        pager = (ViewPager) findViewById(R.id.changapp_vp);
        pagerAdapter = new ViewListAdapter(getContext());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Only frames with a non-zero offset decide direction: offsets 120 then 300 mean
                // right, 300 then 150 mean left.
                if (arg1 != 0) {
                    if (lastPage < arg2) {
                        scrollingRight = true;
                    } else if (lastPage >= arg2) {
                        scrollingRight = false;
                    }
                }
                // Recorded even at offset 0, so the next comparison starts from the settled
                // position.
                lastPage = arg2;
            }

            @Override
            public void onPageSelected(int arg0) {
                // The direction from the last scroll frames tells selectTab which way to move the
                // tab strip.
                selectTab(arg0, scrollingRight ? 1 : -1);
                selectedIndex = arg0;
            }
        });
    }

    /**
     * Highlights the tab at currentPage, scrolls the tab strip to keep it in view and refreshes
     * that page. Direction 1 jumps the strip forward, -1 steps it back one slot, 0 only highlights
     * and refreshes.
     */
    private void selectTab(int currentPage, int direction) {
        // mark the selected tab
        final int childCount = typeContainer.getChildCount();
        // Every child of typeContainer is cast to TypeItemView, so only tabs may be added to it.
        for (int i = 0; i < childCount; i++) {
            TypeItemView view = (TypeItemView) typeContainer.getChildAt(i);
            if (i == currentPage) {
                view.setSelect(true);
            } else {
                view.setSelect(false);
            }

        }

        final int lastVisible = visibleSlots - 1;
        if (direction == 1) {
            // With lastVisible 5 and slotWidth 180, moving right to page 7 scrolls to (7-5+1)*180
            // = 540 px, showing tabs 3 to 8 with tab 7 second from the right so the next tab stays
            // visible.
            if (currentPage >= lastVisible) {
                typeScroll.scrollTo((currentPage - lastVisible + 1) * slotWidth, 0);
            }
        } else if (direction == -1) {
            // Moving left, the strip steps back one slot only while more than lastVisible tabs lie
            // from this page onward; it snaps to 0 on reaching page 0 and otherwise moves only if
            // the new offset stays positive.
            if ((childCount - currentPage) > lastVisible) {
                int scrollX = typeScroll.getScrollX();
                scrollX = scrollX - slotWidth;
                if (scrollX <= 0 && currentPage == 0) {
                    typeScroll.scrollTo(0, 0);
                } else if (scrollX > 0 && currentPage > 0) {
                    typeScroll.scrollTo(scrollX, 0);
                }
            }
        }

        // find the currentView ,and call the refresh();
        View currentView = pager.getChildAt(currentPage);
        // The pager child at the page's index is refreshed only when it is an AppIconChangeView.
        if (currentView instanceof AppIconChangeView) {
            ((AppIconChangeView) currentView).refresh(false);
        }
    }

    /**
     * Creates a one-slot tab, picks its image (built-in drawables for the system and default ids,
     * the package icon loaded with a fallback, or the fallback alone), tags it with its package so
     * rebuildTabs can hand it to the matching page, and moves the pager to position when tapped.
     */
    private View addTab(AppIconChangePackage aicp, final int position) {
        TypeItemView v = new TypeItemView(getContext());
        // aicp.id must be non-null, since equals is called on it.
        if (aicp.id.equals(ChangeAppKeys.SYSTEM_ID))
            v.setImageSrc(R.drawable.changeapp_system);
        else if (aicp.id.equals(ChangeAppKeys.DEFAULT_ID))
            v.setImageSrc(R.drawable.changeapp_defaulttype);
        else if (aicp.icon != null)
            v.loadImage(aicp.icon, R.drawable.changeapp_defaulttype);
        else
            v.setImageSrc(R.drawable.changeapp_defaulttype);
        v.setTag(aicp);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Recomputed per tab with the same result; a 1080 px screen gives 1080 / 6 = 180 px per
        // tab.
        slotWidth = screenWidth / visibleSlots;
        params.width = slotWidth;
        v.setLayoutParams(params);
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the page actually changes, setCurrentItem leads to onPageSelected and
                // selectTab, which update the highlight.
                pager.setCurrentItem(position);
                selectedIndex = position;
            }
        });
        typeContainer.addView(v);
        return v;
    }

    /**
     * Rebuilds tabs and pages from scratch: the system tab is always first, followed by one tab
     * per loaded package or, without packages, visibleSlots - 2 = 4 placeholder default tabs. Each
     * tab gets one AppIconChangeView with the same package tag, and page 0 ends up selected and
     * refreshed.
     */
    private void rebuildTabs(boolean hasPackages) {
        // Cleared first so the non-forced refresh path cannot reach a page from the old set during
        // the rebuild.
        selectedPage = null;
        typeContainer.removeAllViews();
        AppIconChangePackage aicp = new AppIconChangePackage();
        aicp.isVip = ChangeAppKeys.FLAG_OFF;
        aicp.id = ChangeAppKeys.SYSTEM_ID;
        addTab(aicp, 0);
        // This is 1 after the system tab, so package tabs take pages 1, 2, ... in list order.
        int position = typeContainer.getChildCount();
        if (hasPackages) {
            List<AppIconChangePackage> list = ChangeAppManager.getInstance().getPackages();
            for (AppIconChangePackage aicp_2 : list) {
                addTab(aicp_2, position);
                position++;
            }
        } else {
            for (int i = 0; i < visibleSlots - 2; i++) {
                AppIconChangePackage aicp_1 = new AppIconChangePackage();
                aicp_1.id = ChangeAppKeys.DEFAULT_ID;
                aicp_1.isVip = ChangeAppKeys.FLAG_OFF;
                addTab(aicp_1, position);
                position++;
            }
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The photo button gets the same width as a tab; slotWidth was set by the addTab calls
        // above.
        params.width = slotWidth;
        photoView.setLayoutParams(params);
        final int count = typeContainer.getChildCount();
        ArrayList<View> views = new ArrayList<View>();
        for (int i = 0; i < count; i++) {
            AppIconChangeView view = new AppIconChangeView(getContext());
            // Sharing the tag makes tab i and page i describe the same package.
            view.setTag(typeContainer.getChildAt(i).getTag());
            views.add(view);
        }
        pagerAdapter = new ViewListAdapter(getContext());
        pager.setAdapter(pagerAdapter);
        // An offscreen limit equal to the page count keeps every page alive once created.
        pager.setOffscreenPageLimit(count);
        pagerAdapter.setData(views);
        pagerAdapter.notifyDataSetChanged();
        // Direction 0 highlights tab 0 and refreshes without scrolling the strip; the first page
        // is then refreshed directly as well, whether or not the pager already holds it as a
        // child.
        selectTab(0, 0);
        selectedPage = (AppIconChangeView) views.get(0);
        selectedPage.refresh(false);
    }

    /**
     * Clears the app's stored icon path and resets its label, deletes its saved record and
     * reports. Only when userID is -1 is the record keyed with the class name and resultInfo given
     * the restored title and icon path; other users use an empty class name and leave resultInfo
     * untouched.
     */
    private void restoreDefault() {
        currentApp.mIconPath = null;
        currentApp.resetLabel();
        String className = "";
        if (currentApp.userID == -1) {
            className = currentApp.mClassName;
            resultInfo.title = currentApp.mLabel;
            resultInfo.mIconPath = currentApp.mIconPath;
        }
        // The database is initialized if needed before each delete or save.
        LibDBManager.initIfNot(getContext());
        LibDBManager.delAppInfo(currentApp.mPackageName, className, currentApp.userID);
        if (callback != null)
            callback.onChangeComplete(currentApp, resultInfo);
    }

    /**
     * With no rename and no photo it reports two nulls. Otherwise the label comes from the
     * destination text only when renamed, and the destination drawable is saved as a bitmap file
     * named from package name plus userID, e.g. com.example.app and -1 give com.example.app-1; the
     * returned path becomes the app's icon path.
     */
    private void saveChange() {
        if (renamed || photoPicked) {
            String label = currentApp.mLabel;
            if (renamed) {
                label = desTextView.getText().toString();
                currentApp.mLabel = label;
            }
            // Stays empty when the preview has no drawable, and that empty path is what gets
            // stored.
            String path = "";
            Drawable drawable = desIconView.getDrawable();
            if (drawable != null) {
                // The cast requires the preview drawable to be a BitmapDrawable.
                Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
                path = BitmapUtils.saveBitmap(getContext(), bmp,
                        currentApp.mPackageName
                                + currentApp.userID);
            }
            currentApp.mIconPath = path;
            String className = "";
            // Same userID -1 rule as restoreDefault: only then is the class name used and
            // resultInfo updated.
            if (currentApp.userID == -1) {
                className = currentApp.mClassName;
                resultInfo.title = currentApp.mLabel;
                resultInfo.mIconPath = currentApp.mIconPath;
            }
            LibDBManager.initIfNot(getContext());
            LibDBManager.saveAppInfo(currentApp.mPackageName, className,
                    currentApp.userID,
                    label, currentApp.mIconPath);
            if (callback != null)
                callback.onChangeComplete(currentApp, resultInfo);
        } else {
            if (callback != null)
                callback.onChangeComplete(null, null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Registration here pairs with removal in onDetachedFromWindow, so EventBus and
        // ChangeAppManager deliver only while attached; a new listener is made on each attach and
        // that same object is removed on detach.
        super.onAttachedToWindow();
        EventBus.getDefault().register(this); // 注册事件
        listener = new PackagesCallback() {
            @Override
            public void onPackagesLoaded(final boolean hasPackages, boolean force) {
                ChangeAppView.this.hasPackages = hasPackages;
                // A forced load, or any load while no tabs exist, rebuilds everything; otherwise
                // only selectedPage is refreshed, and only while the pager shows page 0.
                boolean hasTabs = typeContainer.getChildCount() == 0 ? false : true;
                // rebuild tabs
                if (force || !hasTabs) {
                    // The callback may arrive on any thread, so view work goes through runOnMain.
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            rebuildTabs(hasPackages);
                        }
                    });
                } else {
                    // just refresh the data
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (pager.getCurrentItem() == 0) {
                                if (selectedPage != null) {
                                    selectedPage.refresh(false);
                                }
                            }
                        }
                    });
                }
            }
        };
        ChangeAppManager.getInstance().addListener(listener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this); // 反注册事件
        ChangeAppManager.getInstance().removeListener(listener);
    }

    /**
     * Clears pending edit flags and asks ChangeAppManager to load packages; the result arrives
     * through the listener added on attach, so the view must be attached to see it.
     */
    public void reset() {
        renamed = false;
        photoPicked = false;
        useSourceIcon = false;
        ChangeAppManager.getInstance().loadPackages(this.getContext());
    }

    public void onDismiss() {
    }

    /**
     * Must run before the do or back buttons are used, since both read currentApp and resultInfo.
     * The label shows the rename prompt while mLabel still equals mRealName, which must be
     * non-null, and the custom label otherwise.
     */
    public void setApp(ApkItem app, ItemInfo infoOrg) {
        currentApp = app;
        resultInfo = infoOrg;
        srcIconView.setImageBitmap(app.getSelfIocn(getContext()));
        srcTextView.setText(app.mRealName);
        desIconView.setImageBitmap(app.getIcon(getContext()));
        if (app.mRealName.equals(app.mLabel)) {
            desTextView.setText(R.string.va_rename);
        } else {
            desTextView.setText(currentApp.mLabel);
        }
    }

    /**
     * Marks a photo edit so saveChange stores this bitmap, and clears useSourceIcon so the do
     * button saves rather than restores.
     */
    public void setCameraBmp(Bitmap bmp) {
        desIconView.setImageBitmap(bmp);
        photoPicked = true;
        useSourceIcon = false;
    }

    // 处理拍照，选择图片完成后的事件
    @SuppressWarnings("unchecked")
    public void onEventMainThread(Event<Object> event) {
        // EventBus calls this on the main thread. Two request codes carry an image as Bitmap or
        // Drawable and mark a photo edit; the third carries a bitmap that is scaled and passed
        // through setCameraBmp, with null ignored. Other codes do nothing.
        int requestCode = event.getRequestCode();
        if (requestCode == 10012) {
            photoPicked = true;
            useSourceIcon = false;
            Bitmap bmp = (Bitmap) event.getTarget();
            desIconView.setImageBitmap(bmp);
        } else if (requestCode == 10013) {
            photoPicked = true;
            useSourceIcon = false;
            Drawable drawable = (Drawable) event.getTarget();
            desIconView.setImageDrawable(drawable);
        } else if (requestCode == 10020) {
            Bitmap bitmap = (Bitmap) event.getTarget();
            if (bitmap != null) {
                bitmap = BitmapUtils.scaleBitmap(bitmap);
                setCameraBmp(bitmap);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch that reaches this view, so none fall through to
        // views behind the panel.
        return true;
    }

    public void setChangeCallback(ChangeCallback callback) {
        this.callback = callback;
    }

    /**
     * On the main thread the work runs at once, in order with the caller; from any other thread it
     * is posted to mainHandler and runs later.
     */
    private void runOnMain(Runnable runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Serves a fixed list of page views; each is added to the container the first time it is
     * instantiated and stays attached.
     */
    private class ViewListAdapter extends PagerAdapter {
        private Context mContext;
        private ArrayList<View> views = new ArrayList<View>();

        public ViewListAdapter(Context mContext) {
            this.mContext = mContext;
        }

        public void setData(ArrayList<View> views) {
            // The old list is cleared before the new one is taken, so passing the same list back
            // would leave it empty.
            this.views.clear();
            this.views = views;
        }

        @Override
        public int getCount() {
            return views != null ? views.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page is its own key, since instantiateItem returns the view itself.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (views != null && views.size() > 0) {
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = views.get(position);
            // The parent check keeps a view from being added twice when the pager asks for the
            // same page again.
            if (v.getParent() == null) {
                container.addView(v);
            }
            return v;
        }
    }
}
