/*
 * Reads heart rate, systolic and diastolic values entered by the user, sends them to the band as
 * one payload, then opens BpCalibrationActivity and closes this screen. The command is posted
 * before the next screen starts, and nothing is sent if any field is empty or not positive.
 */
package com.caltenex.band.my.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.caltenex.band.my.R;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.event.CodePayloadEvent;
import com.caltenex.band.my.ui.base.CrpBaseActivity;
import com.caltenex.band.my.ui.widgets.TitleBar;

public class SetBloodCalibrationDataActivity extends CrpBaseActivity {

    @BindView(R.id.tb_blood_calibration)
    TitleBar tbBloodCalibration;
    @BindView(R.id.et_hr)
    EditText etHr;
    @BindView(R.id.et_sbp)
    EditText etSbp;
    @BindView(R.id.et_dbp)
    EditText etDbp;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_blood_calibration_data);
        ButterKnife.bind(this);

        initView();
    }

    private void initView() {
        tbBloodCalibration.setTitleContent(getString(R.string.blood_calibration_title));
        tbBloodCalibration.setLeftAreaContext(R.drawable.btn_back_selector, "");
        tbBloodCalibration.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(int viewId) {
                finish();
            }
        });
    }

    @OnClick(R.id.start_calibration)
    public void startCalibration() {
        String sbp = etSbp.getText().toString().trim();
        String dbp = etDbp.getText().toString().trim();
        String hr = etHr.getText().toString().trim();

        // All three fields must be non-empty after trimming; otherwise the click does nothing.
        if (!TextUtils.isEmpty(sbp)
                && !TextUtils.isEmpty(dbp)
                && !TextUtils.isEmpty(hr)) {

            int sbpValue = Integer.valueOf(sbp);
            int dbpValue = Integer.valueOf(dbp);
            int hrValue = Integer.valueOf(hr);

            // A zero or negative value makes the click end silently, with nothing sent and no
            // navigation.
            if (!(sbpValue > 0)
                    || !(dbpValue > 0)
                    || !(hrValue > 0)) {
                return;
            }

            // The (byte) cast keeps only the low 8 bits: for example, 120 stays 120, while 200
            // becomes -56 as a signed byte, but its bit pattern 0xC8 is what gets sent.
            sendBloodCalibration((byte) sbpValue, (byte) dbpValue, (byte) hrValue);

            Intent intent = new Intent(this,BpCalibrationActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void sendBloodCalibration(byte sbp, byte dbp, byte hr) {
        // Payload order is heart rate, systolic, diastolic, which differs from the parameter
        // order.
        byte[] payload = new byte[] {
                hr,
                sbp,
                dbp
        };
        // Posted as a CodePayloadEvent with command code 105; the bytes reach the band through
        // whatever BleCmdPoster delivers the event to.
        BleCmdPoster.postBleCmd(new CodePayloadEvent(105, payload));
    }
}
