/*
 * Tests how the app's setup reaches two libraries: a Glide bitmap request built from a started
 * activity is compared with a RequestOptions holding PREFER_ARGB_8888, and helpers of q are
 * exercised on a real view tree inside ActivityAbout.
 */
package com.r.rplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.graphics.PorterDuff;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.internal.q;
import com.r.rplayer.setting.ActivityAbout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The served libraries as the program joins them: Glide with MyGlideModule, material's q helpers. */
@RunWith(RobolectricTestRunner.class)
public class LibrariesTest {

    @Test
    public void glideRequestsCarryMyGlideModulesDefaultDecodeFormat() {
        // Glide finds MyGlideModule through the generated GeneratedAppGlideModuleImpl; a request made
        // as LyricsAlbumUtils makes it carries the module's default options.
        ActivityAbout activity = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        // No load starts, because the builder is never passed to into or submit, so only its
        // options are compared.
        assertEquals(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888).getOptions(),
                Glide.with(activity).asBitmap().load("http://127.0.0.1:9/a.jpg").getOptions());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void materialViewHelpersAnswerForARealView() {
        ActivityAbout activity = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        // The xhdpi qualifier gives a density of 2, so 10 is expected to become 20.
        assertEquals(20f, q.dpToPx(activity, 10), 0f);

        FrameLayout outer = new FrameLayout(activity);
        FrameLayout inner = new FrameLayout(activity);
        View view = new View(activity);
        outer.addView(inner);
        inner.addView(view);
        activity.setContentView(outer);
        outer.setElevation(2);
        inner.setElevation(3);
        view.setElevation(50);
        // The expected 5 is the sum of the two ancestors' elevations, 2 and 3; the view's own 50
        // is left out.
        assertEquals(5f, q.getParentAbsoluteElevation(view), 0f);

        assertFalse(q.isLayoutRtl(view));
        // The program's manifest declares no RTL support; a host app that does lays out RTL.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_SUPPORTS_RTL;
        outer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // Idling lets the requested layout pass resolve the direction the view inherits from
        // outer.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(q.isLayoutRtl(view));

        assertEquals(PorterDuff.Mode.SRC_IN, q.parseTintMode(5, PorterDuff.Mode.CLEAR));
        assertEquals(PorterDuff.Mode.MULTIPLY, q.parseTintMode(14, PorterDuff.Mode.CLEAR));
        // -1 matches no mode, so the given default is expected back.
        assertEquals(PorterDuff.Mode.CLEAR, q.parseTintMode(-1, PorterDuff.Mode.CLEAR));
    }
}
