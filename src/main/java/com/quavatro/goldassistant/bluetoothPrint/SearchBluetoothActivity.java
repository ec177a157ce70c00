/*
 * Collects paired devices, then those found by discovery, into one tappable list; a tap stores
 * that device as the printer through AppInfo and closes the screen. The devices list and
 * listAdapter grow together in addDevice, so a list position also indexes the matching
 * BluetoothDevice. onCreate registers the found-device receiver, asks Bluetooth to switch on and
 * searches. When Bluetooth is still off that search does nothing, and btStatusChanged runs it
 * again on the next state change.
 */
package com.quavatro.goldassistant.bluetoothPrint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quavatro.goldassistant.R;
import com.quavatro.goldassistant.bluetoothPrint.base.AppInfo;
import com.quavatro.goldassistant.bluetoothPrint.bt.BluetoothActivity;

import java.util.ArrayList;
import java.util.Set;

/**
 * Lists paired and discovered Bluetooth devices; the one tapped is paired and kept as the printer.
 */
public class SearchBluetoothActivity extends BluetoothActivity implements AdapterView.OnItemClickListener {
    /**
     * Kept index-aligned with the entries of listAdapter; only addDevice adds to either.
     */
    private final ArrayList<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> listAdapter;
    private BluetoothAdapter adapter;

    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each ACTION_FOUND broadcast carries one device in EXTRA_DEVICE; the same device can
            // be reported more than once, and addDevice drops repeats.
            addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_bluetooth);
        adapter = BluetoothAdapter.getDefaultAdapter();
        listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.lv_devices);
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(this);
        registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        BluetoothController.turnOnBluetooth();
        search();
    }

    @Override
    public void btStatusChanged(Intent intent) {
        super.btStatusChanged(intent);
        search();
    }

    private void search() {
        if (!adapter.isEnabled()) {
            return;
        }
        Set<BluetoothDevice> bonded = adapter.getBondedDevices();
        if (bonded != null) {
            for (BluetoothDevice device : bonded) {
                addDevice(device);
            }
        }
        adapter.startDiscovery();
    }

    private void addDevice(BluetoothDevice device) {
        // BluetoothDevice equality compares addresses, so a paired device found again by discovery
        // is not listed twice.
        if (!devices.contains(device)) {
            devices.add(device);
            listAdapter.add(device.getName() + "\n" + device.getAddress());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stopped first because an ongoing discovery slows Bluetooth connections.
        adapter.cancelDiscovery();
        BluetoothDevice device = devices.get(position);
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            // createBond returns before pairing completes and the printer is saved without
            // waiting, so PrintUtil.isBondPrinter reports false until pairing finishes.
            device.createBond();
        }
        AppInfo.savePrinter(this, device.getName(), device.getAddress());
        finish();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate.
        unregisterReceiver(foundReceiver);
        adapter.cancelDiscovery();
        super.onDestroy();
    }
}
