/*
 * Hosts the song list screen: a RecyclerView backed by SongAdapter over a SongList filled from
 * DataModel.songs, plus a swipe-to-refresh layout and a touch scroll bar. The public setters may
 * run before the view exists. They store their value in fields or in the SongList, and push it to
 * the adapter or RecyclerView only once those are built. Every data change rebuilds the SongList
 * items, calls notifyDataSetChanged, then asks the scroll bar to re-layout so its indicator
 * matches the new rows.
 */
package com.r.rplayer.song;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.r.rplayer.BaseApplication;
import com.r.rplayer.PlaybackCallback;
import com.r.rplayer.R;
import com.r.rplayer.decoration.ScrollHideListener;
import com.r.rplayer.model.DataModel;
import com.turingtechnologies.materialscrollbar.CustomIndicator;
import com.turingtechnologies.materialscrollbar.TouchScrollBar;

import java.util.ArrayList;

public class SongFragment extends Fragment {
    private SongAdapter adapter;
    /**
     * Kept across onCreateView calls, so a recreated view reuses the first inflated layout rather
     * than inflating a new one.
     */
    private View rootView = null;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TouchScrollBar scrollBar;
    private PlaybackCallback listener;
    private ScrollHideListener scrollListener;
    private boolean flat;
    private SongList songList;

    /**
     * The SongList exists from construction, so setFlat and setFilteredSongs work before the view
     * is created.
     */
    public SongFragment() {
        this.songList = new SongList();
    }

    /**
     * Does nothing until onCreateView has built the adapter. It recopies DataModel.songs and
     * leaves the filtered list as it was.
     */
    public void refreshSongs() {
        if (this.getContext() == null || this.adapter == null) {
            return;
        }
        this.songList.setSongs(DataModel.songs);
        this.songList.rebuildItems();
        this.adapter.notifyDataSetChanged();
        // The scroll bar re-layouts so its size and indicator follow the new item count.
        this.scrollBar.requestLayout();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("FragmentSong", "onViewCreated:");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("FragmentSong", "onActivityCreated:");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("FragmentSong", "onAttach:");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("FragmentSong", "onCreate:");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            // Inflated without a parent, so the container's layout params are not applied to the
            // root.
            this.rootView = inflater.inflate(R.layout.fragment_song, null);
        }
        this.refreshLayout = this.rootView.findViewById(R.id.swiperefreshlayout);
        this.recyclerView = this.rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(inflater.getContext());
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setHasFixedSize(true);
        // A decoration given before the view existed is handed to the new RecyclerView here.
        // setScrollListener handles the case where it arrives afterwards.
        if (this.scrollListener != null) {
            this.recyclerView.removeOnScrollListener(this.scrollListener);
            this.recyclerView.addOnScrollListener(this.scrollListener);
        }
        // Songs are copied and items rebuilt before the adapter is made, so the first bind already
        // has rows.
        this.songList.setSongs(DataModel.songs);
        this.songList.rebuildItems();
        this.adapter = new SongAdapter(this.getContext(), this.songList);
        // Forwards a listener given before the view existed; setListener handles later changes.
        this.adapter.setListener(this.listener);
        this.recyclerView.setAdapter(this.adapter);
        this.scrollBar = this.rootView.findViewById(R.id.scroll_bar);
        // The CustomIndicator shows the text that SongAdapter returns from
        // getCustomStringForElement.
        this.scrollBar.setIndicator(new CustomIndicator(this.getContext()), true);
        TypedValue value = new TypedValue();
        Resources.Theme theme = this.getActivity().getTheme();
        // value.resourceId is used below, so themeColor must resolve to a color resource
        // reference.
        theme.resolveAttribute(R.attr.themeColor, value, true);
        this.refreshLayout.setColorSchemeColors(this.getResources().getColor(value.resourceId));
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After one second it reloads through the listener and stops the spinner, even
                // when no listener is set.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onReloadSongs();
                        }
                        refreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });
        Log.d("FragmentSong", "onCreateView:");
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.getContext() != null) {
            // Hands the destroyed fragment to the application's RefWatcher so it can report the
            // fragment if it stays reachable.
            BaseApplication.getRefWatcher(this.getContext()).watch(this);
        }
    }

    /**
     * Returns the SongList's own list, not a copy.
     */
    public ArrayList<Song> getFilteredSongs() {
        return this.songList.getFilteredSongs();
    }

    public void refreshAdapter() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
            this.scrollBar.requestLayout();
        }
    }

    /**
     * Items are rebuilt at once, but the adapter is only notified when the view already exists.
     */
    public void setFlat(boolean flat) {
        this.flat = flat;
        this.songList.setFlat(flat);
        this.songList.rebuildItems();
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
            this.scrollBar.requestLayout();
        }
    }

    public void setListener(PlaybackCallback listener) {
        this.listener = listener;
        if (this.adapter != null) {
            this.adapter.setListener(listener);
        }
    }

    /**
     * Kept in a field so onCreateView can attach it to a RecyclerView built later.
     */
    public void setScrollListener(ScrollHideListener scrollListener) {
        this.scrollListener = scrollListener;
        if (this.recyclerView != null) {
            this.recyclerView.addOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("FragmentSong", "onResume:");
    }

    public void setPlayMode(int playMode) {
        if (this.adapter != null) {
            this.adapter.setPlayMode(playMode);
        }
    }

    /**
     * The songs are copied into the SongList, and null clears the list. They only appear as rows
     * while flat mode is on.
     */
    public void setFilteredSongs(ArrayList<Song> songs) {
        this.songList.setFilteredSongs(songs);
        this.songList.rebuildItems();
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
            this.scrollBar.requestLayout();
        }
    }
}
