/*
 * Plain mutable holder for one preference row's key, title and summary, each null until its setter
 * is called.
 */
package com.r.rplayer.setting;

public class PrefEntry {
    private String key;
    private String title;
    private String summary;

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public String getSummary() {
        return summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
