/*
 * Shows the artists held in DataModel in a RecyclerView, switching between a linear and a grid
 * layout manager. The layout type and grid column count come from AppPrefs. When the adapter's
 * header reports a new layout type, the choice is saved and a fresh ArtistAdapter is built so rows
 * are inflated with the matching layout. The fragment keeps its own artist list, shared with the
 * adapter, and refills it from DataModel in onCreateView, after a swipe refresh, or when
 * refreshArtists is called.
 */
package com.r.rplayer.artist;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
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

/**
 * Shows DataModel.artists as a list or a grid. The chosen layout is stored in AppPrefs.
 */
public class ArtistFragment extends Fragment implements ArtistAdapter.LayoutTypeListener {


  private ArrayList<ArtistInfo> artists = new ArrayList<>();
  private ArtistAdapter adapter;
  private RecyclerView.LayoutManager linearLayoutManager, gridLayoutManager;
  private RecyclerView recyclerView;
  private SwipeRefreshLayout refreshLayout;
  private int layoutType, spanCount;
  private View rootView = null;
  private ScrollHideListener scrollListener;
  private TouchScrollBar scrollBar;

  /**
   * The layout manager is set before the new adapter so the adapter's onAttachedToRecyclerView
   * sees a GridLayoutManager and installs its span lookup; the new adapter also recreates every
   * row in the new layout.
   */
  @Override
  public void onLayoutTypeChanged(int layoutType) {
    if (layoutType == 0) {
      recyclerView.setLayoutManager(linearLayoutManager);
    } else {
      recyclerView.setLayoutManager(gridLayoutManager);
    }
    this.layoutType = layoutType;
    AppPrefs.setArtistLayoutType(getContext(), this.layoutType);

    adapter = new ArtistAdapter(getContext(), artists, layoutType);
    adapter.setLayoutTypeListener(this);
    recyclerView.setAdapter(adapter);
    scrollBar.requestLayout();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    Log.d("FragmentArtist", "onAttach:");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d("FragmentArtist", "onCreate:");
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);


    // The root view is inflated once and reused when the view is created again, so the lookups
    // below find the same widgets.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_artist, null);
    }

    scrollBar = (TouchScrollBar)rootView.findViewById(R.id.scroll_bar);
    refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefreshlayout);
    recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
    // setScrollListener may be called before the view exists. A listener stored then is attached
    // here.
    if (scrollListener != null) {
      // Removing first keeps the listener from being registered twice when the reused view passes
      // through here again or setScrollListener already attached it.
      recyclerView.removeOnScrollListener(scrollListener);
      recyclerView.addOnScrollListener(scrollListener);
    }

    // The list is filled in place rather than replaced because the adapter keeps a reference to
    // this same list.
    artists.clear();
    artists.addAll(DataModel.artists);

    layoutType = AppPrefs.getArtistLayoutType(getContext());
    spanCount = AppPrefs.getGridColumnCount(getContext());

    linearLayoutManager = new LinearLayoutManager(inflater.getContext());
    gridLayoutManager = new GridLayoutManager(inflater.getContext(),
        spanCount);

    if (layoutType == 0) {
      recyclerView.setLayoutManager(linearLayoutManager);
    } else {
      recyclerView.setLayoutManager(gridLayoutManager);
    }

    recyclerView.setHasFixedSize(true);

    // setLayoutManager above runs before setAdapter so the header span lookup is installed in grid
    // mode.
    adapter = new ArtistAdapter(getContext(), artists, layoutType);
    recyclerView.setAdapter(adapter);
    adapter.setLayoutTypeListener(this);

    // The refresh spinner colour comes from the theme's themeColor attribute, resolved to a colour
    // resource.
    TypedValue typedValue = new TypedValue();
    Resources.Theme theme = getActivity().getTheme();
    theme.resolveAttribute(R.attr.themeColor, typedValue, true);


    refreshLayout.setColorSchemeColors(getResources().getColor(typedValue.resourceId));
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // The reload runs one second later on the current thread's looper; without storage
        // permission the list is left unchanged, but the spinner still stops.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            if(PermissionUtils.hasStoragePermission(getContext())) {
              DataModel.loadArtists(getContext());
              refreshArtists();
            }
            refreshLayout.setRefreshing(false);
          }
        }, 1000);
      }
    });

    Log.d("FragmentArtist", "onCreateView:");
    return rootView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // getContext returns null once the fragment is detached, so the watch call is skipped then.
    if(getContext() != null) {
      BaseApplication.getRefWatcher(getContext()).watch(this);
    }
  }

  /**
   * If the view already exists the listener is attached now; otherwise onCreateView attaches it
   * later.
   */
  public void setScrollListener(ScrollHideListener scrollListener){
    this.scrollListener = scrollListener;
    if(recyclerView != null){
      recyclerView.addOnScrollListener(this.scrollListener);
    }
  }


  /**
   * Does nothing before onCreateView has built an adapter or while detached; it keeps the adapter
   * and only refills the shared list.
   */
  public void refreshArtists() {
    if (adapter != null && getContext() != null) {
      artists.clear();
      artists.addAll(DataModel.artists);

      adapter.notifyDataSetChanged();
      scrollBar.requestLayout();
    }
  }

  /**
   * A new grid manager is built even in list mode so a later switch to grid uses the new column
   * count; only grid mode also swaps the manager and rebuilds the adapter so its span lookup
   * targets the new manager.
   */
  public void applyGridSpan() {
    if (recyclerView != null && getContext() != null) {
      spanCount = AppPrefs.getGridColumnCount(getContext());
      gridLayoutManager = new GridLayoutManager(getContext(),
          spanCount);
      if (layoutType == 0) {
        return;
      } else {
        recyclerView.setLayoutManager(gridLayoutManager);
      }

      adapter = new ArtistAdapter(getContext(), artists, layoutType);
      adapter.setLayoutTypeListener(this);
      recyclerView.setAdapter(adapter);
      scrollBar.requestLayout();
    }
  }
}
