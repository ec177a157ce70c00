/*
 * Shows Bluetooth and printer state on the Main screen and can ask the adapter to switch on. init
 * sets Main's mBtEnable flag and fills its name and address labels from AppInfo; turnOnBluetooth
 * acts only when an adapter exists and is off.
 */
package com.quavatro.goldassistant.bluetoothPrint;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.quavatro.goldassistant.bluetoothPrint.base.AppInfo;

/**
 * Bluetooth state for the print screen.
 */
public class BluetoothController {

    /** Shows on Main whether Bluetooth is on and which printer is chosen. */
    public static void init(Main activity) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no default adapter and counts as disabled.
        activity.mBtEnable = adapter != null && adapter.isEnabled();
        if (!activity.mBtEnable) {
            activity.tv_bluename.setText("蓝牙未开启");
        } else if (TextUtils.isEmpty(AppInfo.btAddress)) {
            activity.tv_bluename.setText("未选择打印机");
        } else {
            activity.tv_bluename.setText(AppInfo.btName);
        }
        activity.tv_blueadress.setText(AppInfo.btAddress);
    }

    public static void turnOnBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !adapter.isEnabled()) {
            // enable() returns before the radio is on; the change arrives later as an
            // ACTION_STATE_CHANGED broadcast.
            adapter.enable();
        }
    }
}
