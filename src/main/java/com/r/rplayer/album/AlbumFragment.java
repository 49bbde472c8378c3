/*
 * Shows albums in a RecyclerView inside a swipe-to-refresh layout, copying DataModel.albums into
 * its own list that an AlbumAdapter displays. Layout type and grid column count come from
 * AppPrefs; when the adapter's header reports a new type, the fragment swaps layout managers,
 * saves the type and builds a fresh adapter so rows are inflated in the new form. A swipe waits
 * one second, reloads albums when storage permission is granted and copies them in again. The root
 * view is kept across onCreateView calls, and a ScrollHideListener given before or after view
 * creation ends up on the RecyclerView.
 */
package com.r.rplayer.album;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.r.rplayer.BaseApplication;
import com.r.rplayer.R;
import com.r.rplayer.decoration.ScrollHideListener;
import com.r.rplayer.model.DataModel;
import com.r.rplayer.setting.AppPrefs;
import com.r.rplayer.util.PermissionUtils;
import com.turingtechnologies.materialscrollbar.TouchScrollBar;

import java.util.ArrayList;

public class AlbumFragment extends Fragment
        implements AlbumAdapter.LayoutTypeListener {

    private SwipeRefreshLayout refreshLayout;


    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager linearLayoutManager;
    private RecyclerView.LayoutManager gridLayoutManager;

    private AlbumAdapter adapter;

    /**
     * Owned here and passed by reference to every adapter; it is cleared and refilled rather than
     * replaced.
     */
    private ArrayList<Album> albums = new ArrayList<>();

    private int layoutType;
    private int spanCount;

    private ScrollHideListener scrollListener;


    /**
     * Reused when the view is created again, so the lookups below find the same view instances.
     */
    private View rootView = null;


    private TouchScrollBar scrollBar;


    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_album, null);
        }

        refreshLayout = rootView.findViewById(R.id.swiperefreshlayout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        scrollBar = rootView.findViewById(R.id.scroll_bar);


        // Removing first keeps the listener from being added twice when the same rootView comes
        // back.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
        }


        // A separate list filled from DataModel.albums, so what the adapter shows changes only on
        // refresh.
        albums.clear();
        albums.addAll(DataModel.albums);

        layoutType = AppPrefs.getAlbumLayoutType(getContext());

        spanCount = AppPrefs.getGridColumnCount(getContext());
        // Both managers are built up front so onLayoutTypeChanged can switch between them without
        // reading prefs.
        linearLayoutManager = new LinearLayoutManager(inflater.getContext());
        gridLayoutManager = new GridLayoutManager(inflater.getContext(), spanCount);

        // Layout type: 0 = list, otherwise grid
        if (layoutType == 0) {
            recyclerView.setLayoutManager(linearLayoutManager);
        } else {
            recyclerView.setLayoutManager(gridLayoutManager);
        }
        recyclerView.setHasFixedSize(true);

        adapter = new AlbumAdapter(
                getContext(),
                albums,
                layoutType);

        recyclerView.setAdapter(adapter);


        adapter.setLayoutTypeListener(this);

        // Resolves the theme's themeColor attribute to a resource id and uses that color for the
        // refresh indicator.
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.themeColor, typedValue, true);
        refreshLayout.setColorSchemeColors(getResources().getColor(typedValue.resourceId));



        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posted with a 1000 ms delay; the indicator is stopped after the reload whether
                // or not permission was granted.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (PermissionUtils.hasStoragePermission(getContext())) {
                            DataModel.loadAlbums(getContext());
                            refreshAlbums();
                        }
                        refreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }
        });

        Log.d("FragmentAlbum", "onCreateView:");
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("FragmentAlbum", "onAttach:");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("FragmentAlbum", "onCreate:");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getContext() != null) {
            // Registers the destroyed fragment with the application's ref watcher, only when a
            // context is still available.
            BaseApplication.getRefWatcher(getContext()).watch(this);
        }
    }

    /**
     * If the view already exists the listener is added now; otherwise onCreateView adds it.
     */
    public void setScrollListener(ScrollHideListener scrollListener) {
        this.scrollListener = scrollListener;
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }

    }



    /**
     * Does nothing before the view is created or once detached; setAlbums gets the same list
     * object and redraws all rows.
     */
    public void refreshAlbums() {
        if (adapter != null && getContext() != null) {
            albums.clear();
            albums.addAll(DataModel.albums);
            adapter.setAlbums(albums);

            // The content length changed, so the scroll bar is asked to lay out again.
            scrollBar.requestLayout();
        }
    }

    public void updateGridLayout() {
        if (recyclerView != null && getContext() != null) {
            // The grid manager is rebuilt with the new column count even in list mode, so a later
            // switch to grid uses it.
            spanCount = AppPrefs.getGridColumnCount(getContext());
            gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
            if (layoutType == 0) {
                return;
            } else {
                recyclerView.setLayoutManager(gridLayoutManager);
            }
            // The manager is set before the adapter because attaching an adapter runs
            // onAttachedToRecyclerView, which installs the header span lookup on whatever manager
            // is current.
            adapter = new AlbumAdapter(
                    getContext(),
                    albums,
                    layoutType);
            adapter.setLayoutTypeListener(this);
            recyclerView.setAdapter(adapter);

            scrollBar.requestLayout();
        }
    }


    @Override
    public void onLayoutTypeChanged(int layoutType) {
        // The manager must be in place before the new adapter is set below, so its span lookup
        // lands on the right manager.
        if (layoutType == 0) {
            recyclerView.setLayoutManager(linearLayoutManager);
        } else {
            recyclerView.setLayoutManager(gridLayoutManager);
        }
        this.layoutType = layoutType;
        AppPrefs.setAlbumLayoutType(getContext(), layoutType);

        // A new adapter gives new holders built with the new layoutType, picking the matching row
        // layout and cover size.
        adapter = new AlbumAdapter(
                getContext(),
                albums,
                layoutType);
        adapter.setLayoutTypeListener(this);
        recyclerView.setAdapter(adapter);

        scrollBar.requestLayout();
    }

}
