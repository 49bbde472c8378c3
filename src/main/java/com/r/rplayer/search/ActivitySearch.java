/*
 * Searches songs by a typed name, lists the results, and opens a detail dialog when a result is
 * tapped. onCreate builds the adapter before initViews attaches it to the list. The keyboard's
 * search action runs search, which shows a progress view and hands the query to
 * LyricsAlbumUtils.searchSongList with this activity as callback. onSearchResult or onSearchFailed
 * then hide the progress view through runOnUiThread and either replace the adapter's list or show
 * a toast. One SearchItemDialog is created on the first tap, reused after that, and dismissed in
 * onDestroy.
 */
package com.r.rplayer.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.r.rplayer.BaseActivity;
import com.r.rplayer.R;
import com.r.rplayer.dialog.SearchItemDialog;
import com.r.rplayer.setting.AppPrefs;
import com.r.rplayer.util.LyricsAlbumUtils;
import com.r.rplayer.util.StatusBarUtil;
import com.r.rplayer.util.ToastUtil;

import java.util.ArrayList;

public class ActivitySearch extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, LyricsAlbumUtils.SearchCallback, SearchAdapter.OnItemClickListener {

    private View progressContainer;
    private EditText editName;
    private RecyclerView recyclerView;
    /**
     * Holds only the initial empty list given to the adapter; search results replace the adapter's
     * list, not this field.
     */
    private ArrayList<SongInfo> results;
    private SearchAdapter adapter;
    private SearchItemDialog itemDialog;

    /**
     * Hides the soft keyboard only when a focused view with a window token exists, since
     * hideSoftInputFromWindow needs that token.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager  = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive() && this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Starts the adapter with an empty list, so no rows show until the first result arrives.
     */
    private void initAdapter() {
        results = new ArrayList<>();
        adapter = new SearchAdapter(this, results);
        adapter.setOnItemClickListener(this);
    }


    /**
     * Same theme rule as the other screens: false for the "white" theme name or a light theme,
     * true otherwise.
     */
    private void applyStatusBarStyle() {
        if (TextUtils.equals(AppPrefs.getThemeName(this), "white") || isLightTheme) {
            StatusBarUtil.setStatusBarStyle(this, false);
        } else {
            StatusBarUtil.setStatusBarStyle(this, true);
        }
    }


    private void search() {
        String searchKey = editName.getText().toString();
        // Only an exactly empty string is rejected; a query of only spaces is still sent.
        if (searchKey.equals("")) {
            ToastUtil.showToast(this, this.getResources().getString(R.string.dialog_pic_lrc_search_input_name));
            return;
        }
        progressContainer.setVisibility(View.VISIBLE);
        // The progress view stays visible until one of the two callbacks hides it.
        LyricsAlbumUtils.searchSongList(searchKey, ActivitySearch.this);
        hideKeyboard();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        editName = (EditText) findViewById(R.id.edit_name);
        progressContainer = findViewById(R.id.progress_bar_container);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        editName.setOnEditorActionListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSearchFailed() {
        // runOnUiThread lets the search callbacks come from any thread while the view changes run
        // on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressContainer.setVisibility(View.GONE);
                ToastUtil.showToast(ActivitySearch.this, getResources().getString(R.string.dialog_pic_lrc_search_failed));
            }
        });
    }

    @Override
    public void onSearchResult(final ArrayList<SongInfo> songs) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressContainer.setVisibility(View.GONE);
                // The adapter takes the result list as its new data and rebinds every row.
                adapter.updateSongs(songs);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarStyle();
        setContentView(R.layout.activity_search);
        initAdapter();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog before the activity is destroyed keeps its window from outliving
        // the activity.
        if (itemDialog != null) {
            itemDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView textView, int keyCode, KeyEvent keyEvent) {
        // Only the search action starts a query; returning false lets the editor's default
        // handling run too.
        if (keyCode == EditorInfo.IME_ACTION_SEARCH) {
            search();
        }
        return false;
    }

    @Override
    public void onItemClick(SongInfo info) {
        Log.d("ActivitySearch", "onItemClick: ");
        if (itemDialog == null) {
            itemDialog = new SearchItemDialog(this);
        }
        // showItem fills the reused dialog with this result before it is shown.
        itemDialog.showItem(info);
        itemDialog.show();

    }
}
