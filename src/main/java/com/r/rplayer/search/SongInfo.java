package com.r.rplayer.search;

/**
 * Holds one search result: path, lyric URL, title, picture URL and artist. Every field starts as null
 * until its setter is called.
 */
public class SongInfo {

    private String path;
    private String lyricUrl;
    private String title;
    private String picUrl;
    private String artist;

    public String getArtist() {
        return artist;
    }

    public String getLyricUrl() {
        return lyricUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getPath() {
        return path;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setExtra(String extra) {
    }

    public void setLyricUrl(String lyricUrl) {
        this.lyricUrl = lyricUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
