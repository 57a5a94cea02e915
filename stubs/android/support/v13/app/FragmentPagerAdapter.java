/*
 * Stand-in for the support-v13 library's FragmentPagerAdapter, which no registry serves any more:
 * a PagerAdapter over framework fragments (android.app.Fragment) that keeps every page's fragment
 * in the FragmentManager and only detaches the pages that leave the pager. Written from its
 * callers (NewsActivity), not from the library's source.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends FrameworkFragmentAdapter {

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /** The fragment of a page, made when the page is first shown. */
    public abstract Fragment getItem(int position);

    public long getItemId(int position) {
        return position;
    }

    private static String tag(int viewId, long id) {
        return "pager:" + viewId + ":" + id;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        String name = tag(container.getId(), getItemId(position));
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            fragment = getItem(position);
            if (fragment == null) {
                return null;
            }
            transaction.add(container.getId(), fragment, name);
        }
        if (fragment != primary) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object == null) {
            return;
        }
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        transaction.detach((Fragment) object);
    }
}
