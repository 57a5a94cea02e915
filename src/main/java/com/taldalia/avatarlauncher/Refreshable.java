/*
 * Single no-argument, no-result callback; each implementer decides what refreshing does.
 */
package com.taldalia.avatarlauncher;

/**
 * 提供由外部调用以刷新的接口
 */
public interface Refreshable {
    public void refresh();
}
