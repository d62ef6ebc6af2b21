/*
 * Shows the band's functions as a list that can be switched on or off and reordered by dragging.
 * The list comes from JSON saved by DeviceFunctionRecordDao, or is built from
 * R.array.function_array when nothing is saved. The same list instance backs the adapter. On
 * create, the activity posts command code 37 with no payload. Each ResultEvent is then parsed by
 * DeviceFunctionParser and merged into the list. The title bar toggles between edit and save.
 * Saving while connected sends the list as command code 21 and persists it as JSON; the screen
 * closes either way.
 */
package com.caltenex.band.my.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caltenex.band.my.R;
import com.caltenex.band.my.ble.utils.BandTypes;
import com.caltenex.band.my.ble.utils.BleStatusHelper;
import com.caltenex.band.my.ble.utils.DeviceFunctionParser;
import com.caltenex.band.my.db.dao.DeviceFunctionRecordDao;
import com.caltenex.band.my.db.dao.achievement.DeviceFunctionRecordDaoImpl;
import com.caltenex.band.my.event.BleConnectStateEvent;
import com.caltenex.band.my.event.CodePayloadEvent;
import com.caltenex.band.my.event.ResultEvent;
import com.caltenex.band.my.event.BleCmdPoster;
import com.caltenex.band.my.ui.adapter.DeviceFunctionAdapter;
import com.caltenex.band.my.ui.adapter.model.DeviceFunctionItem;
import com.caltenex.band.my.ui.widgets.BleStateBar;
import com.caltenex.band.my.ui.widgets.TitleBar;
import com.caltenex.band.my.ui.widgets.dragList.DragItemTouchHelperCallback;
import com.caltenex.band.my.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceFunctionActivity extends AppCompatActivity implements DeviceFunctionAdapter.OnStartDragListener {
    /**
     * Function numbers here are 1-based and are compared as value minus one against the 0-based
     * functionIndex; for example, 5 opens the item with functionIndex 4.
     */
    private static final byte[] DEFAULT_OPENED_FUNCTION = {1, 2, 3, 5, 6, 9, 10, 11, 12, 13, 14};

    @BindView(R.id.tb_device_function)
    TitleBar tbDeviceFunction;
    @BindView(R.id.function_ble_state_bar)
    BleStateBar bleStateBar;
    @BindView(R.id.cover)
    View cover;
    @BindView(R.id.rcv_device_functions)
    RecyclerView rcvDeviceFunctions;

    private DeviceFunctionAdapter mFunctionAdapter;
    private ItemTouchHelper mItemTouchHelper;
    private DeviceFunctionRecordDao mFunctionRecordDao;

    /**
     * Shared with the adapter by reference, so the in-place edits below become visible after
     * notifyDataSetChanged.
     */
    private List<DeviceFunctionItem> mFunctions;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_function);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        mFunctionRecordDao = new DeviceFunctionRecordDaoImpl();
        initTitle();
        initFunctionList();
        setBleStateBarState(BleStatusHelper.getBleConnectionStatus());
        // Posts command code 37 with no payload through BleCmdPoster; onBleDeviceFunctionSyncEvent
        // parses ResultEvent results into the list.
        BleCmdPoster.postBleCmd(new CodePayloadEvent(37, null));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceConnectStateEvent(BleConnectStateEvent bleStateEvent) {
        // Same mapping as the other device screens, except that 1005 and 1006 re-read the current
        // connection status instead of using a fixed value.
        int bleState = 1002;
        switch (bleStateEvent.state) {
            case 1001:
                bleState = 1004;
                break;
            case 1003:
                bleState = 1003;
                break;
            case 1005:
            case 1006:
                bleState = BleStatusHelper.getBleConnectionStatus();
                break;
            case 1008:
                bleState = 1000;
                break;
            default:
                break;
        }

        setBleStateBarState(bleState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleDeviceFunctionSyncEvent(ResultEvent resultEvent) {
        // Every ResultEvent posted on the bus reaches this handler; a null or empty parse result
        // leaves the list untouched.
        List<DeviceFunctionItem> functionList = DeviceFunctionParser.parserDeviceFunction(resultEvent.getResult());
        if (functionList == null || functionList.size() <= 0) {
            return;
        }
        //设备返回的功能移到最前面，其余的功能关闭
        for (int i = 0; i < mFunctions.size(); i++) {
            // A matched item is removed and i is decremented, so the element shifted into position
            // i is not skipped. Example: list [1,2,3] with device result [3,1] removes 1, switches
            // 2 off and removes 3, leaving [2]; then [3,1] is inserted in front, giving [3,1,2].
            DeviceFunctionItem function = mFunctions.get(i);
            for (int j = 0; j < functionList.size(); j++) {
                if (functionList.get(j).getIndex() == function.getIndex()) {
                    mFunctions.remove(function);
                    function = null;
                    i--;
                    break;
                }
            }
            if (function != null && function.isOpen()) {
                function.setOpen(false);
            }
        }
        // The parsed items replace the removed ones, so their open flags come from the device
        // reply, not from the old list.
        mFunctions.addAll(0, functionList);
        mFunctionAdapter.notifyDataSetChanged();
    }

    private void initTitle() {
        tbDeviceFunction.setTitleContent(getString(R.string.device_function));
        tbDeviceFunction.setLeftAreaContext(R.drawable.btn_back_selector, "");
        tbDeviceFunction.setOnLeftClickListener(new TitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClick(int viewId) {
                finish();
            }
        });
        tbDeviceFunction.setRigthText(getString(R.string.edit));
        tbDeviceFunction.setOnRightClickListener(new TitleBar.OnRightClickListener() {
            @Override
            public void onRightClick(int viewId) {
                // The right button's text serves as the mode: "edit" shows the drag handles and
                // changes the text to "save", and any later press saves.
                if (TextUtils.equals(tbDeviceFunction.getRightText(), getString(R.string.edit))) {
                    mFunctionAdapter.setMoveVisibility(true);
                    tbDeviceFunction.setRigthText(getString(R.string.save));
                } else {
                    save();
                }
            }
        });
    }

    /**
     * 初始化功能列表
     */
    private void initFunctionList() {
        String functionJson = mFunctionRecordDao.getDeviceFunction();
        // An empty or missing saved JSON falls back to the defaults.
        if (TextUtils.isEmpty(functionJson)) {
            mFunctions = getDefaultDeviceFunctions();
        } else {
            mFunctions = JsonUtils.getListFromJSON(functionJson, DeviceFunctionItem[].class);
        }

        rcvDeviceFunctions.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcvDeviceFunctions.setLayoutManager(linearLayoutManager);

        mFunctionAdapter = new DeviceFunctionAdapter(this, this, mFunctions);
        rcvDeviceFunctions.setAdapter(mFunctionAdapter);

        DragItemTouchHelperCallback callback = new DragItemTouchHelperCallback(mFunctionAdapter, this);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rcvDeviceFunctions);
    }

    private List<DeviceFunctionItem> getDefaultDeviceFunctions() {
        // Items are numbered from their position in the string array, with two adjustments shown
        // below; each item stores functionIndex + 1 as a byte.
        DeviceFunctionItem functionItem;
        String[] DEFAULT_FUNCTION_RES = getResources().getStringArray(R.array.function_array);

        List<String> DEFAULT_FUNCTIONS = Arrays.asList(DEFAULT_FUNCTION_RES);
        List<DeviceFunctionItem> functionList = new ArrayList<>();

        int functionCount = DEFAULT_FUNCTIONS.size();
        for (int i = 0; i < functionCount; i++) {
            // With exactly 15 entries on a 96-inch band, position 11 is dropped, so the numbers
            // jump from 11 to 13.
            if (functionCount == 15 && i == 11 && BandTypes.is96Inch()) {
                continue;
            }

            // 功能较少时，后面的功能编号向后偏移
            int functionIndex = i;
            // Example with 11 entries: position 8 becomes functionIndex 12, which is number 13 and
            // opened by default; position 10 becomes number 15, which stays closed.
            if (functionCount <= 11 && i >= 8) {
                functionIndex = i + 4;
            }

            boolean isOpen = false;
            for (int j = 0; j < DEFAULT_OPENED_FUNCTION.length; j++) {
                if (DEFAULT_OPENED_FUNCTION[j] - 1 == functionIndex) {
                    isOpen = true;
                    break;
                }
            }
            functionItem = new DeviceFunctionItem(DEFAULT_FUNCTIONS.get(i), isOpen, (byte) (functionIndex + 1));
            functionList.add(functionItem);
        }
        return functionList;
    }

    public void save() {
        // The command and the saved JSON are sent only while connected. Otherwise the edits exist
        // only in memory and are lost when the screen finishes.
        if (BleStatusHelper.isConnected()) {
            byte[] functionListArray = DeviceFunctionParser.formatDeviceFunction(mFunctions);
            BleCmdPoster.postBleCmd(new CodePayloadEvent(21, functionListArray));
            mFunctionRecordDao.saveDeviceFunctions(JsonUtils.bean2Json(mFunctions));
        }
        finish();
    }

    private void setBleStateBarState(int state) {
        bleStateBar.setStateBarState(state, getString(R.string.device_notification));
        if (state == 1002) {
            cover.setVisibility(View.GONE);
        } else {
            cover.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter when a drag handle is touched, and hands the row to the
        // ItemTouchHelper set up in initFunctionList.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onCheckedChanged(int index, boolean isChecked) {
        // index is used directly as a position in mFunctions.
        mFunctions.get(index).setOpen(isChecked);
    }
}
