/*
 * Decides whether printing can start: an adapter exists and is on, AppInfo holds a printer
 * address, and that address is among the adapter's paired devices. Any failed check returns false.
 */
package com.quavatro.goldassistant.bluetoothPrint.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.quavatro.goldassistant.bluetoothPrint.base.AppInfo;

import java.util.Set;

public class PrintUtil {
    /** True when Bluetooth is on and the chosen printer is paired with this device. */
    public static boolean isBondPrinter(Context context, BluetoothAdapter adapter) {
        if (adapter == null || !adapter.isEnabled() || TextUtils.isEmpty(AppInfo.btAddress)) {
            return false;
        }
        Set<BluetoothDevice> bonded = adapter.getBondedDevices();
        // A null set is treated as no paired devices.
        if (bonded != null) {
            for (BluetoothDevice device : bonded) {
                if (AppInfo.btAddress.equals(device.getAddress())) {
                    return true;
                }
            }
        }
        return false;
    }
}
