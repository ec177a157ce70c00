/*
 * Byte sequences that BtService and PrintPic append to page buffers; each array is a single static
 * instance shared by all callers.
 */
package com.quavatro.goldassistant.bluetoothPrint.print;

/**
 * ESC/POS commands.
 */
public class GPrinterCommand {
    public static final byte[] reset = {0x1B, 0x40};
    public static final byte[] print = {0x0A};
    public static final byte[] bold = {0x1B, 0x45, 0x01};
    public static final byte[] bold_cancel = {0x1B, 0x45, 0x00};
    public static final byte[] text_normal_size = {0x1D, 0x21, 0x00};
    public static final byte[] text_big_size = {0x1D, 0x21, 0x11};
}
