/*
 * Bottom-anchored sheet that lists folders through a FolderAdapter and, when the confirm button is
 * pressed, passes the adapter's current path to a registered listener. Layout and click handlers
 * are set up in the constructor. The base class's onCreate later applies the size, gravity and
 * animation chosen by the overridden hooks.
 */
package com.r.rplayer.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.r.rplayer.R;
import com.r.rplayer.adapter.FolderAdapter;

public class ChooseFolderDialog extends BaseDialog {

    private OnFolderChosenListener folderListener = null;
    private FolderAdapter adapter;

    public interface OnFolderChosenListener {
        void onFolderChosen(String folderPath);
    }

    public ChooseFolderDialog(Context context) {
        this(context, R.style.dialog2);
    }

    public ChooseFolderDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_choose_folder);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new FolderAdapter(context);
        recyclerView.setAdapter(adapter);


        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is read from the adapter only at click time, so it reflects whatever
                // the adapter holds at that moment.
                String folderPath = adapter.peekPath();
                Log.d("DialogChooseFolder", "onClick: folderPath" + folderPath);
                // Without a listener the click only logs, and the dialog stays open; with one, the
                // listener runs first and then cancel() closes the dialog.
                if(folderListener != null) {
                    folderListener.onFolderChosen(folderPath);
                    cancel();
                }
            }
        });

    }

    @Override
    protected void applyGravity(Window window) {
        window.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
    }

    @Override
    protected void applyWindowAnimations(Window window) {
        window.setWindowAnimations(R.style.dialogWindowAnim2);
    }

    @Override
    protected void applyLayoutParams(WindowManager.LayoutParams layoutParams) {
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

        // Width is the shorter screen side and height is 60% of the screen height: on a 1080x2340
        // pixel screen that is 1080 by 1404.
        layoutParams.width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        layoutParams.height = (int) (displayMetrics.heightPixels * 0.6f);
    }

    public void setFolderListener(OnFolderChosenListener listener) {
        // Replaces any earlier listener; passing null makes the confirm button do nothing but log.
        folderListener = listener;
    }

    @Override
    public void show() {
        super.show();
    }

}
