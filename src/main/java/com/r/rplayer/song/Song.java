/*
 * Holds the metadata of one audio track. The text getters return "Unknown" when the stored value
 * is null or empty, and getTitle falls back to the file name instead. setSizeBytes also derives
 * the human-readable size text, so size display stays in step with the byte count unless
 * setSizeText is called later. toString prints the raw fields, so unset values appear there as
 * null rather than "Unknown".
 */
package com.r.rplayer.song;

import android.net.Uri;
import android.text.TextUtils;

public class Song {
    private String album;
    private String artist;
    private long dateAdded;
    private int duration;
    private String fileName;
    private String fileUrl;
    private boolean flagged;
    private boolean marked;
    private long sizeBytes;
    /**
     * Normally produced by setSizeBytes; a later setSizeText call replaces it without changing
     * sizeBytes.
     */
    private String sizeText;
    private String title;
    private String type;
    private Uri uri;
    private String year;

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public long getDateAdded() {
        return this.dateAdded;
    }

    public String getAlbum() {
        // TextUtils.isEmpty is true for both null and "", so either case falls back to "Unknown".
        if (TextUtils.isEmpty(this.album)) {
            return "Unknown";
        }
        return this.album;
    }

    public String getArtist() {
        if (TextUtils.isEmpty(this.artist)) {
            return "Unknown";
        }
        return this.artist;
    }

    public int getDuration() {
        return this.duration;
    }

    public String getFileName() {
        if (TextUtils.isEmpty(this.fileName)) {
            return "Unknown";
        }
        return this.fileName;
    }

    public String getFileUrl() {
        return this.fileUrl;
    }

    public long getSizeBytes() {
        return this.sizeBytes;
    }

    public String getSizeText() {
        if (TextUtils.isEmpty(this.sizeText)) {
            return "Unknown";
        }
        return this.sizeText;
    }

    /**
     * A missing title falls back to getFileName, so a song with neither a title nor a file name
     * shows "Unknown".
     */
    public String getTitle() {
        if (TextUtils.isEmpty(this.title)) {
            return getFileName();
        }
        return this.title;
    }

    public String getType() {
        if (TextUtils.isEmpty(this.type)) {
            return "Unknown";
        }
        return this.type;
    }

    public Uri getUri() {
        return this.uri;
    }

    public String getYear() {
        if (TextUtils.isEmpty(this.year)) {
            return "Unknown";
        }
        return this.year;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public boolean isMarked() {
        return this.marked;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    /**
     * Example: 5242880 bytes gives 5242880 / 1024 / 1024 = 5.0, so sizeText becomes "5.00M".
     * String.format uses the default locale, so the decimal separator may be a comma.
     */
    public void setSizeBytes(long sizeBytes) {
        this.sizeBytes = sizeBytes;
        // Size in megabytes with two decimals
        setSizeText(String.format("%.2f", new Object[]{Float.valueOf(((((float) sizeBytes) / 1024.0f) / 1024.0f))}) + "M");
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Reads the fields directly, bypassing the "Unknown" and file-name fallbacks of the getters.
     */
    @Override
    public String toString() {
        return "Song [fileName=" + this.fileName + ", title=" + this.title + ", duration=" + this.duration + ", artist=" + this.artist + ", album=" + this.album + ", year=" + this.year + ", type=" + this.type + ", size=" + this.sizeText + ", fileUrl=" + this.fileUrl + "]";
    }
}
