/*
 * Shows the about screen. onCreate inflates the layout and calls initViews, which shows the
 * installed version name, wires the back arrow and turns the contact string into an underlined,
 * clickable span that opens a chat URI. The status bar is then styled from the saved theme. Five
 * taps on the icon view, each less than 500 ms after the one before, invert the saved
 * online-search flag and show a toast. The eggFound flag then makes this screen instance ignore
 * any further taps.
 */
package com.r.rplayer.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.r.rplayer.BaseActivity;
import com.r.rplayer.R;
import com.r.rplayer.util.StatusBarUtil;
import com.r.rplayer.util.ToastUtil;

public class ActivityAbout extends BaseActivity implements View.OnClickListener {
    private TextView qqView;
    /**
     * Counts consecutive icon taps that each come less than 500 ms after the previous one; a
     * slower tap resets it to 1.
     */
    private int eggTapCount = 0;
    /**
     * Time of the previous icon tap in ms. It starts at 0, so the first tap always starts a new
     * count of 1.
     */
    private long lastTapTime = 0;
    /**
     * Set once the tap sequence completes, so the flag can flip only once per activity instance.
     */
    private boolean eggFound = false;

    public void initViews() {
        TextView appVersionView = findViewById(R.id.tvVersion);
        // Stays empty if the package lookup fails, so the version view shows blank text rather
        // than crashing.
        String appVer = "";
        try {
            appVer = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appVersionView.setText(appVer);

        ImageView backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        String qq = getResources().getString(R.string.about_qq);
        SpannableString qqText = new SpannableString(qq);
        // Both spans cover the whole string, so a tap anywhere on the text counts as a link click.
        qqText.setSpan(new UnderlineSpan(), 0, qq.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ClickableSpan qqSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                try {
                    String qqId = getResources().getString(R.string.about_qq_number);
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqId;
                    // ACTION_VIEW throws when no installed app handles this URI scheme; the catch
                    // turns that into a toast.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(ActivityAbout.this,
                            getResources().getString(R.string.toast_not_installed_qq));
                }
            }
        };
        qqText.setSpan(qqSpan, 0, qq.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        qqView = findViewById(R.id.tv_qq);
        qqView.setText(qqText);
        // LinkMovementMethod routes touches on the TextView to the ClickableSpan; without it the
        // span never receives clicks.
        qqView.setMovementMethod(LinkMovementMethod.getInstance());

        // Icon taps go to this activity's onClick, which runs the tap counter.
        findViewById(R.id.icon).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icon:
                if (eggFound) return;
                long previousTapTime = lastTapTime;
                lastTapTime = System.currentTimeMillis();
                System.currentTimeMillis();
                // Example: taps at 1000, 1300, 1700, 2100 and 2400 ms give counts 1 to 5 and
                // trigger on the fifth. A gap of 500 ms or more restarts the count at 1.
                if (lastTapTime - previousTapTime < 500) {
                    eggTapCount++;
                } else {
                    eggTapCount = 1;
                }

                if (eggTapCount >= 5) {
                    eggFound = true;
                    // Inverts the stored value rather than setting it, so completing the sequence
                    // again in a later visit switches it back.
                    AppPrefs.setOnlineSearchShown(this, !AppPrefs.isOnlineSearchShown(this));
                    ToastUtil.showToast(this, R.string.toast_your_found_egg
                    );
                }

                break;

            // Same chat launch and same fallback toast as the span handler in initViews.
            case R.id.tv_qq:
                try {
                    String qqId = getResources().getString(R.string.about_qq_number);
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqId;
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(ActivityAbout.this,
                            getResources().getString(R.string.toast_not_installed_qq));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
        // Runs after setContentView and initViews; it depends only on the saved theme name and the
        // isDarkTheme flag.
        applyStatusBarStyle();
    }

    private void applyStatusBarStyle() {
        String theme = AppPrefs.getThemeName(this);
        // Passes true when the saved theme name is "dark" or isDarkTheme is set, and false
        // otherwise.
        if (TextUtils.equals(theme, "dark") || isDarkTheme) {
            StatusBarUtil.setStatusBarStyle(this, true);
        } else {
            StatusBarUtil.setStatusBarStyle(this, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
