/*
 * Plain data holder for one song sheet: its name, song count and cover path, set and read through
 * accessors that apply no checks.
 */
package com.r.rplayer.songsheet;

public class SongSheet {
    private String name;
    private int count;
    private String coverPath;

    public String getCoverPath() {
        return coverPath;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }
}
