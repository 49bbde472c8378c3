/*
 * Holds one folder's path, a name cut from the path's last segment, and a song count that only
 * grows one at a time through increaseCount.
 */
package com.r.rplayer.songfolder;

import java.io.File;

public class SongFolder {
    private String path;
    private String name;
    private int count;

    public void increaseCount() {
        count++;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;

        // 对name变量进行赋值
        int indexSeparator = path.lastIndexOf(File.separator);
        // For "/a/b" the separator is at index 2 and name becomes "b". When the only separator is
        // at index 0 ("/music") or there is none, name is set to the empty string.
        if (indexSeparator > 0) {
            name = path.substring(indexSeparator + 1, path.length());
        } else {
            name = "";
        }
    }

    public void onChanged(String fileName) {

    }

}
