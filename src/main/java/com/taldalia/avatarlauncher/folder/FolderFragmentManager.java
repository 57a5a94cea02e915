/*
 * Keeps the launcher's folders as two parallel lists, the folder icons and the fragments that show
 * them, both ordered by where each folder sits on the workspace. init makes the single instance
 * and getInstance fetches it. After each change to the lists, the attached pager adapter and tab
 * indicator, when set, get notifyDataSetChanged, so the adapter copies the lists again and the
 * indicator rebuilds its tabs. When a drag controller is set, a removed folder also stops being
 * one of its drop targets.
 */
package com.taldalia.avatarlauncher.folder;

import com.taldalia.avatarlauncher.DeviceProfile;
import com.taldalia.avatarlauncher.DropTarget;
import com.taldalia.avatarlauncher.DragController;
import com.taldalia.avatarlauncher.Folder;
import com.taldalia.avatarlauncher.FolderIcon;
import com.taldalia.avatarlauncher.FolderInfo;
import com.taldalia.avatarlauncher.LauncherApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FolderFragmentManager {
    private static FolderFragmentManager sInstance;
    /**
     * Kept index-aligned with mFragments: adds and removes touch both lists at the same index, and
     * sortItems orders both by the same key.
     */
    private ArrayList<FolderIcon> mIcons = new ArrayList<FolderIcon>();
    private ArrayList<FolderFragment> mFragments = new ArrayList<FolderFragment>();
    private FolderPagerAdapter mAdapter;
    private TabPageIndicator mIndicator;
    private DragController mFolderRemover;

    public static FolderFragmentManager getInstance() {
        // Calling this before init throws; the instance is never created lazily.
        if (sInstance == null) {
            throw new RuntimeException("setup FolderFragmentManager first");
        }
        return sInstance;
    }

    public static void init() {
        // A second init throws, so the instance and its lists are never replaced.
        if (sInstance != null) {
            throw new RuntimeException("you needn't call setup twice");
        }
        sInstance = new FolderFragmentManager();
    }

    /**
     * add folder into this manager
     *
     * @param icon folder icon to add; an icon with the same folder id is replaced
     * @param front to check whether add it to first or last
     */
    public void addFolder(FolderIcon icon, boolean front) {
        // Any existing entry with the same folder id is dropped first, so one folder never has two
        // pages.
        boolean update = false;
        long id = icon.getFolderInfo().id;
        int size = mIcons.size();
        for (int index = 0; index < size; ++index) {
            FolderIcon icon2 = mIcons.get(index);
            if (icon2.getFolderInfo().id == id) {
                mIcons.remove(index);
                mFragments.remove(index);
                update = true;
                break;
            }
        }
        // This is false only when the icon is still listed after the removal above, which happens
        // when an earlier entry shared its id.
        if (!mIcons.contains(icon)) {
            FolderFragment fragment = new FolderFragment();
            fragment.setFolder(icon.getFolder());

            if (front) {
                mIcons.add(0, icon);
                mFragments.add(0, fragment);
            } else {
                mIcons.add(icon);
                mFragments.add(fragment);
            }
           // Sorting follows the insert, and Collections.sort is stable, so front only decides
           // order among folders with equal position keys.
           sortItems();
            update = true;
        }

        if (update) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            if (mIndicator != null) {
                mIndicator.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the live list; changing it directly skips the adapter and indicator notifications.
     */
    public ArrayList<FolderIcon> getIcons() {
        return mIcons;
    }

    public int indexOfIcon(FolderIcon icon) {
        return mIcons.indexOf(icon);
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the icon list.
     */
    public Folder getFolder2(int index) {
        return mIcons.get(index).getFolder();
    }

    public FolderIcon findIconByInfo(FolderInfo info) {
        for (FolderIcon icon : mIcons) {
            // Matches by reference, not equals, so an equal but separate info object is not found.
            if (icon.getFolderInfo() == info) {
                return icon;
            }
        }
        return null;
    }

    public void reset() {
        if (mIcons != null) {
            mIcons.clear();
        }
        if (mFragments != null) {
            mFragments.clear();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mIndicator != null) {
            mIndicator.notifyDataSetChanged();
        }
    }

    public ArrayList<FolderFragment> getFragments() {
        return mFragments;
    }

    public void removeIcon(FolderIcon icon) {
        if (mIcons.contains(icon)) {
            // The index is read before the icon is removed, so the fragment in the same slot can
            // be dropped.
            int index = mIcons.indexOf(icon);
            mIcons.remove(icon);
            mFragments.remove(index);

            // Only a folder that the drag controller still holds as a drop target is unregistered.
            if (mFolderRemover != null && mFolderRemover.hasDropTarget(icon.getFolder())) {
                mFolderRemover.removeDropTarget((DropTarget) icon.getFolder());
            }
            
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            if (mIndicator != null) {
                mIndicator.notifyDataSetChanged();
            }
        }
    }

    public void setAdapter(FolderPagerAdapter adapter) {
        mAdapter = adapter;
    }

    public void setIndicator(TabPageIndicator indicator) {
        mIndicator = indicator;
    }

    public void setFolderRemover(DragController folderRemover) {
        mFolderRemover = folderRemover;
    }

    /**
     * The grid size comes from the current device profile, so the keys follow the present column
     * and row counts.
     */
    public void sortItems(){
        DeviceProfile mGrid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        int countX = (int) mGrid.numColumns;
        int countY = (int) mGrid.numRows;
        Collections.sort(mIcons,new FolderIconComparator(countX,countY));
        Collections.sort(mFragments,new FolderFragmentComparator(countX,countY));
    }

    public void visitIcons(){
        for(FolderIcon icon: mIcons){
        }
    }

    public void clearAll() {
        if (mIcons != null) {
            mIcons.clear();
        }
        if (mFragments != null) {
            mFragments.clear();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mIndicator != null) {
            mIndicator.notifyDataSetChanged();
        }
    }
    public void refreshIcons(){
        for (FolderIcon icon : mIcons) {
            icon.refresh();
        }
    }

    // orders by position on the workspace: screen, then row, then column
    public static class FolderFragmentComparator implements  Comparator{
        private int countX;
        private int countY;

        @Override
        public int compare(Object o1, Object o2) {
            return compareFragments((FolderFragment)o1,(FolderFragment)o2);
        }

        public FolderFragmentComparator(int x,int y){
            countX = x;
            countY = y;
        }
        public int compareFragments(FolderFragment f1,FolderFragment f2){
            FolderInfo info1 = f1.getFolder().getInfo();
            FolderInfo info2 = f2.getFolder().getInfo();
            // The key is screenId*countX*countY + cellY*countX + cellX. On a 4x5 grid, screen 1,
            // row 2, column 3 gives 20 + 8 + 3 = 31, and every key on a screen comes after all
            // keys of the screen before it.
            long value2 = (info1.screenId*countX*countY+info1.cellY*countX+info1.cellX);
            long value1 = (info2.screenId*countX*countY+info2.cellY*countX+info2.cellX);
            // value1 holds f2's key and value2 holds f1's, so returning -1 when f2's key is larger
            // sorts in ascending key order.
            if(value1 > value2){
                return -1;
            }else if(value1 == value2){
                return 0;
            }

            return 1;
        }
    }

    // orders by position on the workspace: screen, then row, then column
    public static class FolderIconComparator implements Comparator {
        private int countX;
        private int countY;

        @Override
        public int compare(Object o1, Object o2) {
            return compareIcons((FolderIcon)o1,(FolderIcon)o2);
        }

        public FolderIconComparator(int x,int y){
            countX = x;
            countY = y;
        }

        public int compareIcons(FolderIcon icon1,FolderIcon icon2){

            FolderInfo info1 = icon1.getFolderInfo();
            FolderInfo info2 = icon2.getFolderInfo();

            long value2 = (info1.screenId*countX*countY+info1.cellY*countX+info1.cellX);
            long value1 = (info2.screenId*countX*countY+info2.cellY*countX+info2.cellX);
            // Same key and ascending order as FolderFragmentComparator, read from each icon's own
            // folder info.
            if(value1 > value2) return -1;
            else if(value1 == value2) return 0;

            return 1;
        }
    }
}
