/*
 * Shows the about page: a title bar whose back button closes the screen, and a text filled with
 * the installed version name. onCreate must bind the views before initTitle and setAppVersion
 * touch them.
 */
package com.caltenex.band.my.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltenex.band.my.R;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.widgets.TitleBar;

/**
 * About: the app's icon, name and installed version.
 */
public class AboutUsActivity extends CrpBaseActivity {

    @BindView(R.id.tb_about_us_title)
    TitleBar tbAboutUsTitle;
    @BindView(R.id.tv_app_version)
    TextView tvAppVersion;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ButterKnife.bind(this);

        initTitle();
        setAppVersion();
    }

    private void initTitle() {
        tbAboutUsTitle.setTitleContent(getString(R.string.about_us_label));
        tbAboutUsTitle.setLeftAreaContext(R.drawable.btn_back_selector, "");
        tbAboutUsTitle.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(int viewId) {
                finish();
            }
        });
    }

    private void setAppVersion() {
        try {
            // Looks up this app's own package with no flags; the about_us_version string must hold
            // one %s, which receives the version name.
            String versionName = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
            tvAppVersion.setText(String.format(getString(R.string.about_us_version), versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
