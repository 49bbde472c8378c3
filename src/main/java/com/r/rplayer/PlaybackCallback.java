package com.r.rplayer;

import com.r.rplayer.song.Song;

/**
 * Receives playback and playlist changes. Every index argument is a position in the current
 * playlist.
 */
public interface PlaybackCallback {

    /**
     * 播放的歌曲改变了
     *
     * @param currentIndex 当前播放的歌曲在列表的索引
     * @param playingSong 播放歌曲的信息
     * @param currentFilePath 当前播放歌曲的路径
     */
    boolean onSongChanged(int currentIndex, Song playingSong, String currentFilePath);

    /**
     * 播放已经停止了
     */
    void onPlaybackStopped();

    /**
     * 播放列表增加了歌曲
     */
    void onSongAdded(int addedSongIndex, Song addedSong);

    /**
     * 播放列表中的歌曲信息改变了
     */
    void onSongUpdated(int changedSongIndex, Song changedSong);

    /**
     * 播放列表减少了歌曲
     */
    void onSongRemoved(int removedIndex, Song removedSong);

    /**
     * 播放切换完毕
     */
    void onIndexChanged(int currentIndex);
}
