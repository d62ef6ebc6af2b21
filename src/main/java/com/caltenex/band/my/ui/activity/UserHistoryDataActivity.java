/*
 * Hosts one history fragment chosen by the user_data_type extra: 0 to 5 give sport, sleep,
 * real-time rate, blood pressure, dynamic rate and blood oxygen. The title bar's left button goes
 * back. Only sport gets a share button, which posts a ShareEvent, and setTitle lets callers change
 * the title text.
 */
package com.caltenex.band.my.ui.activity;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltenex.band.my.R;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.event.ShareEvent;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.base.CrpBaseFragment;
import com.caltenex.band.my.ui.fragment.BloodOxygenHistoryFragment;
import com.caltenex.band.my.ui.fragment.BloodPressureHistoryDataFragment;
import com.caltenex.band.my.ui.fragment.DynamicRateHistoryDataFragment;
import com.caltenex.band.my.ui.fragment.RealRateHistoryDataFragment;
import com.caltenex.band.my.ui.fragment.SleepHistoryDataFragment;
import com.caltenex.band.my.ui.fragment.SportHistoryDataFragment;
import com.caltenex.band.my.ui.widgets.TitleBar;
import com.caltenex.band.my.utils.LogUtils;

public class UserHistoryDataActivity extends CrpBaseActivity {

    public static final int TOTAL_DAYS = 30;
    public static final String DATA_FLAG = "user_data_type";
    @BindView(R.id.tb_userdata_title)
    TitleBar tbUserdataTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_data);
        ButterKnife.bind(this);
        // -1 when the extra is missing, which the switch treats like any unknown type.
        int type = getIntent().getIntExtra(DATA_FLAG, -1);
        initTitle();
        initView(type);
    }

    private void initTitle() {

        tbUserdataTitle.setLeftAreaContext(R.drawable.btn_back_selector, "");
        tbUserdataTitle.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(int id) {
                onBackPressedSupport();
            }
        });

    }

    private void initView(int type) {
        CrpBaseFragment fragment;
        switch (type) {
            case 0:
                fragment = SportHistoryDataFragment.newInstance();
                // Only the sport history adds the share button; the other types keep a plain title
                // bar.
                initShare();
                break;
            case 1:
                fragment = SleepHistoryDataFragment.newInstance();
                break;
            case 2:
                fragment = RealRateHistoryDataFragment.newInstance();
                break;
            case 3:
                fragment = BloodPressureHistoryDataFragment.newInstance();
                break;

            case 4:
                fragment = DynamicRateHistoryDataFragment.newInstance();
                break;

            case 5:
                fragment = BloodOxygenHistoryFragment.newInstance();
                break;

            // Unknown types log and close; the return also skips loadRootFragment, which would
            // otherwise have no fragment.
            default:
                LogUtils.d("not match history data");
                finish();
                return;
        }

        // The chosen fragment becomes the root of the date_content container.
        loadRootFragment(R.id.date_content, fragment);
    }

    /**
     * The sport history shares its selected day: the title bar's share button asks it to.
     */
    private void initShare() {
        tbUserdataTitle.setRigthText(getString(R.string.share));
        tbUserdataTitle.setOnRightClickListener(new TitleBar.OnRightClickListener() {
            @Override
            public void onRightClick(int viewId) {
                // An empty ShareEvent; what gets shared is up to its subscribers.
                BleCmdPoster.postEvent(new ShareEvent());
            }
        });
    }

    /**
     * Replaces the title bar text; nothing in this class calls it.
     */
    public void setTitle(String title) {
        tbUserdataTitle.setTitleContent(title);
    }


}
