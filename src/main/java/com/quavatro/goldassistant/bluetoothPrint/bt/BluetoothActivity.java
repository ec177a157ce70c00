/*
 * Lets subclasses react to Bluetooth being switched on or off by overriding btStatusChanged, which
 * does nothing here. The receiver exists only between onStart and onStop, so state changes while
 * the screen is stopped are missed.
 */
package com.quavatro.goldassistant.bluetoothPrint.bt;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AppCompatActivity;

/**
 * Base screen that hears Bluetooth being turned on or off while it is started.
 */
public class BluetoothActivity extends AppCompatActivity {
    private final BroadcastReceiver btReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            btStatusChanged(intent);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(btReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    protected void onStop() {
        unregisterReceiver(btReceiver);
        super.onStop();
    }

    /**
     * Receives the ACTION_STATE_CHANGED intent; its BluetoothAdapter.EXTRA_STATE extra holds the
     * new state.
     */
    public void btStatusChanged(Intent intent) {
    }
}
