/*
 * Walks the settings screen as the main screen's side bar opens it, changes each kind of row and
 * checks both the AppPrefs readers and the screens that follow them. It also covers the about and
 * donate screens, a list row built only from attributes, and that every row's default matches its
 * reader. row() finds a preference row by key anywhere in the view tree. laidOutRow() forces a
 * layout so RecyclerView holders exist. pick() chooses a dialog entry for a list row, and open()
 * enters a folder in the folder dialog. The @Config shadows put host versions in place of the
 * visualizer and audio effect classes.
 */
package com.r.rplayer.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.os.Environment;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.r.rplayer.ActivityMain;
import com.r.rplayer.MusicService;
import com.r.rplayer.R;
import com.r.rplayer.StartMain;
import com.r.rplayer.adapter.TabPagerAdapter;
import com.r.rplayer.dialog.DonateDialog;
import com.r.rplayer.dialog.EqualizerDialog;
import com.r.rplayer.effect.LiveEffectGLSurfaceView;
import com.r.rplayer.host.HostEffects;
import com.r.rplayer.host.HostMedia;
import com.r.rplayer.host.HostVisualizer;
import com.r.rplayer.playinterface.ActivityPlay;
import com.r.rplayer.song.Song;
import com.r.rplayer.util.AudioUtils;
import com.r.rplayer.util.CacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;

