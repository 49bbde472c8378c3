/*
 * Hosts the lyrics screen: onCreateView inflates fragment_lrc once and caches it in rootView, then
 * looks up lrc_view into the public lrcView field for callers to drive. A listener registered
 * through setListener learns when the fragment is ready.
 */
package com.r.rplayer.playinterface;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.example.lrcview.LrcView;
import com.r.rplayer.BaseApplication;
import com.r.rplayer.R;

public class LrcFragment extends Fragment {
    public LrcView lrcView;
    View rootView = null;
    private PlayInterfaceListener listener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onReady fires only if a listener was set before onActivityCreated ran, which is after
        // onCreateView. Setting one later gets no callback.
        if (listener != null) {
            listener.onReady();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A later onCreateView returns the tree inflated the first time. Because it is inflated
        // without a parent, layout params on its root element are ignored.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_lrc, null);
        }
        // Looked up on each call, so lrcView is set even when the cached tree is reused.
        lrcView = rootView.findViewById(R.id.lrc_view);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseApplication.getRefWatcher(getContext()).watch(this);
    }

    public void setListener(PlayInterfaceListener listener) {
        this.listener = listener;
    }
}
