/*
 * Plain holder for one search subject: its id, type, name, sort order, show flag and four content
 * lists (apps, music, video and SSVideoDto items). Each list setter stores the reference it is
 * given, and the matching getter returns that same object, so changes made through either side are
 * seen by both. A list stays null until it is set.
 */
package com.taldalia.avatar.models;

import java.util.ArrayList;

public class SearchSubject {
    /**
     * These fields are package-private, so code in this package can read and write them without
     * the accessors.
     */
    int id;
    int type;  //专题类型
    String subjectName; //专题名称
    int sort; //专题排序
    int isShow;   //是否显示
    ArrayList<AppDto> appDtoList;
    ArrayList<MusicDto> musicDtoList;
    ArrayList<VideoDto> videoDtoList;
    ArrayList<SSVideoDto> zlSSVideoList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getSort() {
        return sort;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public int getIsShow() {
        return isShow;
    }

    public ArrayList<AppDto> getAppList() {
        return appDtoList;
    }

    public void setAppList(ArrayList<AppDto> list) {
        appDtoList = list;
    }

    public ArrayList<VideoDto> getVideoList() {
        return videoDtoList;
    }

    public void setVideoList(ArrayList<VideoDto> list) {
        videoDtoList = list;
    }

    public ArrayList<MusicDto> getMusicList() {
        return musicDtoList;
    }

    public void setMusicList(ArrayList<MusicDto> list) {
        musicDtoList = list;
    }

    public ArrayList<SSVideoDto> getNewVideoList() {
        return zlSSVideoList;
    }

    public void setNewVideoList(ArrayList<SSVideoDto> list) {
        zlSSVideoList = list;
    }
}
