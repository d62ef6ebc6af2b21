/*
 * Static help screen that inflates its layout and wires the title bar, whose back button finishes
 * the activity.
 */
package com.caltenex.band.my.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltenex.band.my.R;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.widgets.TitleBar;

/**
 * Help for a scan that finds no band: what to check before scanning again.
 */
public class LookHelpActivity extends CrpBaseActivity {

    @BindView(R.id.tb_look_help_title)
    TitleBar tbLookHelpTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_help);
        // Binding must follow setContentView, since ButterKnife looks up the title bar in the
        // inflated layout; done earlier, the lookup would fail.
        ButterKnife.bind(this);

        tbLookHelpTitle.setTitleContent(getString(R.string.scan_help));
        tbLookHelpTitle.setLeftAreaContext(R.drawable.btn_back_selector, "");
        tbLookHelpTitle.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(int viewId) {
                finish();
            }
        });
    }
}
