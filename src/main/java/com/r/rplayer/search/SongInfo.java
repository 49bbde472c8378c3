package com.r.rplayer.search;

/**
 * Holds one search result: path, album, title, picture URL and artist. Every field starts as null
 * until its setter is called.
 */
public class SongInfo {

    private String path;
    private String album;
    private String title;
    private String picUrl;
    private String artist;

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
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

    public void setAlbum(String album) {
        this.album = album;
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
