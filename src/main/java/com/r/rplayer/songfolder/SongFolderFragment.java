/*
 * Keeps a local copy of DataModel's folder list and shows it through a SongFolderAdapter in a
 * vertical RecyclerView. onCreateView reuses a root view kept across calls, refills the local list
 * and builds a fresh adapter each time. A pull to refresh waits one second; then, if storage
 * permission is granted, it reloads songs and folders into DataModel and copies them into the
 * list. reloadFolders gives outside code the same copy-and-notify step, and setScrollListener
 * hooks in a ScrollHideListener whether or not the view exists yet.
 */
package com.r.rplayer.songfolder;

import android.content.Context;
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
import com.r.rplayer.R;
import com.r.rplayer.decoration.ScrollHideListener;
import com.r.rplayer.model.DataModel;
import com.r.rplayer.util.PermissionUtils;
import com.turingtechnologies.materialscrollbar.TouchScrollBar;

import java.util.ArrayList;

/**
 * Lists the folders from DataModel.folders, with swipe-to-refresh to rescan.
 */
public class SongFolderFragment extends Fragment {
    private SwipeRefreshLayout refreshLayout;
    private TouchScrollBar scrollBar;
    private RecyclerView recyclerView;
    private ScrollHideListener scrollListener;
    private SongFolderAdapter folderAdapter;
    private ArrayList<SongFolder> folders = new ArrayList<>();
    private View rootView = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("FragmentSongFolder", "onAttach:");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("FragmentSongFolder", "onCreate:");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept in a field, so a later onCreateView on the same instance
        // reuses it instead of inflating again, and the lookups below find the same views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_song_folder, null);
        }

        scrollBar = rootView.findViewById(R.id.scroll_bar);
        refreshLayout = rootView.findViewById(R.id.swiperefreshlayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        // A decoration may arrive before the view exists. It is stored and applied here, and
        // setScrollListener applies it directly once recyclerView is set.
        if (scrollListener != null) {
            // Removing first keeps the listener from being added twice when the view is reused or
            // when setScrollListener has already added it.
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
        }
        // set data
        folders.clear();
        // The adapter gets this field list rather than DataModel.folders, so DataModel changes
        // only appear after they are copied here and notified.
        folders.addAll(DataModel.folders);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        folderAdapter = new SongFolderAdapter(getContext(), folders);
        recyclerView.setAdapter(folderAdapter);

        TypedValue typedValue = new TypedValue();
        // Resolves the theme's themeColor attribute to a colour resource id so that the refresh
        // spinner uses that colour.
        getActivity().getTheme().resolveAttribute(R.attr.themeColor, typedValue, true);
        refreshLayout.setColorSchemeColors(getResources().getColor(typedValue.resourceId));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The one-second delay is posted through a Handler on the thread that built the
                // view, and the spinner stays visible until run() stops it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (PermissionUtils.hasStoragePermission(getContext())) {
                            // The folders are built from all songs, so those are read again first.
                            DataModel.loadAllSongs(getContext());
                            DataModel.loadFolders(getContext());
                            reloadFolders();
                        }
                        // This runs with or without permission, so a refresh that lacks permission
                        // still ends the spinner.
                        refreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });

        Log.d("FragmentSongFolder", "onCreateView:");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getContext() != null) {
            // Hands the destroyed fragment to the application's reference watcher. The null check
            // skips this once the fragment has no context.
            BaseApplication.getRefWatcher(getContext()).watch(this);
        }
    }

    public void setScrollListener(ScrollHideListener scrollListener){
        this.scrollListener = scrollListener;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    public void reloadFolders() {
        // Returns when the fragment is detached, and the adapter check below makes this do nothing
        // before onCreateView has run.
        if (getContext() == null) {
            return;
        }
        if (folderAdapter != null) {
            folders.clear();
            folders.addAll(DataModel.folders);
            folderAdapter.notifyDataSetChanged();
            // Asks the scroll bar to lay itself out again for the changed row count.
            scrollBar.requestLayout();
        }
    }

}
