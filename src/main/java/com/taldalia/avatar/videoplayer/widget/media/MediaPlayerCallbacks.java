package com.taldalia.avatar.videoplayer.widget.media;

/** Callbacks from the video controller to its screen. */
public class MediaPlayerCallbacks {

    /** The controller's fullscreen button was pressed. */
    public interface OnFullscreenToggleListener {
        void onFullscreenToggle();
    }
}
