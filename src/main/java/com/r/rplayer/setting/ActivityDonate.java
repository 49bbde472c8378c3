/*
 * Shows a donation screen with two payment rows. The first row opens an external payment app
 * through AlipayUtils when that app is installed, and otherwise shows a toast. The second row
 * shows a DonateDialog. onCreate styles the status bar and sets the layout, then initViews must
 * run before setListeners, because the listeners are attached to the views that initViews looks
 * up.
 */
package com.r.rplayer.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.r.rplayer.BaseActivity;
import com.r.rplayer.R;
import com.r.rplayer.dialog.DonateDialog;
import com.r.rplayer.util.AlipayUtils;
import com.r.rplayer.util.StatusBarUtil;
import com.r.rplayer.util.ToastUtil;

public class ActivityDonate extends BaseActivity {
    LinearLayout aliPayView, weChatPayView;
    DonateDialog weChatDialog;

    /**
     * Starts this screen with an explicit intent from the given context.
     */
    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, ActivityDonate.class));
    }
    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView here; the result depends only on the saved theme name and
        // the isLightTheme flag.
        applyStatusBarStyle();
        setContentView(R.layout.activity_donate);
        initViews();
        setListeners();
    }

    private void applyStatusBarStyle() {
        String theme = AppPrefs.getThemeName(this);
        // Passes false for the "white" theme or when isLightTheme is set, and true for every other
        // theme.
        if (TextUtils.equals(theme, "white") || isLightTheme) {
            StatusBarUtil.setStatusBarStyle(this, false);
        } else {
            StatusBarUtil.setStatusBarStyle(this, true);
        }

    }

    public void setListeners() {
        aliPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Installation is checked first, so a missing app produces a toast instead of a
                // failed launch.
                if (AlipayUtils.isAlipayInstalled(ActivityDonate.this)) {
                    AlipayUtils.openAlipay(ActivityDonate.this, "ALIPAY_QR_CODE");
                } else {
                    ToastUtil.showToast(ActivityDonate.this,
                            getResources().getString(R.string.toast_not_installed_alipay));
                }
            }
        });
        weChatPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weChatDialog.show();
            }
        });
    }

    public void initViews() {
        aliPayView = findViewById(R.id.ll_ali_pay);
        weChatPayView = findViewById(R.id.ll_wei_xin_pay);
        // Built once here and reused by every later click on the second payment row.
        weChatDialog = new DonateDialog(this);
        ImageView backView = findViewById(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
