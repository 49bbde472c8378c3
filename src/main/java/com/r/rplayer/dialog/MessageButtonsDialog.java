/*
 * Bottom-anchored dialog with a title, a message, a close button and up to three optional buttons.
 * Callers set the texts, reveal the buttons they need through showButton1, showButton2 and
 * showButton3, and register one listener. Every click, close included, is routed through onClick
 * to that listener with an index. The dialog never dismisses itself on a click, and a tap outside
 * does not close it, so the listener decides when it goes away.
 */
package com.r.rplayer.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.r.rplayer.R;

public class MessageButtonsDialog extends BaseDialog implements View.OnClickListener {

    /**
     * which is 0 for the close button and 1, 2 or 3 for the numbered buttons.
     */
    public interface OnButtonClickListener {
        public void onButtonClick(int which);
    }

    private View closeButton;
    private View button1, button2, button3;
    private TextView titleText;
    private TextView button1Text, button2Text, button3Text;
    private TextView messageText;
    /**
     * May stay null, in which case clicks are ignored.
     */
    private OnButtonClickListener listener;

    public MessageButtonsDialog(Context context) {
        this(context, R.style.dialog2);
    }

    public MessageButtonsDialog(Context context, int themeResId) {
        super(context, themeResId);

        setContentView(R.layout.dialog_messages);

        titleText = findViewById(R.id.title);
        messageText = findViewById(R.id.message);

        closeButton = findViewById(R.id.close);
        button1 = findViewById(R.id.line_button1);
        button2 = findViewById(R.id.line_button2);
        button3 = findViewById(R.id.line_button3);

        button1Text = findViewById(R.id.button_text1);
        button2Text = findViewById(R.id.button_text2);
        button3Text = findViewById(R.id.button_text3);

        // The dialog itself receives all four clicks and tells them apart by view id in onClick.
        closeButton.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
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
        // Width is the shorter screen side; the height keeps its existing value.
        layoutParams.width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * A null or empty label leaves the button's visibility as the layout set it, so calling with
     * "" does not hide a button that is already shown.
     */
    public void showButton1(String message) {
        if(!TextUtils.isEmpty(message)) {
            button1.setVisibility(View.VISIBLE);
            button1Text.setText(message);
        }

    }
    public void showButton2(String message) {
        if(!TextUtils.isEmpty(message)) {
            button2.setVisibility(View.VISIBLE);
            button2Text.setText(message);
        }
    }
    public void showButton3(String message) {
        if(!TextUtils.isEmpty(message)) {
            button3.setVisibility(View.VISIBLE);
            button3Text.setText(message);
        }
    }

    public void setMessageText(String message) {
        messageText.setText(message);
    }

    public void setListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    @Override
    public void onClick(View v) {
        // Each of the four registered ids maps to a fixed index; clicks from views with any other
        // id get no callback.
        switch (v.getId()) {
            case R.id.close:
                if(listener != null) {
                    listener.onButtonClick(0);
                }
                break;
            case R.id.line_button1:
                if(listener != null) {
                    listener.onButtonClick(1);
                }
                break;
            case R.id.line_button2:
                if(listener != null) {
                    listener.onButtonClick(2);
                }
                break;
            case R.id.line_button3:
                if(listener != null) {
                    listener.onButtonClick(3);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate after super, so it takes effect when the dialog is first shown; from
        // then on, a tap outside the window leaves the dialog open.
        setCanceledOnTouchOutside(false);
    }
}
