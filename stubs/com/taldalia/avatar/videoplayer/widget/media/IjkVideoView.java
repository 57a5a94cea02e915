package com.taldalia.avatar.videoplayer.widget.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.MediaController;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Stand-in for the ijkplayer video view (ijkplayer is not served and needs native libraries; a
 * renderer is not rebuilt): a surface over Android's MediaPlayer. It opens a path, plays once
 * prepared, pauses, hands the player's info events (first frame) to the info listener, and on
 * completion stops playing and refreshes its controller. The controller sits at its bottom.
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl,
        IMediaPlayer, SurfaceHolder.Callback {

    private MediaPlayer mPlayer;
    private boolean mPrepared;
    private boolean mWantPlay;
    private SurfaceHolder mSurface;
    private VideoMediaController mController;
    private IMediaPlayer.OnInfoListener mInfoListener;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surface = new SurfaceView(context);
        surface.getHolder().addCallback(this);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMediaController(VideoMediaController controller) {
        mController = controller;
        controller.setMediaPlayer(this);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mInfoListener = listener;
    }

    public void setVideoPath(String path) {
        releasePlayer();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mWantPlay) {
                    start();
                }
            }
        });
        mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return mInfoListener != null && mInfoListener.onInfo(IjkVideoView.this, what, extra);
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mWantPlay = false;
                if (mController != null) {
                    mController.refreshState();
                }
            }
        });
        try {
            mPlayer.setDataSource(path);
            if (mSurface != null) {
                mPlayer.setDisplay(mSurface);
            }
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        mWantPlay = true;
        if (mPlayer != null && mPrepared) {
            mPlayer.start();
        }
        if (mController != null) {
            mController.refreshState();
        }
    }

    @Override
    public void pause() {
        mWantPlay = false;
        if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        if (mController != null) {
            mController.refreshState();
        }
    }

    @Override
    public boolean isPlaying() {
        return mPlayer != null && mPrepared && mPlayer.isPlaying();
    }

    public void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }

    @Override
    public int getDuration() {
        return mPrepared ? mPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (mPrepared) {
            mPlayer.seekTo(pos);
        }
    }

    @Override
    public int getBufferPercentage() {
        // Always 0 in this stub, unlike ijkplayer's sample IjkVideoView, which returns the
        // percentage from the player's latest buffering update.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mPlayer != null ? mPlayer.getAudioSessionId() : 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurface = holder;
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurface = null;
        if (mPlayer != null) {
            mPlayer.setDisplay(null);
        }
    }
}
