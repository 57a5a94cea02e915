package com.taldalia.avatar.models;

/**
 * A song of the own search service's results (SearchSubject's musicDtoList), as Gson reads it.
 */
public class MusicDto {
    String musicName;
    String title;
    String songCover;
    String albumCover;
    String songSource;

    public String getMusicName() {
        return musicName;
    }

    public String getTitle() {
        return title;
    }

    public String getSongCover() {
        return songCover;
    }

    public String getAlbumCover() {
        return albumCover;
    }

    public String getSongSource() {
        return songSource;
    }
}
