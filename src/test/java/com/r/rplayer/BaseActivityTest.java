/*
 * Checks BaseActivity's theme choice by storing a theme name, setting the night qualifier,
 * creating a fresh activity and reading back the resource behind its themeColor attribute along
 * with its isDarkTheme and isLightTheme flags.
 */
package com.r.rplayer;

import static org.junit.Assert.assertEquals;

import android.util.TypedValue;

import com.r.rplayer.setting.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BaseActivity.applyTheme: the theme each stored name gives, and the light/dark flags the screens read. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private static String themeOf(String name, String night) {
        // A null name writes nothing, so it shows the default only while no earlier call in the
        // same test has stored one; that is why the null case runs first.
        if (name != null) {
            AppPrefs.setThemeName(RuntimeEnvironment.getApplication(), name);
        }
        RuntimeEnvironment.setQualifiers(night);
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
        TypedValue color = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.themeColor, color, true);
        return activity.getResources().getResourceEntryName(color.resourceId)
                + (activity.isDarkTheme ? " dark" : "") + (activity.isLightTheme ? " light" : "");
    }

    @Test
    public void eachThemeNameGivesItsTheme() {
        assertEquals("theme_indigo", themeOf(null, "+notnight"));     // the default, "0"
        // Only "system" follows the night qualifier and sets a flag; named themes ignore it and
        // leave both flags off, and an unknown name ends at theme_white.
        assertEquals("theme_dark dark", themeOf("system", "+night"));
        assertEquals("theme_white light", themeOf("system", "+notnight"));
        assertEquals("theme_pink", themeOf("3", "+notnight"));
        assertEquals("theme_gray", themeOf("10", "+night"));
        assertEquals("theme_dark", themeOf("dark", "+notnight"));
        assertEquals("theme_white", themeOf("white", "+night"));
        assertEquals("theme_white", themeOf("no-such-theme", "+notnight"));
    }
}
