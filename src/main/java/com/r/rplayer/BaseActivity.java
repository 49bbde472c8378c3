/*
 * Base for screens that pick their theme from the saved theme name and register with
 * BaseApplication from creation until destruction. applyTheme runs inside onCreate after
 * super.onCreate, so a subclass that inflates its layout after calling super.onCreate gets the
 * chosen theme. restartActivity relaunches the same intent without animation, so the theme is read
 * again.
 */
package com.r.rplayer;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.r.rplayer.setting.AppPrefs;

public class BaseActivity extends AppCompatActivity {
    protected boolean isDarkTheme;
    protected boolean isLightTheme;

    /**
     * isDarkTheme and isLightTheme are set only for "system"; choosing "dark" or "white" by name
     * leaves both false.
     */
    protected void applyTheme() {
        isDarkTheme = false;
        isLightTheme = false;
        switch (AppPrefs.getThemeName(this)) {
            case "system":
                // Keeps only the night bits of uiMode; undefined, "no" and any other value fall to
                // the white theme.
                int nightModeFlags = getResources().getConfiguration().uiMode
                        & Configuration.UI_MODE_NIGHT_MASK;
                switch (nightModeFlags) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        setTheme(R.style.AppThemeDark);
                        isDarkTheme = true;
                        break;
                    default:
                    case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    case Configuration.UI_MODE_NIGHT_NO:
                        isLightTheme = true;
                        setTheme(R.style.AppThemeWhite);
                        break;
                }
                break;
            case "0":
                setTheme(R.style.AppThemeDefault);
                break;
            case "1":
                setTheme(R.style.AppThemeGreen);
                break;
            case "2":
                setTheme(R.style.AppThemeRed);
                break;
            case "3":
                setTheme(R.style.AppThemePink);
                break;
            case "4":
                setTheme(R.style.AppThemeBlue);
                break;
            case "5":
                setTheme(R.style.AppThemeCyan);
                break;
            case "6":
                setTheme(R.style.AppThemeOrange);
                break;
            case "7":
                setTheme(R.style.AppThemePurple);
                break;
            case "8":
                setTheme(R.style.AppThemeBlue2);
                break;
            case "9":
                setTheme(R.style.AppThemeBrown);
                break;
            case "10":
                setTheme(R.style.AppThemeGray);
                break;
            case "dark":
                setTheme(R.style.AppThemeDark);
                break;
            // Any unrecognised name also gets the white theme.
            default:
            case "white":
                setTheme(R.style.AppThemeWhite);
                break;
        }
    }

    /**
     * Finishes this instance and starts a new one from the same intent; the zero transitions
     * around finish and the NO_ANIMATION flag keep the swap from animating, and the new instance
     * applies the current theme in its onCreate.
     */
    public void restartActivity() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        Log.d("BaseActivity", "reload:done");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
        // Paired with removeActivity in onDestroy, so exitApp can finish this screen while it is
        // alive.
        BaseApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().removeActivity(this);
    }
}
