/*
 * Checks resources as the program reads them at run time: each theme gives a different theme
 * colour, each custom view's attributes arrive at the styleable indices it reads, and every layout
 * in the program's own res folders inflates. Each check builds a new ActivityAbout through
 * activity(), so it uses the theme preference and device qualifiers set just before. attrs() and
 * attr() turn "name=value" text into a real AttributeSet, so the checks use the same lookup as the
 * views.
 */
package com.r.rplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.r.rplayer.setting.ActivityAbout;
import com.r.rplayer.setting.AppPrefs;
import com.r.rplayer.setting.PrefListItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/** The resources as the program reads them: its themes, its views' attributes, its layouts. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * A new, fully set-up activity on every call, so a theme or qualifier changed just before
     * takes effect.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(ActivityAbout.class).setup().get();
    }

    private static int themeColor(String theme) {
        // The theme name is saved before the activity is built, because the theme is applied when
        // the activity is created.
        AppPrefs.setThemeName(RuntimeEnvironment.getApplication(), theme);
        Activity activity = activity();
        TypedValue value = new TypedValue();
        // Read as the tab fragments read it: through the colour resource the attribute refers to.
        activity.getTheme().resolveAttribute(R.attr.themeColor, value, true);
        // With resolveRefs true, value.resourceId holds the colour resource the attribute leads
        // to, which is then read as a colour.
        return activity.getResources().getColor(value.resourceId);
    }

    @Test
    public void everyThemeNameGivesItsOwnThemeColor() {
        // Keyed by colour: put returns the name already stored under that colour, so a non-null
        // result means two themes share one colour.
        Map<Integer, String> themes = new HashMap<>();
        for (String name : new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "dark", "white"}) {
            String before = themes.put(themeColor(name), name);
            assertEquals(name + " shares its colour with " + before, null, before);
        }
        // "system" follows the night mode: white by day, dark by night.
        assertEquals("white", themes.get(themeColor("system")));
        // Adds the night qualifier, so the next activity resolves "system" under night mode.
        RuntimeEnvironment.setQualifiers("+night");
        assertEquals("dark", themes.get(themeColor("system")));
    }

    /** An attribute set of "name=value" pairs; "android:" names are the platform's attributes. */
    private static AttributeSet attrs(Activity activity, String... pairs) {
        AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        for (String pair : pairs) {
            // The limit of 2 keeps any '=' inside a value as part of the value.
            String[] nv = pair.split("=", 2);
            builder.addAttribute(attr(activity, nv[0]), nv[1]);
        }
        return builder.build();
    }

    private static int attr(Activity activity, String name) {
        // substring(8) drops the 8 characters of "android:" and looks the name up among the
        // platform's attributes; other names are looked up in the program's own package.
        return name.startsWith("android:") ? activity.getResources().getIdentifier(name.substring(8), "attr", "android")
                : activity.getResources().getIdentifier(name, "attr", activity.getPackageName());
    }

    @Test
    public void customViewAttributesArriveAtTheIndicesTheViewsRead() {
        Activity activity = activity();
        // Per view: its R.styleable array, then the attribute each index is read as, with a value.
        Object[][] views = {
                {R.styleable.PlayerView, "barColor=#ff102030", "duration=700"},
                {R.styleable.PlayerAnimView, "barColor=#ff102030", "barRadius=2.5"},
                {R.styleable.WaveFormView, "barColor=#ff102030", "blockWidth=6.0dip"},
                {R.styleable.RoundImageView, "radius=9.0dip"},
                {R.styleable.CircleIndicator, "normalColor=#ff405060", "radius=3.0dip", "selectedColor=#ff708090",
                        "selectedRadius=5.0dip"},
                {R.styleable.PrefItemView, "android:icon=@drawable/ic_music_default", "android:layout=@layout/pref_item_view",
                        "android:title=Title", "android:key=a_key", "android:summary=Summary",
                        "android:widgetLayout=@layout/pref_switch_view", "android:defaultValue=b",
                        "prefIconTint=#ff0000ff", "prefTitleAppearance=@style/TextAppearance.AppCompat.Title",
                        "rightSummary=Right", "showDivider=true"},
                {R.styleable.PrefBaseListItemView, "android:entries=@array/sort_type",
                        "android:entryValues=@android:array/emailAddressTypes"},
        };
        for (Object[] view : views) {
            // Element 0 is the styleable array, and the rest are the pairs for its attributes.
            String[] pairs = new String[view.length - 1];
            System.arraycopy(view, 1, pairs, 0, pairs.length);
            TypedArray a = activity.obtainStyledAttributes(attrs(activity, pairs), (int[]) view[0]);
            // The number of pairs must equal the array's length and follow its order, so index i
            // is checked against the i-th pair.
            assertEquals(pairs.length, ((int[]) view[0]).length);
            for (int i = 0; i < pairs.length; i++) {
                String value = pairs[i].split("=", 2)[1];
                // References are compared by resource id. "@android:array/emailAddressTypes"
                // splits into package "android" and type "array", while
                // "@drawable/ic_music_default" has no package and uses the program's own.
                if (value.startsWith("@")) {
                    String[] ref = value.substring(1).split("/");
                    String[] pkgType = ref[0].split(":");
                    String pkg = pkgType.length == 2 ? pkgType[0] : activity.getPackageName();
                    assertEquals(pairs[i], activity.getResources().getIdentifier(ref[1], pkgType[pkgType.length - 1], pkg),
                            a.getResourceId(i, 0));
                } else {
                    // Plain values are compared as text from coerceToString, so each must be
                    // written as it renders, for example "#ff102030", "6.0dip" or "true".
                    assertEquals(pairs[i], value, a.peekValue(i).coerceToString().toString());
                }
            }
            a.recycle();
        }

        // The settings rows read theirs in their constructors.
        PrefListItemView row = new PrefListItemView(activity, attrs(activity, "android:title=Sort", "android:key=a_key",
                "android:summary=How songs sort", "android:defaultValue=Work", "android:entries=@array/sort_type",
                "android:entryValues=@android:array/emailAddressTypes", "showDivider=true"));
        assertEquals("Sort", row.getTitle());
        assertEquals("a_key", row.getKey());
        assertEquals("Work", row.getValue());
        assertEquals("How songs sort", ((TextView) row.findViewById(android.R.id.summary)).getText().toString());
        // The right-hand summary shows the entry at the position of the row's value in
        // entryValues; here the value "Work" gives the sort_type entry "Date added".
        assertEquals("Date added", ((TextView) row.findViewById(R.id.right_summary)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.divider).getVisibility());
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = activity();
        // Portrait first, then landscape; setQualifiers stays in force, so the order matters.
        for (String folder : new String[]{"layout", "layout-land"}) {
            if (folder.endsWith("land")) {
                RuntimeEnvironment.setQualifiers("+land");
                // A new activity is needed for the landscape resources to apply.
                activity = activity();
            }
            int count = 0;
            // R.layout also holds library layouts; only those with a file in this folder are
            // inflated and counted.
            for (Field field : R.layout.class.getFields()) {
                String name = field.getName();
                if (!new File("src/main/res/" + folder, name + ".xml").exists()) {
                    continue; // a library's layout
                }
                FrameLayout parent = new FrameLayout(activity);
                // RemoteViews are applied where the notification or the home screen shows them: in a
                // plain context, without the activity's AppCompat view factory.
                View view = name.startsWith("notification_") || name.startsWith("music_app_widget")
                        ? new RemoteViews(activity.getPackageName(), field.getInt(null)).apply(activity.getApplicationContext(), parent)
                        : activity.getLayoutInflater().inflate(field.getInt(null), parent, false);
                assertNotNull(name, view);
                count++;
            }
            // Every file in the folder must have been counted, so a file there with no R.layout
            // field makes the counts differ.
            assertEquals(folder, new File("src/main/res/" + folder).list().length, count);
        }
    }
}
