/*
 * Shadows AppWidgetManager and PendingIntent for widget tests. The manager tells each provider
 * when its first widget is created, sends an update addressed to a provider to every widget of
 * that provider, and applies a partial update to each widget's views. The broadcast PendingIntent
 * stores a copy of the Intent it is given, so later changes to the caller's Intent do not reach
 * it.
 */
package com.r.rplayer.host;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test-side stand-ins for two parts of the system that Robolectric leaves short: the widget
 * service, which tells each provider when its first widget is placed (Robolectric tells only the
 * first provider), applies an update named by provider to each of its widgets and merges a
 * partial update into the widget's views (Robolectric ignores it), and the
 * PendingIntent of a broadcast, which keeps a copy of the Intent it is given, as the system does
 * (Robolectric keeps the Intent itself, so a later putExtra on it changes the PendingIntent). Use
 * with {@code @Config(shadows = {HostWidgets.Manager.class, HostWidgets.Broadcasts.class})}.
 */
public final class HostWidgets {
    private HostWidgets() {
    }

    @Implements(AppWidgetManager.class)
    public static class Manager extends ShadowAppWidgetManager {
        @Override
        public int[] createWidgets(Class<? extends AppWidgetProvider> provider, int layout, int howMany) {
            // When this provider has no widgets yet, clearing the shadow's enabled flag lets the
            // base class send the enable broadcast for this provider as well.
            if (getAppWidgetIds(new ComponentName(RuntimeEnvironment.getApplication(), provider)).length == 0) {
                ReflectionHelpers.setStaticField(ShadowAppWidgetManager.class, "isWidgetsEnabled", false);
            }
            return super.createWidgets(provider, layout, howMany);
        }

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // The update reaches each id that the provider currently has, and none when it has no
            // widgets.
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
            for (int id : appWidgetIds) {
                // Reapplying the partial views onto the widget's existing view merges the changes
                // into it, leaving the other views as they were.
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
            }
        }
    }

    @Implements(PendingIntent.class)
    public static class Broadcasts extends ShadowPendingIntent {
        @Implementation
        protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
            // The copy is taken here, so a later putExtra on the caller's Intent does not change
            // the PendingIntent.
            return ShadowPendingIntent.getBroadcast(context, requestCode, new Intent(intent), flags);
        }
    }
}
