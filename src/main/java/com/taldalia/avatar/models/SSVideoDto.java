package com.taldalia.avatar.models;

/**
 * A video of the own search service's results (SearchSubject's zlSSVideoList), as Gson reads it.
 */
public class SSVideoDto {
    String videoName;
    String videoPubDate;
    String videoImage;
    String videoSource;

    public String getVideoName() {
        return videoName;
    }

    public String getVideoPubDate() {
        return videoPubDate;
    }

    public String getVideoImage() {
        return videoImage;
    }

    public String getVideoSource() {
        return videoSource;
    }
}
