/*
 * Part of the stand-ins for the support-v13 pager adapters (see FragmentPagerAdapter): what both
 * adapters share, the pending transaction and the page that is shown.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

abstract class FrameworkFragmentAdapter extends PagerAdapter {

    final FragmentManager fragmentManager;
    FragmentTransaction transaction;
    Fragment primary;

    FrameworkFragmentAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primary) {
            if (primary != null) {
                primary.setMenuVisibility(false);
                primary.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            primary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A null object gives false here, whereas the library's version casts and calls getView
        // with no null check, so it would throw.
        return object != null && ((Fragment) object).getView() == view;
    }
}
