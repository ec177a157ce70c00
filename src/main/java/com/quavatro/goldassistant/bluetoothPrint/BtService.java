/*
 * Builds one ESC/POS test page on the IntentService's background thread and hands it to PrintQueue
 * to be sent. The page opens with a reset. For "action_print_test_two" it then carries a bold
 * heading and a sample line; for any other action, including none, it carries a large heading with
 * the chosen printer's name and address. It always ends with three extra line feeds. If Bluetooth
 * is off or the saved printer is not paired, nothing is queued and a type 2 PrintMsgEvent is
 * posted instead.
 */
package com.quavatro.goldassistant.bluetoothPrint;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.quavatro.goldassistant.bluetoothPrint.base.AppInfo;
import com.quavatro.goldassistant.bluetoothPrint.print.GPrinterCommand;
import com.quavatro.goldassistant.bluetoothPrint.print.PrintMsgEvent;
import com.quavatro.goldassistant.bluetoothPrint.print.PrintQueue;
import com.quavatro.goldassistant.bluetoothPrint.print.PrintUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import de.greenrobot.event.EventBus;

/**
 * Prints a test page on the chosen printer: "action_print_test" or "action_print_test_two".
 */
public class BtService extends IntentService {

    public BtService() {
        super("BtService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!PrintUtil.isBondPrinter(this, BluetoothAdapter.getDefaultAdapter())) {
            EventBus.getDefault().post(new PrintMsgEvent(2, "打印机未连接，请重新选择"));
            return;
        }
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        put(page, GPrinterCommand.reset);
        // Calling equals on the constant sends an intent with no action down the else branch
        // instead of throwing.
        if ("action_print_test_two".equals(intent.getAction())) {
            put(page, GPrinterCommand.bold);
            line(page, "测试页二");
            // Bold is turned off right after the heading so the sample line prints plain.
            put(page, GPrinterCommand.bold_cancel);
            line(page, "0123456789 ABCDEFGHIJ abcdefghij");
        } else {
            put(page, GPrinterCommand.text_big_size);
            line(page, "打印测试");
            put(page, GPrinterCommand.text_normal_size);
            line(page, "打印机：" + AppInfo.btName);
            line(page, "地址：" + AppInfo.btAddress);
        }
        for (int i = 0; i < 3; i++) {
            put(page, GPrinterCommand.print);
        }
        // Returns without waiting for the printer; connection or write failures surface later as a
        // PrintMsgEvent from the queue's worker.
        PrintQueue.getQueue(getApplicationContext()).add(page.toByteArray());
    }

    private static void put(ByteArrayOutputStream out, byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    // printers take Chinese text as GBK
    private static void line(ByteArrayOutputStream out, String text) {
        // Each line is encoded and then ended with a line feed, which prints it.
        put(out, text.getBytes(Charset.forName("GBK")));
        put(out, GPrinterCommand.print);
    }
}
