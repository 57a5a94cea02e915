/*
 * Builds the launcher's theme picker tab from three rows of tiles. The master row holds a single
 * online-theme tile. The built-in row is filled on the calling thread from "default_theme_"
 * archives in the app's files directory. The online row is filled by an AsyncTask from archives in
 * the download theme directory. Each tile is a FrameLayout whose tag is its ThemeItem, and the
 * item keeps the view through setView. A shared click listener marks selection and activates the
 * item unless it is already the current theme. setContext has to run first, because it inflates
 * the layout and stores the context that every later step uses.
 */
package com.taldalia.avatarlauncher.theme;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import base.common.download.d.DownloadConstants;
import com.taldalia.avatar.AtController;
import com.taldalia.avatarlauncher.CheckableFrameLayout;
import com.taldalia.avatarlauncher.R;
import com.taldalia.avatarlauncher.ThemeManager;
import com.taldalia.avatarlauncher.theme.util.MediaTypes;
import com.taldalia.avatarlauncher.theme.util.ThemeFileInfo;
import com.taldalia.avatarlauncher.theme.util.ThemeItemComparator;
import com.taldalia.avatarlauncher.theme.util.ToastUtils;
import com.taldalia.avatarlauncher.theme.widget.ThemeLinearLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Theme tab view that owns the tile rows, the shared listeners and the tile that is currently
 * selected.
 */
public class TabThemeLayout extends ThemeLinearLayout {

    private static final String TAG = "TabThemeLayout";

    /**
     * Tile last marked selected by a click. The click listener clears it before marking the next
     * one, so at most one tile carries the selected state.
     */
    private View selectedView;

    private LinearLayout masterThemeList;
    private LinearLayout buildInThemeList;
    private LinearLayout onlineThemeList;

    /**
     * Context given to setContext and null until then. It is used to inflate tiles, decode
     * previews and show the prompt dialog.
     */
    private Context context3;

    /**
     * Cap on decoded tiles in the online row. Archives whose preview is null do not count, so 20
     * archives that all decode yield 15 tiles.
     */
    private static final int MAX_THEMES = 15;

    private OnTileClickListener tileListener = null;

    private View.OnClickListener themeClickListener;
    private View.OnLongClickListener themeLongClickListener;

