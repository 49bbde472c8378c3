/*
 * Bottom-anchored confirmation dialog preset with the delete prompt. Only close is wired, so
 * callers may replace messageText, and they must attach their own handler to the public yesButton,
 * including any dismissal.
 */
package com.r.rplayer.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.r.rplayer.R;

public class MessageDialog extends BaseDialog {

    public TextView messageText;
    public View yesButton;

    public MessageDialog(Context context) {
        this(context, R.style.dialog2);
    }

    public MessageDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_message);

        messageText = findViewById(R.id.text_tip);
        // Default prompt, set before any caller can change it through the public messageText
        // field.
        messageText.setText(R.string.are_you_sure_delete);

        yesButton = findViewById(R.id.yes);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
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

        // Width is the shorter screen side, for example 1080 on a 1080x2340 screen, so the sheet
        // spans the screen in portrait and keeps that width in landscape.
        layoutParams.width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    @Override
    public void show() {
        super.show();
    }

}
