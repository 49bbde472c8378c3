/*
 * Bottom-anchored dialog with a name field. Only the close button is wired here, so the caller
 * reads editName and attaches its own click handler to the public yesButton, including any
 * dismissal.
 */
package com.r.rplayer.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.r.rplayer.R;

public class CreateNewDialog extends BaseDialog {

    public EditText editName;
    public View yesButton;

    public CreateNewDialog(Context context) {
        this(context, R.style.dialog2);
    }

    public CreateNewDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_create_new);

        editName = findViewById(R.id.edit_name);
        View closeButton = findViewById(R.id.close);
        // No listener is set on yesButton in this class, so tapping it does nothing until a caller
        // sets one.
        yesButton = findViewById(R.id.yes);


        closeButton.setOnClickListener(new View.OnClickListener() {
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

        // Only the width is set, to the shorter screen side, so the height keeps whatever value
        // the window attributes already had.
        layoutParams.width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

}
