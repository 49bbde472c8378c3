/*
 * Shows DataModel's song sheets in a grid through SongSheetAdapter and keeps its own list, which
 * the adapter reads. onCreateView reuses the inflated root, copies the sheets into that list,
 * builds a GridLayoutManager with the column count from AppPrefs, and then sets a new adapter. The
 * adapter reports creates and deletes through sheetChangeListener, which reloads DataModel's
 * sheets with reloadSheets(false). rebuildAdapter reads the column count again and replaces both
 * the manager and the adapter. setScrollListener attaches a ScrollHideListener whether or not the
 * view exists yet.
 */
package com.r.rplayer.songsheet;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.r.rplayer.BaseApplication;
import com.r.rplayer.R;
import com.r.rplayer.decoration.ScrollHideListener;
import com.r.rplayer.model.DataModel;
import com.r.rplayer.setting.AppPrefs;
import com.turingtechnologies.materialscrollbar.TouchScrollBar;

import java.util.ArrayList;

public class SongSheetFragment extends Fragment {
    private TouchScrollBar scrollBar;
    private RecyclerView recyclerView;
    private ScrollHideListener scrollListener;
    private SongSheetAdapter sheetAdapter;
    private ArrayList<SongSheet> sheets = new ArrayList<>();
    private View rootView = null;
    private int spanCount;

    /**
     * Passed to every adapter built here. Passing false makes reloadSheets call
     * DataModel.loadSongSheets before copying, so a created or deleted sheet shows up.
     */
    SongSheetAdapter.SheetChangeListener sheetChangeListener = new SongSheetAdapter.SheetChangeListener(){

        @Override
        public void onSheetsChanged() {
            reloadSheets(false);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("FragmentSongList", "onViewCreated:");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("FragmentSongList", "onAttach:");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("FragmentSongList", "onCreate:");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is kept in a field, so a later onCreateView on this instance reuses it
        // and the lookups below find the same views.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_sheet, null);
        }

        sheets.clear();
        sheets.addAll(DataModel.songSheets);

        scrollBar = rootView.findViewById(R.id.scroll_bar);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        if (scrollListener != null) {
            // Removing first keeps the listener from being added twice when the view is reused or
            // when setScrollListener has already added it.
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
        }
        // The column count is read once here, used for the grid, and also passed to the adapter.
        spanCount = AppPrefs.getGridColumnCount(getContext());
        GridLayoutManager manager = new GridLayoutManager(inflater.getContext(), spanCount);
        // The manager is set before the adapter so that the adapter's onAttachedToRecyclerView
        // finds a GridLayoutManager and makes the header span the whole row.
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        sheetAdapter = new SongSheetAdapter(getContext(), sheets, spanCount);
        sheetAdapter.setListener(sheetChangeListener);
        recyclerView.setAdapter(sheetAdapter);

        Log.d("FragmentSongList", "onCreateView:");
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getContext() != null) {
            // Hands the destroyed fragment to the application's reference watcher. The null check
            // skips this once there is no context.
            BaseApplication.getRefWatcher(getContext()).watch(this);
        }
    }

    public void setScrollListener(ScrollHideListener scrollListener){
        this.scrollListener = scrollListener;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    /**
     * A true dataLoaded means DataModel is already loaded. A false value loads it first.
     * Nothing happens before onCreateView has created the adapter.
     */
    public void reloadSheets(boolean dataLoaded) {
        if (sheetAdapter == null || getContext() == null) {
            return;
        }
        if (!dataLoaded) {
            DataModel.loadSongSheets(getContext());
        }
        sheets.clear();
        sheets.addAll(DataModel.songSheets);
        // The adapter holds this same list object, so clearing it, refilling it and notifying is
        // enough, with no new adapter needed.
        sheetAdapter.notifyDataSetChanged();
        scrollBar.requestLayout();
    }

    public void rebuildAdapter() {
        // Returns before onCreateView has found the RecyclerView, and after the fragment is
        // detached.
        if (recyclerView == null || getContext() == null) {
            return;
        }
        // A new manager takes the current column count, and the new adapter installs its header
        // span lookup on it when the adapter is set below.
        spanCount = AppPrefs.getGridColumnCount(getContext());
        GridLayoutManager manager = new GridLayoutManager(getContext(), spanCount);
        recyclerView.setLayoutManager(manager);
        // The new adapter gets the same list and listener as in onCreateView, along with its own
        // new dialog and popup.
        sheetAdapter = new SongSheetAdapter(getContext(), sheets, spanCount);
        sheetAdapter.setListener(sheetChangeListener);
        recyclerView.setAdapter(sheetAdapter);
        scrollBar.requestLayout();
    }

}
