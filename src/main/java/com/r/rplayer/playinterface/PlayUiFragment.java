/*
 * Builds the album-art play screen. The layout chosen by AppPrefs.isCircularStyle is inflated once
 * and cached. onViewCreated sizes the album image, corrects it after the first layout in
 * landscape, fills the button fields and notifies the listener. When the album view is a
 * CircleImageView, an endless 30-second rotation spins it. setPlaying starts, resumes or pauses
 * that spin, and the stored isPlaying flag lets a view created later start spinning at once. The
 * animator lives only as long as the view.
 */
package com.r.rplayer.playinterface;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.r.rplayer.BaseApplication;
import com.r.rplayer.R;
import com.r.rplayer.setting.AppPrefs;

import de.hdodenhof.circleimageview.CircleImageView;

public class PlayUiFragment extends Fragment {
    View rootView = null;
    private PlayInterfaceListener listener;
    private boolean isPlaying = false;
    public ImageView albumView;
    public ImageView playModeButton;
    public ImageView loveButton;
    public View searchButton;
    public View playingListButton;
    private View rootContainer;
    private View buttonContainer;
    private ObjectAnimator rotateAnimator;

    /**
     * Sets only the width, as a fraction of refSize: 0.818 in landscape for either style, and in
     * portrait 0.78 for the circular image or 0.92 otherwise. For example, refSize 1080 in
     * portrait gives 842 px circular or 993 px square.
     */
    private void resizeAlbum(int refSize) {
        ViewGroup.LayoutParams lp = this.albumView.getLayoutParams();
        if (this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (this.albumView instanceof CircleImageView) {
                lp.width = (int) (refSize * 0.818f);
            } else {
                lp.width = (int) (refSize * 0.818f);
            }
        } else {
            if (this.albumView instanceof CircleImageView) {
                lp.width = (int) (refSize * 0.78f);
            } else {
                lp.width = (int) (refSize * 0.92f);
            }
        }
        // Changing the LayoutParams fields in place does not schedule a new measure by itself, so
        // a layout is requested.
        this.albumView.requestLayout();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.albumView = view.findViewById(R.id.iv_play_ui_album);
        DisplayMetrics displayMetrics = this.getContext().getResources().getDisplayMetrics();
        // First sizing happens before anything is measured, so it uses the display's shorter side.
        resizeAlbum(Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels));
        this.rootContainer = view.findViewById(R.id.root_container);
        this.buttonContainer = view.findViewById(R.id.button_container);

        // Once real sizes are known, landscape resizes against the root height minus the button
        // row. For example, a 1920x1000 root with 180 px of buttons gives refSize 820 and a width
        // of 670.
        this.rootContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int rootWidth = rootContainer.getMeasuredWidth();
                int rootHeight = rootContainer.getMeasuredHeight();//height of root view(通过宽高变化判断横竖屏)

                int buttonHeight = buttonContainer.getMeasuredHeight();
                if(rootHeight < rootWidth){//横屏
                    resizeAlbum(rootHeight-buttonHeight);
                }
                // Removed after one run so the resize, which itself requests a layout, does not
                // repeat on every later layout pass.
                rootContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Only the circular style spins. For other styles rotateAnimator stays null and setPlaying
        // changes only the flag.
        if (this.albumView instanceof CircleImageView) {
            rotateAnimator = ObjectAnimator.ofFloat(albumView, View.ROTATION, 0.0f, 360.0f);
            rotateAnimator.setDuration(30000);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        }
        // setPlaying may have run before this view existed, so the stored state decides whether to
        // spin now.
        if (isPlaying) {
            if (rotateAnimator != null) {
                rotateAnimator.start();
            }
        }

        this.playModeButton = view.findViewById(R.id.play_mode);
        this.loveButton = view.findViewById(R.id.love);
        this.searchButton = view.findViewById(R.id.search);
        this.playingListButton = view.findViewById(R.id.playing_list);

        // Called after every public view field is assigned, so the listener can use them. It fires
        // only if the listener was set before this point.
        if (listener != null) {
            listener.onReady();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The style preference is read only at first inflation; later changes do not affect this
        // fragment instance.
        if (null == this.rootView) {
            if (AppPrefs.isCircularStyle(this.getContext())) {
                this.rootView = inflater.inflate(R.layout.fragment_background, null);
            } else {
                this.rootView = inflater.inflate(R.layout.fragment_background2, null);
            }
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The spin repeats forever and holds the album view, so it ends with the view;
        // onViewCreated makes a new one for the next view.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseApplication.getRefWatcher(this.getContext()).watch(this);
    }

    public void setListener(PlayInterfaceListener listener) {
        this.listener = listener;
    }

    public void setPlaying(boolean playing) {
        // Repeated states are ignored. After a pause the animator still counts as started, so the
        // next true resumes from the paused angle instead of restarting at 0 degrees.
        if (isPlaying == playing) {
            return;
        }
        isPlaying = playing;
        if (isPlaying) {
            if (rotateAnimator != null) {
                if (rotateAnimator.isStarted()) {
                    rotateAnimator.resume();
                } else {
                    rotateAnimator.start();
                }
            }
        } else {
            if (rotateAnimator != null) {
                rotateAnimator.pause();
            }
        }
    }
}