    /**
     * Directory that ThemeFileLoader scans for downloaded theme archives.
     */
    public static final String themeDirectory = DownloadConstants.THEME_DIR;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this view. It is
     * passed to ThemeManager.setTheme, and a message with what == 0 turns into onRefresh on the
     * tile listener; any other code is ignored.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg){
            switch (msg.what){
                case 0:
                    tileListener.onRefresh();
                    break;
                default:
                    break;
            }
        }
    };

    public TabThemeLayout(Context context) {
        super(context);
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // With this layout as the root, inflate attaches the content to it and returns it, so the
        // later findViewById calls search this view's children.
        View view = inflate(context, R.layout.taldalia_theme_tab_theme, this);
        // Stored before setupViews because every setup step inflates or loads with this context.
        context3 = context;
        setupViews(view);
    }

    /**
     * Order matters. The listeners must exist before tiles are created so that they can be
     * attached. masterThemeList must be assigned before the scroll container's layout callback
     * reads its width.
     */
    protected void setupViews(View view) {

        setupListeners();                   // click and long-click listeners

        setupMasterTheme(view);             // master theme list

        setupThemeLists(view);              // built-in and online theme lists

        setupScrollContainer(view);         // scroll view container
    }

    protected void setupListeners() {
        // setup click and longClick listeners for theme tile
        themeClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                final ThemeItem item = (ThemeItem) v.getTag();
                // Only items whose isSelectable returns true get the selected state. Neither
                // subclass here overrides the base false, so for these tiles the selection branch
                // is skipped.
                if (item.isSelectable()) {  // selector indication
                    if (selectedView != null) {  // clear the previous selection
                        selectedView.setSelected(false);
                        selectedView = null;
                    }
                    selectedView = v;      // update new selection
                    v.setSelected(true);
                }

                // Activation is skipped only when the tile's archive path equals the current theme
                // source. The online entry is never a LocalThemeItem, so it activates on every
                // click.
                if (!isSelectedTheme(ThemeManager.getInstance().getCurrentThemeSource(),
                        item)){

                    item.activate(context3);
                }
            }
        };

        // Each long press rebinds the delete button's click handler to this tile, then toggles the
        // button's visibility.
        themeLongClickListener = new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                // Long-click is attached only to online-row tiles, so this cast relies on that
                // row's tile layout having a CheckableFrameLayout root.
                final CheckableFrameLayout fl = (CheckableFrameLayout)v;

                final ThemeItem item = (ThemeItem) fl.getTag();

                final ImageButton ib = (ImageButton)fl.findViewById(R.id.delete);
                // The tile is removed from the online row only after the archive file is actually
                // deleted. A missing file or a failed delete leaves both the file and the tile in
                // place.
                ib.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item instanceof LocalThemeItem){
                            LocalThemeItem localThemeItem = (LocalThemeItem)item;

                            if (localThemeItem != null &&
                                    localThemeItem.path != null &&
                                    !localThemeItem.path.isEmpty()){
                                File file = new File(localThemeItem.path);
                                if (file.exists()){
                                    if (file.delete()){
                                        if (onlineThemeList != null){
                                            onlineThemeList.removeView(fl);
                                        }
                                    }
                                }

                            }
                        }
                    }
                });


                // The current theme's tile never shows a delete button. For any other tile, each
                // long press flips the button between visible and gone.
                if (isSelectedTheme(ThemeManager.getInstance().getCurrentThemeSource(), item)){
                    ib.setVisibility(View.GONE);
                }else{
                    if (ib.getVisibility() == VISIBLE){
                        ib.setVisibility(View.GONE);
                    }else{
                        ib.setVisibility(View.VISIBLE);
                    }
                }
                // Returning true consumes the long press, so the normal click listener is not also
                // fired for it.
                return true;
            }
        };
    }

    /**
     * Matches by exact string equality of the archive path against the current theme source. For
     * example, "/t/a.zip" against "/t/a.zip" is true. A null or empty path, a null source, or a
     * non-local item gives false.
     */
    private boolean isSelectedTheme(String currentThemeSource, ThemeItem item) {
        if (item instanceof LocalThemeItem){
            LocalThemeItem localThemeItem = (LocalThemeItem) item;

            if (currentThemeSource != null && localThemeItem != null &&
                    localThemeItem.path != null &&
                    !localThemeItem.path.isEmpty() &&
                    localThemeItem.path.equals(currentThemeSource)){
                return true;
            }
        }
        return false;
    }

    /**
     * The online tile is inflated without attaching, then inserted at index 0 so it leads the
     * master row. Tag and view are linked both ways, as for list tiles.
     */
    protected void setupMasterTheme(View rootView) {
        // add the online theme tile to master_theme_list linear layout
        masterThemeList = (LinearLayout)rootView.findViewById(R.id.master_theme_list);
        FrameLayout ll = (FrameLayout)LayoutInflater.from(context3)
                .inflate(R.layout.taldalia_theme_tile_online_theme, masterThemeList, false);
        setThemeItemPaddingToZero(ll);
        masterThemeList.addView(ll, 0);

        OnlineThemeEntry entry = new OnlineThemeEntry();
        ll.setTag(entry); // set the internal view tag: e.g., theme attributes
        entry.setView(ll); // external view reference set
        // Only a click handler is attached, so long-pressing this tile shows no delete button.
        ll.setOnClickListener(themeClickListener); // no long click for master themes

        // count the default themes in the master list
        countDefaultThemes();
    }

    /**
     * The built-in row is filled synchronously, with preview decoding on this thread. The online
     * row is left to reset, which loads it in the background.
     */
    protected void setupThemeLists(View rootView) {

        ArrayList<LocalThemeItem> tempItems = loadLocalThemes();

        // set built-in theme list
        buildInThemeList = (LinearLayout)rootView.findViewById(R.id.build_in_theme_list);
        ThemeTileAdapter adapterForOurThemes = new ThemeTileAdapter(context3, tempItems);
        // This row is not long-clickable, so built-in archives cannot be deleted from the tab, and
        // no tile is auto-activated.
        populateList(buildInThemeList, adapterForOurThemes, false, false);

        // set online theme list
        onlineThemeList = (LinearLayout)rootView.findViewById(R.id.online_theme_list);
        reset();
    }

    /**
     * Runs only for RTL layouts. Widths are known only after the first layout pass, so the scroll
     * waits for a global layout callback. The callback removes itself so that later layouts do not
     * undo the user's scrolling.
     */
    private void setupScrollContainer(View rootView) {
        // set scroll positions on each theme lists for RTL languages
        final HorizontalScrollView scrollContainer =
                (HorizontalScrollView) rootView.findViewById(R.id.theme_scroll_container);
        if (scrollContainer.getLayoutDirection() ==
                ViewGroup.LAYOUT_DIRECTION_RTL) {
            final ViewTreeObserver observer = scrollContainer.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                public void onGlobalLayout() {
                    // ensure the scroll is set to rightmost
                    scrollContainer.scrollTo(masterThemeList.getWidth(),0);
                    scrollContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    // external interface to allow applications to monitor theme change
    public interface OnTileClickListener {
        /**
         * onThemeApplied fires right after a local theme is requested. onRefresh comes from the
         * handler's message 0, and onOnlineThemeClick from the online entry.
         */
        void onThemeApplied();
        void onRefresh();
        void onOnlineThemeClick();
    }

    /**
     * Needs to be set before any tile is clicked or a handler message arrives, since those paths
     * call the listener directly.
     */
    public void setOnTileClickListener(OnTileClickListener listener) {
        tileListener = listener;
    }

    /**
     * Reuses the given view when it is non-null, otherwise inflates a fresh tile. Padding is
     * zeroed each time. A null drawable leaves the layout's own image in place.
     */
    public static View createTileView(LayoutInflater inflater, int position, View view,
                                      ViewGroup parent, Drawable uImage) {
        // create a view if it does not already exist
        if (view == null) {
            view = inflater.inflate(R.layout.taldalia_theme_tile, parent, false);
        }
        setThemeItemPaddingToZero((FrameLayout)view);
        ImageView image = (ImageView) view.findViewById(R.id.tile_image);
        if (uImage != null) {
            image.setImageDrawable(uImage);
            // dither the edges
            uImage.setDither(true);
        }
        return view;
    }

    // class for displaying the themes tiles
    private static class ThemeTileAdapter extends BaseAdapter implements ListAdapter {
        private LayoutInflater inflater;
        private ArrayList<LocalThemeItem> themes;
        @Override
        public Object getItem(int position) {
            return getThemeItem(position);
        }

        /**
         * populateList walks this adapter by index to build tiles directly, rather than binding it
         * to an AdapterView.
         */
        ThemeTileAdapter(Context context, ArrayList<LocalThemeItem> themes) {
            this.inflater = LayoutInflater.from(context);
            this.themes = themes;
        }

        public int getCount() {
            return themes.size();
        }

        public LocalThemeItem getThemeItem(int position) {
            return themes.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A null preview is logged, but a tile is still built with the layout's default image.
         */
        public View getView(int position, View view, ViewGroup parent) {
            final Drawable uImage = themes.get(position).preview;
            if (uImage == null) {
                Log.e(TAG, "Error decoding thumbnail for theme #" + position);
            }
            return createTileView(inflater, position, view, parent, uImage);
        }
    }

    /**
     * FrameLayout also insets its children by its foreground drawable's padding. Wrapping the
     * foreground in PaddedLevelDrawable, which reports zero padding, removes that inset along with
     * the frame's own padding.
     */
    static void setThemeItemPaddingToZero(FrameLayout innerFrame) {
        innerFrame.setPadding(0, 0, 0, 0);
        Drawable fg = innerFrame.getForeground();
        PaddedLevelDrawable paddedFg = new PaddedLevelDrawable(fg);
        innerFrame.setForeground(paddedFg);
    }

    /**
     * Each tile is inserted at index i, so adapter order is kept ahead of any existing children.
     * Tag and setView link view and item both ways for the click listeners and setDescription.
     */
    private void populateList(ViewGroup list, BaseAdapter adapter, boolean longClickable,
                              boolean autoSelectFirst) {
        FrameLayout ll;
        ThemeItem entry;

        for (int i = 0; i < adapter.getCount(); i++) {
            ll = (FrameLayout)adapter.getView(i,null, list);
            list.addView(ll, i); // add to list directly
            entry = (ThemeItem) adapter.getItem(i);
            final ImageButton ib = (ImageButton)ll.findViewById(R.id.select);
            // Fresh tiles come from the layout, so only the current theme's tile has its select
            // badge made visible.
            if (isSelectedTheme(ThemeManager.getInstance().getCurrentThemeSource(),
                    entry)){
                ib.setVisibility(View.VISIBLE);
            }

            ll.setTag(entry); // set the internal view tag: e.g., theme attributes
            entry.setView(ll); // external view reference set
            if (longClickable) { // enable long-click
                attachLongClick(ll);
            }
            ll.setOnClickListener(themeClickListener);

            // automatically apply first theme
            if (i == 0 && autoSelectFirst) {
                // Calling the listener directly gives the same selection and activation as a user
                // tap.
                themeClickListener.onClick(ll);
            }
        }
    }

    private void attachLongClick(FrameLayout ll) {
        ll.setOnLongClickListener(themeLongClickListener);
    }

    /**
     * Scans the app's files directory without recursion. It keeps archive files whose name
     * contains "default_theme_" and whose preview loads. The order follows listFiles, and the
     * initial capacity of 24 is not a limit.
     */
    private ArrayList<LocalThemeItem> loadLocalThemes(){

        ArrayList<LocalThemeItem> tempItems = new ArrayList<LocalThemeItem>(24);

        String dataDir = context3.getApplicationContext().getFilesDir().getAbsolutePath();

        File descDir = new File(dataDir);

        File[] themeFiles = null;

        if (descDir.exists()){
            themeFiles = descDir.listFiles();
            for (int i = 0; i < themeFiles.length; i++) {
                File file = themeFiles[i];

                if (file.isDirectory()) {
                    continue;
                }
                MediaTypes.MediaType type = MediaTypes.getMediaType(file.getPath());
                if (!MediaTypes.isArchive(type))
                    continue;

                String name = file.getName();
                if (name.contains("default_theme_")){
                    Drawable drawable = loadThemePreview(context3, file.getPath());

                    if (drawable != null){
                        tempItems.add(new LocalThemeItem(file.getPath(),drawable));
                    }
                }
            }
        }
        return tempItems;
    }

    /**
     * Opens the archive and returns the first entry whose name starts with "themepreview", read as
     * a BitmapDrawable. If reading one matching entry throws, the next matching entry is tried. A
     * missing or unopenable file returns null.
     */
    public Drawable loadThemePreview(Context context, String zFile) {
        File file;
        ZipFile zFileObj = null;
        try {
            file = new File(zFile);
            if (file.exists()) {
                zFileObj = new ZipFile(zFile);
            }
        }  catch (IOException e) {
            BitmapDrawable baseDrawable = null;
            e.printStackTrace();
            return baseDrawable;
        }

        BitmapDrawable baseDrawable = null;

        // A file that does not exist leaves zFileObj null and yields no preview.
        if (zFileObj == null) {
            return baseDrawable;
        }

        Enumeration<? extends ZipEntry> entries = zFileObj.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            if (entry != null && entry.getName().startsWith("themepreview")) {
                InputStream stream = null;
                try {
                    stream = zFileObj.getInputStream(entry);
                    baseDrawable = new BitmapDrawable(context.getResources(), stream);
                    // the first decoded preview is used
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if(stream != null){
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // The archive is closed after each entry stream is closed. The drawable has already been
        // built from the stream, so closing the archive does not affect it.
        try {
            zFileObj.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return baseDrawable;
    }

    /**
     * A single level 0 wraps the given drawable and is selected at once, so the wrapped drawable
     * is always shown. getPadding fills an all-zero rect and returns true.
     */
    static class PaddedLevelDrawable extends LevelListDrawable {
        public PaddedLevelDrawable(Drawable drawable) {
            addLevel(0, 0, drawable);
            setLevel(0);
        }

        @Override
        public boolean getPadding(Rect padding) {
            padding.set(0, 0, 0, 0);
            return true;
        }
    }

    /**
     * Walks the master row's children. A child tagged with a ThemeItem is checked alone (j = i, n
     * = i + 1, one iteration). Any other child is cast to a LinearLayout and all of its children
     * are checked. Defaults are counted only on pass 0. With the row set up here (one online tile,
     * not a default), count stays 0.
     */
    private void countDefaultThemes() {
        getResources();
        int count = 0;
        for (int pass = 0; pass < 2; pass++) {
            int i = 0;
            while(i < masterThemeList.getChildCount()) {
                LinearLayout holder = null;
                int n = 1;
                int j = 0;
                if (masterThemeList.getChildAt(i).getTag() instanceof ThemeItem) {
                    holder = masterThemeList;
                    n += i;
                    j = i;
                } else {
                    holder = (LinearLayout)masterThemeList.getChildAt(i);
                    n = holder.getChildCount();
                }
                for (; j < n; j++) {
                    final ThemeItem entry = (ThemeItem) holder.getChildAt(j).getTag();
                    if (entry.isDefault()) {
                        if (pass == 0) { // accumulate the total number of default themes
                            count++;
                        }
                    }
                }
                i++;
            }
        }
    }

    /** load the themes in the theme directory **/
    @Override
    public void reset() {
        // delegate to an AsyncTask because loading theme previews
        // can be slow
        new ThemeFileLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** class for loading theme files in async (AsyncTask) **/
    private class ThemeFileLoader extends AsyncTask<Integer, Integer, ArrayList<ThemeFileInfo>> {

        /**
         * Captured from the static theme directory when the loader is constructed.
         */
        String themeDir = themeDirectory;

        /**
         * Runs off the UI thread and only lists files, without decoding anything. It collects
         * name, path and modification time for each non-directory archive, then sorts them with
         * ThemeItemComparator.
         */
        protected ArrayList<ThemeFileInfo> doInBackground(Integer... ignore) {

            // read theme files and load each into a ThemeFileInfo
            ArrayList<ThemeFileInfo> tempItems = new ArrayList<ThemeFileInfo>(24);

            File descDir = new File(themeDir);
            File[] themeFiles = null;
            if (descDir.exists()){
                themeFiles = descDir.listFiles();
                if (themeFiles != null){
                    for (int i = 0; i < themeFiles.length; i++) {

                        File file = themeFiles[i];
                        if (file.isDirectory()) {
                            continue;
                        }
                        MediaTypes.MediaType type = MediaTypes.getMediaType(file.getPath());
                        if (!MediaTypes.isArchive(type))
                            continue;
                        ThemeFileInfo item = new ThemeFileInfo();
                        item.setName(file.getName());
                        item.setPath(file.getPath());
                        item.setTime(file.lastModified());

                        tempItems.add(item);
                    }
                }
            }
            Collections.sort(tempItems, new ThemeItemComparator());

            return tempItems;
        }

        /**
         * Runs on the UI thread and decodes previews here. The current theme's tile is moved to
         * the head, and the others keep their sorted order: with sorted [A, B, C] and B current,
         * the row is [B, A, C]. The cap is checked before that move, so a current theme sorted
         * after 15 decoded archives is not shown.
         */
        protected void showThemes(ArrayList<ThemeFileInfo> themes) {
            ArrayList<LocalThemeItem> tempItems = new ArrayList<LocalThemeItem>(24);
            for (int i = 0; i < themes.size(); i++) {
                ThemeFileInfo item = themes.get(i);
                if (tempItems.size() < MAX_THEMES) { // read up to max
                    Drawable drawable = loadThemePreview(context3, item.getPath());
                    if (drawable != null) {
                        LocalThemeItem localThemeItem = new LocalThemeItem(item.getPath(),drawable);
                        if (isSelectedTheme(ThemeManager.getInstance().getCurrentThemeSource(), localThemeItem)){
                            tempItems.add(0, localThemeItem); // insert to head
                        }else {
                            tempItems.add(localThemeItem); // add to tail
                        }
                    }
                }
            }
            // set the click listeners
            ThemeTileAdapter adapterThemes = new ThemeTileAdapter(context3, tempItems);

            // Clearing first means a repeated reset replaces the row instead of appending to it.
            onlineThemeList.removeAllViews();

            // load new theme list
            populateList(onlineThemeList, adapterThemes, true, false);
        }

        /**
         * AsyncTask delivers onPostExecute on the main thread, where touching views is allowed.
         */
        @Override
        protected void onPostExecute(ArrayList<ThemeFileInfo> result) {
            // run this in UI thread
            showThemes(result);
        }
    }

    /**
     * Opens online themes. If the prompt has not been agreed to, a dialog is shown first and only
     * confirm calls onOnlineThemeClick; reject does nothing. The dialog uses the stored context3
     * rather than the context argument.
     */
    public class OnlineThemeEntry extends ThemeItem {
        @Override
        public void activate(Context context){
            if(!AtController.isAgreedPrompt()){
                AtController.showPromptDialog(context3, new AtController.PromptDialogClickListener() {
                    @Override
                    public void onClickReject() {
                    }

                    @Override
                    public void onClickConfirm() {
                        tileListener.onOnlineThemeClick();
                    }
                });
            }else{
                tileListener.onOnlineThemeClick();
            }
        }
    }

    /**
     * Base tile item: by default activate does nothing, and the item is neither default nor
     * selectable. view stays null until setView is called.
     */
    public abstract static class ThemeItem {
        public void activate(Context context){

        }

        public boolean isDefault() {
            return false;
        }

        public boolean isSelectable() {
            return false;
        }

        // set the description of the theme tile for accessibility
        public void setDescription(CharSequence id) {
            // set if default master theme
            if (isDefault()) {
                // setView must have been called before this, since only a default item's view gets
                // the description.
                view.setContentDescription(id);
            }
        }

        protected View view; // view the theme item represents

        public void setView(View v) {
            view = v; // external view set to provide tile-based functions
        }
    }

    /**
     * Local archive theme with its decoded preview. activate shows a loading toast, asks
     * ThemeManager to apply the path with the shared handler, then calls onThemeApplied as soon as
     * setTheme returns, without waiting for a handler message.
     */
    public class LocalThemeItem extends ThemeItem {
        @Override
        public void activate(Context context){
            ToastUtils.getInstance().showResId(R.string.taldalia_theme_loading_theme, -1);

            ThemeManager.getInstance().setTheme(path, handler);

            tileListener.onThemeApplied();
        }

        private Drawable preview;

        /**
         * Archive path. It is compared against the current theme source in isSelectedTheme and is
         * the file that the delete button removes.
         */
        private String path;

        public LocalThemeItem(String path , Drawable bd){
            this.path = path;
            preview = bd;
        }
    }
}
