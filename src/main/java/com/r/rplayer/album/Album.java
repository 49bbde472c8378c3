/*
 * Mutable album record: title and path are set through setters, while the count starts at zero and
 * only rises by one per incrementCount call.
 */
package com.r.rplayer.album;

public class Album {

    private String title;

    private String path;

    private int count;

    public void incrementCount() {
        count++;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public int getCount() {
        return count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
