/*
 * Shows a bottom-anchored dialog with a title, a vertically scrolling RecyclerView, a close button
 * and three line buttons. The caller supplies the list through setAdapter and receives button
 * presses through a MessageButtonsDialog.OnButtonClickListener: 0 for close and 1 to 3 for the
 * line buttons. Window placement, animation and width come from overridden BaseDialog hooks.
 */
package com.r.rplayer.setting;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.r.rplayer.R;
import com.r.rplayer.dialog.BaseDialog;
import com.r.rplayer.dialog.MessageButtonsDialog;

public class ListDialog extends BaseDialog implements View.OnClickListener {
    private RecyclerView recyclerView;

    private TextView titleView;
    private View closeButton, lineButton1, lineButton2, lineButton3;
    private MessageButtonsDialog.OnButtonClickListener listener;

    /**
     * Inflates dialog_list and routes all four buttons to this dialog's onClick. The ids looked up
     * here must exist in that layout, or the setOnClickListener calls throw.
     */
    public ListDialog(Context context) {
        super(context, R.style.dialog2);
        setContentView(R.layout.dialog_list);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        titleView = findViewById(R.id.title);

        closeButton = findViewById(R.id.close);

        lineButton1 = findViewById(R.id.line_button1);
        lineButton2 = findViewById(R.id.line_button2);
        lineButton3 = findViewById(R.id.line_button3);

        TextView buttonText1 = findViewById(R.id.button_text1);
        TextView buttonText2 = findViewById(R.id.button_text2);
        TextView buttonText3 = findViewById(R.id.button_text3);

        closeButton.setOnClickListener(this);
        lineButton1.setOnClickListener(this);
        lineButton2.setOnClickListener(this);
        lineButton3.setOnClickListener(this);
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
    protected void applyLayoutParams(WindowManager.LayoutParams params) {
        // The width is the shorter screen side, so the dialog fills the width in portrait but not
        // in landscape. For example, a 1080 by 2340 screen gives 1080 in either orientation.
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        params.width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * The list stays empty until an adapter is set.
     */
    public void setAdapter(RecyclerView.Adapter adapter){
        recyclerView.setAdapter(adapter);
    }


    /**
     * Once a listener is set, it takes over the close button: closing no longer cancels the dialog
     * here, so the listener must dismiss it.
     */
    public void setListener(MessageButtonsDialog.OnButtonClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        // The three line buttons only report to a listener and do nothing without one.
        switch (v.getId()){
            case R.id.close:
                if (listener != null){
                    listener.onButtonClick(0);
                }else {
                    // This is the only place in onClick that closes the dialog itself.
                    cancel();
                }
                break;
            case R.id.line_button1:
                if (listener != null){
                    listener.onButtonClick(1);
                }
                break;
            case R.id.line_button2:
                if (listener != null){
                    listener.onButtonClick(2);
                }
                break;
            case R.id.line_button3:
                if (listener != null){
                    listener.onButtonClick(3);
                }
                break;
        }
    }

    @Override
    public void show() {
        super.show();

    }
}
