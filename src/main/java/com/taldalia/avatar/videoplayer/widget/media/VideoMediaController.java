/*
 * A bar of two image buttons. One pauses or starts the player given by setMediaPlayer, and the
 * other passes fullscreen presses to the listener given by setMediaPlayerCallback. Until those are
 * set, the presses change nothing. refreshState picks the play button's icon from the player's
 * state.
 */
package com.taldalia.avatar.videoplayer.widget.media;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;

/**
 * The bar under the card video: play/pause of the player it controls, and the fullscreen toggle
 * that its screen handles. refreshState shows the player's state (play while stopped, pause while
 * playing).
 */
public class VideoMediaController extends LinearLayout {

    private final ImageButton mPlayButton;
    private MediaController.MediaPlayerControl mPlayer;
    private MediaPlayerCallbacks.OnFullscreenToggleListener mFullscreenListener;

    public VideoMediaController(Context context) {
        super(context);
        mPlayButton = new ImageButton(context);
        mPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a player the click only refreshes the icon, which stays on play.
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        mPlayer.pause();
                    } else {
                        mPlayer.start();
                    }
                }
                // Refreshing right after pause or start swaps the icon at once: pausing a playing
                // player shows the play icon.
                refreshState();
            }
        });
        addView(mPlayButton);
        ImageButton fullscreen = new ImageButton(context);
        fullscreen.setImageResource(android.R.drawable.ic_menu_zoom);
        fullscreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFullscreenListener != null) {
                    mFullscreenListener.onFullscreenToggle();
                }
            }
        });
        addView(fullscreen);
        // This gives the button its play icon before any player is set.
        refreshState();
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mPlayer = player;
        // A new player's state shows immediately, for example pause if it is already playing.
        refreshState();
    }

    public void setMediaPlayerCallback(MediaPlayerCallbacks.OnFullscreenToggleListener listener) {
        mFullscreenListener = listener;
    }

    public void refreshState() {
        boolean playing = mPlayer != null && mPlayer.isPlaying();
        mPlayButton.setImageResource(playing ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
    }
}
