/*
 * Light variant of the music widget, with the same behaviour, its own layout and its own
 * enabled-flag key.
 */
package com.r.rplayer.widget;

import com.r.rplayer.R;

public class MusicAppWidgetLight extends MusicAppWidget {
    @Override
    protected String getAvailableKey() {
        return "music_appWidget_light_available";
    }
    @Override
    protected int getLayoutId() {
        return R.layout.music_app_widget_light;
    }
}
