/*
 * Lists scan results as two-line rows, with the Bluetooth device name above and its address below.
 * The list given to the constructor is read directly and must not be null, because getItemCount
 * calls size() on it. Click handling is wired once per created row and passes the current adapter
 * position to the listener, if one is set.
 */
package com.caltenex.band.my.ui.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltenex.band.my.ble.device.BleScanResult;

import java.util.List;

/**
 * 扫描到的手环列表：每行显示名称和 MAC 地址，点击一行交给监听者去绑定。
 * Reads the caller's list, so notifyDataSetChanged() shows devices found since.
 */
public class ScanDeviceAdapter extends RecyclerView.Adapter<ScanDeviceAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    private final List<BleScanResult> mDevices;
    private OnItemClickListener mClickListener;

    public ScanDeviceAdapter(Context context, List<BleScanResult> devices) {
        mInflater = LayoutInflater.from(context);
        mDevices = devices;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, since rows may have shifted as new results arrived after
                // binding; NO_POSITION during removal or a pending layout makes the tap a no-op.
                int position = holder.getAdapterPosition();
                if (mClickListener != null && position != RecyclerView.NO_POSITION) {
                    mClickListener.onItemClick(position, v, holder);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BluetoothDevice device = mDevices.get(position).getDevice();
        // getName() can be null for a device with no known name; TextView shows null as empty
        // text.
        holder.tvName.setText(device.getName());
        holder.tvAddress.setText(device.getAddress());
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvAddress;

        ViewHolder(View itemView) {
            super(itemView);
            // text1 and text2 are the two lines of the platform's simple_list_item_2 layout.
            tvName = itemView.findViewById(android.R.id.text1);
            tvAddress = itemView.findViewById(android.R.id.text2);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view, RecyclerView.ViewHolder holder);
    }
}
