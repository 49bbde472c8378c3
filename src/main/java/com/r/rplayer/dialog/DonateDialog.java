/*
 * Builds the whole dialog in its constructor from the dialog2 style and the donate layout; the
 * close view cancels it, so callers only need to show it.
 */
package com.r.rplayer.dialog;

import android.content.Context;
import android.view.View;

import com.r.rplayer.R;

/**
 * Centered dialog showing the donation picture, which the layout holds, and a close button.
 */
public class DonateDialog extends BaseDialog {

    public DonateDialog(Context context) {
        super(context, R.style.dialog2);
        setContentView(R.layout.dialog_donate);

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }
}
