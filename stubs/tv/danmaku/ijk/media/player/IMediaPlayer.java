package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's player interface (ijkplayer is not served by any registry and needs
 * native libraries): the info listener and the info code the card video player uses, with the
 * values of Android's MediaPlayer, which the stand-in IjkVideoView plays through.
 */
public interface IMediaPlayer {

    int MEDIA_INFO_VIDEO_RENDERING_START = 3;

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}
