package com.quavatro.goldassistant.bluetoothPrint.print;

/**
 * EventBus message from the print code; type 2 is shown to the user.
 */
public class PrintMsgEvent {
    public int type;
    public String msg;

    public PrintMsgEvent(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }
}
