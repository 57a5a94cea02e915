package base.utils.widget.viewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager whose pages go round: after the last page comes the first again, either way. Its
 * positions (current item, page-change callbacks) are those of the adapter it is given.
 */
public class LoopViewPager extends ViewPager {
    /** How many times the pages are laid out in a row; the pager starts in the middle. */
    private static final int ROUNDS = 1000;

    private PagerAdapter pages;

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        pages = adapter;
        super.setAdapter(adapter == null ? null : new LoopAdapter());
        if (count() > 0) {
            super.setCurrentItem(ROUNDS / 2 * count(), false);
        }
    }

    @Override
    public int getCurrentItem() {
        return count() == 0 ? 0 : super.getCurrentItem() % count();
    }

    /** Scrolls the shorter way round to page item, so the last page is followed by the first. */
    @Override
    public void setCurrentItem(int item) {
        int n = count();
        if (n == 0) {
            return;
        }
        int delta = ((item - getCurrentItem()) % n + n) % n;
        if (delta > n / 2) {
            delta -= n;
        }
        super.setCurrentItem(super.getCurrentItem() + delta);
    }

    @Override
    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener == null ? null : new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                listener.onPageScrolled(position % count(), offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position % count());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    private int count() {
        return pages == null ? 0 : pages.getCount();
    }

    /** The given pages repeated ROUNDS times. */
    private class LoopAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return count() * ROUNDS;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return pages.instantiateItem(container, position % count());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            pages.destroyItem(container, position % count(), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return pages.isViewFromObject(view, object);
        }
    }
}
