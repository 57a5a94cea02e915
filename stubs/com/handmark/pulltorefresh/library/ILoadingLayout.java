package com.handmark.pulltorefresh.library;

/**
 * Stand-in for Android-PullToRefresh's label setter (no registry serves the library): the texts
 * of the pull header.
 */
public interface ILoadingLayout {

    void setPullLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);
}
