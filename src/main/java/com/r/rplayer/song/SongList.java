/*
 * Builds the row model that SongAdapter displays, from two owned song lists: all songs and a
 * filtered subset. The setters copy into those lists. items changes only when rebuildItems runs,
 * so callers set first and rebuild after. The flat flag chooses the filtered list without a
 * header, or all songs behind a count header.
 */
package com.r.rplayer.song;

import java.util.ArrayList;

public class SongList {
    private ArrayList<ListItem> items = new ArrayList<>();
    private boolean flat;
    private ArrayList<Song> filteredSongs = new ArrayList<>();
    private ArrayList<Song> songs = new ArrayList<>();

    /**
     * type 0 is a header that uses count; type 1 is a song that uses song and index, its position
     * in the source list.
     */
    public static class ListItem {
        public int count;
        public int index;
        public Song song;
        public int type;
    }

    private ListItem makeHeader(int position, int count) {
        ListItem item = new ListItem();
        item.count = count;
        item.type = 0;
        return item;
    }

    private ListItem makeSongItem(int position, Song song, int index) {
        ListItem item = new ListItem();
        item.song = song;
        item.index = index;
        item.type = 1;
        return item;
    }

    public ArrayList<Song> getFilteredSongs() {
        return this.filteredSongs;
    }

    public ArrayList<ListItem> getItems() {
        return this.items;
    }

    // Flat mode lists the filtered songs only; otherwise all songs follow a header item
    public void rebuildItems() {
        // The list is cleared and refilled in place, so the adapter and any holder of getItems()
        // see the new rows.
        this.items.clear();
        int i;
        if (this.flat) {
            i = 0;
            int listNum = i;
            while (i < this.filteredSongs.size()) {
                this.items.add(makeSongItem(listNum, this.filteredSongs.get(i), i));
                i++;
                listNum++;
            }
        } else if (this.songs.size() > 0) {
            this.items.add(makeHeader(0, this.songs.size()));
            int listNum = 1;
            for (i = 0; i < this.songs.size(); i++) {
                this.items.add(makeSongItem(listNum, this.songs.get(i), i));
                listNum++;
            }
        }
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    public void setFilteredSongs(ArrayList<Song> songs) {
        this.filteredSongs.clear();
        if (songs != null) {
            this.filteredSongs.addAll(songs);
        }
    }

    /**
     * Unlike setFilteredSongs, null is not accepted here: ArrayList.addAll(null) throws
     * NullPointerException.
     */
    public void setSongs(ArrayList<Song> songs) {
        this.songs.clear();
        this.songs.addAll(songs);
    }
}
