/*
 * Runs print jobs on one background worker so callers never wait on Bluetooth. Each job opens a
 * fresh RFCOMM connection to whatever address AppInfo holds when the job runs. A single instance
 * is created on first request and shared. A failed connect or write becomes a type 2
 * PrintMsgEvent, and the socket is closed either way.
 */
package com.quavatro.goldassistant.bluetoothPrint.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.quavatro.goldassistant.bluetoothPrint.base.AppInfo;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

/**
 * Sends print jobs, in order, to the chosen printer over RFCOMM (serial port profile).
 */
public class PrintQueue {
    /**
     * The well-known Serial Port Profile service UUID the printer is reached by.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static PrintQueue queue;
    // at most one worker thread, which ends after a second without jobs
    private final ThreadPoolExecutor worker =
            new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    public static synchronized PrintQueue getQueue(Context context) {
        if (queue == null) {
            queue = new PrintQueue();
        }
        return queue;
    }

    public void add(final byte[] bytes) {
        // With one worker and an unbounded queue, jobs run one at a time in the order added, so
        // two pages never mix on the printer.
        worker.execute(() -> print(bytes));
    }

    private void print(byte[] bytes) {
        BluetoothSocket socket = null;
        try {
            // getRemoteDevice rejects a malformed address with IllegalArgumentException, which the
            // catch below takes as a RuntimeException.
            socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(AppInfo.btAddress)
                    .createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            socket.getOutputStream().write(bytes);
            socket.getOutputStream().flush();
        } catch (IOException | RuntimeException e) {
            EventBus.getDefault().post(new PrintMsgEvent(2, "打印失败：" + e.getMessage()));
        } finally {
            if (socket != null) {
                try {
                    // Closing frees the link for the next job; a failure to close is ignored.
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
