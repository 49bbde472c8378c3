/*
 * Turns raw touch events into press, drag, tap and drag-end callbacks on a TouchCallback,
 * remembering where and when the touch went down so that later events can be measured against it.
 */
package com.r.rplayer.lyric;

import android.view.MotionEvent;
import android.view.View;

public class TouchHandler implements View.OnTouchListener {
    private TouchCallback callback;
    private float downX, downY;
    private long downTime;

    public void setCallback(TouchCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw screen coordinates are used, so positions stay steady even while the touched window
        // is moved under the finger.
        float x = event.getRawX(), y = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downX = x;
                downY = y;

                if (callback != null) {
                    callback.onPress(x, y);
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                long upTime = System.currentTimeMillis();

                float offsetX = x - downX;
                float offsetY = y - downY;

                // A tap is a release within 200 ms of the down event and under 20 px of movement
                // on each axis. A release after 150 ms and 5 px counts as a tap; one after 250 ms
                // does not.
                if (upTime - downTime < 200 && Math.abs(offsetX) < 20 && Math.abs(offsetY) < 20) {
                    //tap
                    if (callback != null)
                        callback.onTap(x, y);
                }

                // onDragEnd runs after every up or cancel, taps included.
                if (callback != null)
                    callback.onDragEnd(x, y);

                break;
            case MotionEvent.ACTION_MOVE:

                if (callback != null)
                    callback.onDrag(downX, downY, x, y);

                break;
        }

        // Returning true consumes the down event, so the view keeps getting the move and up events
        // of the same gesture.
        return true;
    }

    public interface TouchCallback {
        void onTap(float x, float y);
        void onDrag(float downX, float downY, float x, float y);
        void onDragEnd(float x, float y);
        void onPress(float x, float y);
    }
}
