package com.handmark.pulltorefresh.library;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshScrollView (no registry serves the library):
 * only its listener type, under the name the app's Folder implements. Nothing in the app builds
 * the view itself.
 */
public class PullToRefreshScrollView {
    public interface b_2 {
        void onRefresh();

        void onScrollPosition(int posY, int offset);
    }
}
