package com.r.rplayer;

import com.r.rplayer.song.Song;

/**
 * Receives what the user asks of a list of songs: play a song, add it to or remove it from a song
 * sheet, delete it, reload the list, change the play mode. Every index argument is a position in
 * that list.
 */
public interface PlaybackCallback {

    /**
     * 把歌曲加入歌单
     *
     * @param position 歌曲在列表的索引
     * @param song 歌曲的信息
     * @param songSheetName 歌单的名字
     * @return 加入了歌单时为true
     */
    boolean onAddToSheet(int position, Song song, String songSheetName);

    /**
     * 排序改变或下拉刷新：重新读取歌曲列表
     */
    void onReloadSongs();

    /**
     * 把歌曲从歌单移除
     */
    void onRemoveFromSheet(int position, Song song);

    /**
     * 删除歌曲文件
     */
    void onDeleteSong(int position, Song song);

    /**
     * 点击歌曲：播放列表中的第position首
     */
    void onPlaySong(int position, Song song);

    /**
     * 切换播放模式
     */
    void onPlayModeChanged(int playMode);
}