/** The settings screen as the side bar opens it, its rows, and the parts of the program that read them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostVisualizer.class, HostEffects.Bands.class, HostEffects.Reverb.class, HostEffects.Bass.class,
        HostEffects.Virtual.class})
public class ActivitySettingTest {

    // Searches depth-first in child order and returns the first row whose key matches, or null.
    // Callers dereference the result without a check, so a missing key fails with a
    // NullPointerException.
    private static PrefItemView row(View view, String key) {
        if (view instanceof PrefItemView && key.equals(((PrefItemView) view).getKey())) {
            return (PrefItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PrefItemView found = row(((ViewGroup) view).getChildAt(i), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View laidOutRow(RecyclerView list, int position) {
        // A measure spec of 0 is UNSPECIFIED in both directions. The fixed 320 by 2000 layout
        // binds enough rows for the wanted position, and a position that does not fit leaves a
        // null holder.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row of a preference and, in the list dialog it opens, the entry at position. */
    private static void pick(ActivityController<ActivitySetting> setting, String key, int position) {
        // The activity is fetched again on every call, because recreate() and theme changes
        // replace the instance.
        row(setting.get().getWindow().getDecorView(), key).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        laidOutRow(dialog.findViewById(R.id.recyclerView), position).performClick();
        // The dialog is dismissed and the looper drained, so posted preference changes have run
        // before the next step.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the sub folder of that name in the folder dialog's list. */
    private static void open(RecyclerView list, String name) {
        // Starts at position 1, so position 0 is never taken as a match.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            View item = laidOutRow(list, i);
            if (name.equals(((TextView) item.findViewById(R.id.tv_title)).getText().toString())) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no folder " + name);
    }

    @Test
    public void rowsChangeTheirPreferencesAndTheProgramFollows() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Music/keep").mkdirs();
        new File(root, "Other").mkdirs();
        // Two songs go in Music/keep and one in Other. The 10 given for s.wav, against 40 for the
        // others, makes it the song the under-30 s filter later drops.
        HostMedia.song(new File(root, "Music/keep/a.wav"), 40, 1000, "Alpha", "Amy", "One", "1999");
        HostMedia.song(new File(root, "Music/keep/s.wav"), 10, 2000, "Short", "Amy", "One", "1999");
        HostMedia.song(new File(root, "Other/c.wav"), 40, 3000, "Charlie", "Amy", "One", "1999");
        ActivityController<ActivityMain> mainController = StartMain.start(root);
        ActivityMain main = mainController.get();
        // Playing something leaves a notification that the notification-style change can rebuild.
        MusicService.getInstance().getPlaybackController().playAt(0);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The false opens the drawer without animation, so the ll_setting row can be tapped at
        // once.
        drawer.openDrawer(Gravity.START, false);
        main.findViewById(R.id.ll_setting).performClick();
        // Main is paused as the settings screen takes over and is only resumed after settings is
        // destroyed.
        mainController.pause();
        ActivityController<ActivitySetting> setting =
                Robolectric.buildActivity(ActivitySetting.class, shadowOf(main).getNextStartedActivity()).setup();

        // Each position is traced to a result later on: grid entry 2 gives 4 columns, history
        // entry 1 gives 75, colour entry 1 gives "1", and theme entry 2 gives the green theme.
        pick(setting, "pref_grid_number2", 2);
        pick(setting, "pref_notification_style2", 2);
        pick(setting, "pref_play_history_number", 1);
        pick(setting, "pref_color_selection_mode2", 1);
        pick(setting, "play_interface_background_style", 2);
        pick(setting, "pref_play_interface_album_style", 1);
        // One tap flips each switch from its fresh-install value. The later assertions show the
        // close switches start off and end up on.
        for (String key : new String[]{"pref_filter", "pref_screen_on", "close_after_end", "pref_if_close_time_over"}) {
            row(setting.get().getWindow().getDecorView(), key).performClick();
        }
        assertEquals(75, AppPrefs.getPlayHistoryCount(main));
        assertEquals("1", AppPrefs.getColorMode(main));
        assertTrue(AppPrefs.isCloseAfterEnd(main) && AppPrefs.isCloseTimeOver(main));
        // The notification is rebuilt in the chosen style.
        assertEquals(R.layout.notification_big2, shadowOf(main.getSystemService(NotificationManager.class))
                .getNotification(1000).bigContentView.getLayoutId());

        // The waveform needs the microphone: refused without it, kept with it.
        PrefItemView wave = row(setting.get().getWindow().getDecorView(), "pref_show_visual_anim");
        // Without RECORD_AUDIO the tap does not keep the waveform on.
        wave.performClick();
        assertFalse(AppPrefs.isVisualAnimShown(main));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        wave.performClick();
        assertTrue(AppPrefs.isVisualAnimShown(main));

        // Folder filter: only the chosen folder's songs, and with the filter on, none under 30 s.
        setting.get().findViewById(R.id.folder).performClick();
        Dialog folders = ShadowDialog.getLatestDialog();
        RecyclerView list = folders.findViewById(R.id.recyclerView);
        // Position 1 is tapped first, and then Music and keep are opened inside it by name.
        laidOutRow(list, 1).performClick();
        open(list, "Music");
        open(list, "keep");
        folders.findViewById(R.id.yes).performClick();
        String keep = new File(root, "Music/keep").getAbsolutePath();
        // The row's right summary shows the chosen folder as an absolute path.
        assertEquals(keep, ((TextView) setting.get().findViewById(R.id.folder).findViewById(R.id.right_summary)).getText().toString());
        List<String> titles = new ArrayList<>();
        // Only Alpha remains: Charlie lies outside the chosen folder, and Short is dropped by the
        // length filter switched on above.
        for (Song song : AudioUtils.getSortedSongs(main)) {
            titles.add(song.getTitle());
        }
        assertEquals(Arrays.asList("Alpha"), titles);

        setting.get().findViewById(R.id.sound_effect).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof EqualizerDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // Clear cache: the size shown, then the files gone and the size shown again.
        File cached = new File(setting.get().getCacheDir(), "cover.jpg");
        // 2048 zero bytes are written, and the screen is recreated so the cache size shown is
        // worked out again.
        java.nio.file.Files.write(cached.toPath(), new byte[2048]);
        setting.recreate();
        TextView cacheSize = setting.get().findViewById(R.id.clear_cache).findViewById(R.id.right_summary);
        // Compared with CacheUtils' own formatting rather than a literal, so this line does not
        // depend on how the size is printed.
        assertEquals(CacheUtils.getCacheSize(setting.get().getCacheDir()), cacheSize.getText().toString());
        setting.get().findViewById(R.id.clear_cache).performClick();
        assertFalse(cached.exists());
        assertEquals("0B", ((TextView) setting.get().findViewById(R.id.clear_cache).findViewById(R.id.right_summary)).getText().toString());

        // Theme: saved as the default theme too, and the screen is made again in it.
        ActivitySetting before = setting.get();
        // Picking a theme recreates the screen, which is why the instance is expected to differ.
        pick(setting, "pref_theme2", 2);
        assertEquals("1", AppPrefs.getDefaultTheme(main));
        assertNotSame(before, setting.get());

        // Back in the main screen: the grids take the new column count, and closing the side bar
        // makes the screen again in the new theme.
        setting.pause().stop().destroy();
        // The new column count only shows once main resumes and the looper is drained.
        mainController.resume();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Page 1 of the pager holds the albums grid.
        RecyclerView albums = ((TabPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.recyclerView);
        assertEquals(4, ((GridLayoutManager) albums.getLayoutManager()).getSpanCount());
        drawer.closeDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        TypedValue color = new TypedValue();
        // Main is fetched again because closing the drawer remade it, and the theme's themeColor
        // must resolve to green.
        mainController.get().getTheme().resolveAttribute(R.attr.themeColor, color, true);
        assertEquals(R.color.theme_green, color.resourceId);

        // The play screen: water ripple over the blurred cover, square cover, waveform, screen kept on.
        mainController.get().findViewById(R.id.floatingActionButton).performClick();
        ActivityPlay play = Robolectric.buildActivity(ActivityPlay.class,
                shadowOf(mainController.get()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The content view's first child is the play screen's root, and the ripple surface is its
        // second child.
        ViewGroup playRoot = (ViewGroup) ((ViewGroup) play.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(playRoot.getChildAt(1) instanceof LiveEffectGLSurfaceView);
        // Album style 1 gives a plain square view instead of a CircleImageView.
        assertFalse(play.findViewById(R.id.iv_play_ui_album) instanceof CircleImageView);
        assertEquals(View.VISIBLE, play.findViewById(R.id.wave_form_view).getVisibility());
        assertTrue((play.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void aboutShowsTheVersionAndFiveTapsToggleOnlineSearchDonateOffersBothWays() throws Exception {
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        setting.findViewById(R.id.about).performClick();
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        // The about screen shows the app's version name, and the test expects "1.0".
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        // After four taps the option is still off. After six the option is on and the egg toast
        // has been shown.
        for (int i = 0; i < 4; i++) {
            about.findViewById(R.id.icon).performClick();
        }
        assertFalse(AppPrefs.isOnlineSearchShown(about));
        about.findViewById(R.id.icon).performClick();
        about.findViewById(R.id.icon).performClick();
        assertTrue(AppPrefs.isOnlineSearchShown(about));
        assertEquals(about.getString(R.string.toast_your_found_egg),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());

        ActivityDonate donate = Robolectric.buildActivity(ActivityDonate.class).setup().get();
        // The Alipay app is not installed in Robolectric, so the tap only shows the not-installed
        // toast.
        donate.findViewById(R.id.ll_ali_pay).performClick();
        assertEquals(donate.getString(R.string.toast_not_installed_alipay),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
        // The WeChat option opens a DonateDialog inside the app instead.
        donate.findViewById(R.id.ll_wei_xin_pay).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DonateDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** A list row declared without a title still offers its entries in its dialog. */
    @Test
    public void listRowsWithoutTitleOfferTheirEntries() {
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        // The attribute set carries only entries and entryValues, with no title.
        android.util.AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.entries, "@array/pref_theme_entries")
                .addAttribute(android.R.attr.entryValues, "@array/pref_theme_values").build();
        int count = setting.getResources().getTextArray(R.array.pref_theme_entries).length;
        new PrefListItemView(setting, attrs).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // A null adapter counts as 0, so a missing list fails as a count mismatch and not as a
        // NullPointerException.
        assertEquals(count, list.getAdapter() == null ? 0 : list.getAdapter().getItemCount());
    }

    /** On a fresh install each row shows the value its reader uses, and list defaults are entries of their lists. */
    @Test
    public void rowDefaultsAgreeWithTheirReaders() {
        ActivitySetting setting = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        // Each pair is a row key and its reader's value on a fresh install, and the two must
        // agree.
        Object[][] readers = {
                {"pref_theme2", AppPrefs.getThemeName(setting)},
                {"pref_color_selection_mode2", AppPrefs.getColorMode(setting)},
                {"pref_notification_style2", AppPrefs.getNotificationStyle(setting)},
                {"play_interface_background_style", AppPrefs.getPlayInterfaceBackgroundStyle(setting)},
                {"pref_play_interface_album_style", AppPrefs.getPlayInterfaceAlbumStyle(setting)},
                {"pref_grid_number2", AppPrefs.getGridNumber(setting)},
                {"pref_play_history_number", AppPrefs.getPlayHistoryNumber(setting)},
                {"pref_show_visual_anim", AppPrefs.isVisualAnimShown(setting)},
                {"pref_screen_on", AppPrefs.isScreenOn(setting)},
                {"pref_filter", AppPrefs.isFilterEnabled(setting)},
                {"close_after_end", AppPrefs.isCloseAfterEnd(setting)},
                {"pref_if_close_time_over", AppPrefs.isCloseTimeOver(setting)},
        };
        for (Object[] reader : readers) {
            PrefItemView item = row(setting.getWindow().getDecorView(), (String) reader[0]);
            // The key is used as the assertion message, so a failure names the row.
            assertEquals((String) reader[0], reader[1], item.getValue());
            if (item instanceof PrefBaseListItemView) {
                // For list rows, the default must also be one of the row's entryValues.
                assertTrue(reader[0] + " default listed",
                        Arrays.asList(((PrefBaseListItemView) item).entryValues).contains(item.getValue()));
            }
        }
        // What the readers make of the defaults.
        assertEquals(2, AppPrefs.getGridColumnCount(setting));
        assertEquals(50, AppPrefs.getPlayHistoryCount(setting));
        assertTrue(AppPrefs.isCircularStyle(setting));
        assertEquals("0", AppPrefs.getDefaultTheme(setting));
    }
}
