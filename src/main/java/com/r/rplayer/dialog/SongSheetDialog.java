/*
 * Shows a bottom-anchored dialog that lists song sheets in a RecyclerView and lets the user pick
 * one or create a new one. Picking a sheet passes its name to the SheetSelectListener, and the
 * list is refilled only when that returns true. The create button opens a CreateNewDialog whose
 * confirm handler checks the name, creates the sheet through AudioUtils, reloads DataModel and
 * then refills the list.
 */
package com.r.rplayer.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.r.rplayer.ActivityMain;
import com.r.rplayer.R;
import com.r.rplayer.adapter.SongListSelectAdapter;
import com.r.rplayer.model.DataModel;
import com.r.rplayer.songsheet.SongSheet;
import com.r.rplayer.util.AudioUtils;
import com.r.rplayer.util.ToastUtil;

import java.util.ArrayList;

public class SongSheetDialog extends BaseDialog implements View.OnClickListener {

    private RecyclerView recyclerView;
    private SongListSelectAdapter adapter;
    /**
     * The adapter is built over this exact list in the constructor, so refreshSheets clears and
     * refills it in place instead of assigning a new list.
     */
    private ArrayList<SongSheet> sheets;
    /**
     * Built on the first tap of the create button and kept afterwards, so its yes-button listener
     * is attached only once.
     */
    private CreateNewDialog newSheetDialog;

    /**
     * While null, picking a sheet in the list has no effect.
     */
    private SheetSelectListener listener = null;

    public void setListener(SheetSelectListener listener) {
        this.listener = listener;
    }

    public SongSheetDialog(Context context) {
        this(context, R.style.dialog2);
    }

    private void refreshSheets() {
        sheets.clear();

        // Reads sheets from AudioUtils until DataModel.loaded is set, otherwise uses
        // DataModel.songSheets. The constructor follows the same rule.
        if (!DataModel.loaded)
            sheets.addAll(AudioUtils.getSongSheets(getContext()));
        else
            sheets.addAll(DataModel.songSheets);

        // Called after the refill so the RecyclerView redraws from the updated list.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void applyGravity(Window window) {
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    @Override
    protected void applyWindowAnimations(Window window) {
        window.setWindowAnimations(R.style.dialogWindowAnim2);
    }

    @Override
    protected void applyLayoutParams(WindowManager.LayoutParams attributes) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // The shorter screen side is used so the width is the same in either orientation; on a
        // 1080x2340 screen this gives 1080 in both.
        attributes.width = Math.min(metrics.widthPixels, metrics.heightPixels);
        // Sixty percent of the current height, e.g. 2340 * 0.6 = 1404 pixels in portrait.
        attributes.height = (int) (metrics.heightPixels * 0.6f);
    }

    public interface SheetSelectListener {
        /**
         * Returning true makes the dialog reload its sheet list; false leaves the list as it is.
         */
        boolean confirm(String name);
    }

    public SongSheetDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_song_sheet_select);

        // The list has to exist before the fill below and before the adapter is created over it.
        this.sheets = new ArrayList<>();

        if (!DataModel.loaded)
            sheets.addAll(AudioUtils.getSongSheets(context));
        else
            sheets.addAll(DataModel.songSheets);

        adapter = new SongListSelectAdapter(context, sheets);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        adapter.setListener(new SongListSelectAdapter.OnSheetSelectedListener() {
            @Override
            public void onSheetSelected(String name) {
                // The listener decides whether the choice took effect; the list is reloaded only
                // on a true result.
                if (listener != null && listener.confirm(name)) {
                    refreshSheets();
                }
            }
        });

        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.iv_create).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_create) {

            if (newSheetDialog == null) {
                newSheetDialog = new CreateNewDialog(getContext());

                newSheetDialog.yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = newSheetDialog.editName.getText().toString();

                        // Only an exactly empty string is rejected here, so a name made only of
                        // spaces goes on to createSongSheet.
                        if (name.equals("")) {
                            ToastUtil.showToast(getContext(), getContext().getResources().getString(R.string.toast_empty_list_name_input));
                        } else {
                            // A false result is reported to the user as an already existing list,
                            // and the input dialog stays open.
                            if (!AudioUtils.createSongSheet(getContext(), name)) {
                                ToastUtil.showToast(getContext(), getContext().getResources().getString(R.string.toast_list_existed));
                            } else {
                                newSheetDialog.dismiss();
                                // DataModel is reloaded before refreshSheets, so that when
                                // DataModel.loaded is set the list picks up the new sheet. The
                                // flag tells the main screen to reload its playlist as well.
                                DataModel.loadSongSheets(getContext());
                                ActivityMain.needRefreshPlaylist = true;
                                refreshSheets();
                            }
                        }
                    }
                });
            }

            newSheetDialog.show();
        }
        else if (v.getId() == R.id.close) {
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
    }

}
