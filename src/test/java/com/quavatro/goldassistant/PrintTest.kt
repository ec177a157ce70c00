/*
 * The tests pair a fake printer through the adapter shadow and save it with AppInfo.savePrinter,
 * open the print, goods-details, add-success or search screen, press a button, then read what
 * reached the socket with received. Order matters: pairPrinter (or an explicit adapter state)
 * comes first and the saved printer before the screen launches, since the screens read both when
 * they start. A print button only starts BtService; the test then runs it by hand with
 * buildIntentService and handleIntent. Raw bytes are compared exactly for the test page, and
 * labels go through assertLabel, which rebuilds the raster and reads its QR code with ZXing.
 */
package com.quavatro.goldassistant

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.quavatro.goldassistant.bluetoothPrint.BtService
import com.quavatro.goldassistant.bluetoothPrint.Main
import com.quavatro.goldassistant.bluetoothPrint.SearchBluetoothActivity
import com.quavatro.goldassistant.bluetoothPrint.base.AppInfo
import com.quavatro.goldassistant.bluetoothPrint.print.PrintPic
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.ui.activity.CommodityDetailsActivity
import com.quavatro.goldassistant.ui.activity.IncreasedGoodsSuccess
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowToast
import java.io.DataInputStream
import java.nio.charset.Charset
import java.util.UUID

/** Bluetooth label printing: the host's Bluetooth shadows stand in for the printer, whose socket the test reads. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PrintTest : AppTest() {
    /**
     * One fixed address serves pairing, the socket read in received and the texts asserted on the
     * print screen.
     */
    private val addr = "66:55:44:33:22:11"
    private val adapter get() = BluetoothAdapter.getDefaultAdapter()
    /**
     * The label's QR code must decode back to this barCode, which assertLabel checks.
     */
    private val goods = Goods().apply { goodsName = "扳手"; specifications = "M8"; color = "红"; barCode = "6901234567892" }

    /** Bluetooth on, with the printer paired. */
    private fun pairPrinter(): BluetoothDevice {
        // The state is set first so the app sees Bluetooth on; the bonded set then makes the
        // printer show up as paired.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
        val printer = adapter.getRemoteDevice(addr)
        shadowOf(printer).setName("Label printer")
        shadowOf(adapter).setBondedDevices(setOf(printer))
        return printer
    }

    /**
     * The next [n] bytes the printer receives. Once the first has come, reads on while the worker writes
     * (a blocking read wakes it); the pipe fails the read if the worker ends short.
     */
    private fun received(n: Int): ByteArray {
        // Only the sink of this socket's output is used: it carries whatever the app's worker
        // wrote to the printer.
        val socket = adapter.getRemoteDevice(addr).createRfcommSocketToServiceRecord(UUID.randomUUID())
        val sink = shadowOf(socket).outputStreamSink
        // Waiting for the first byte keeps readFully from blocking before the worker has started
        // writing.
        waitUntil { sink.available() > 0 }
        // readFully fills all n bytes or throws, so a short write fails the test.
        return ByteArray(n).also { DataInputStream(sink).readFully(it) }
    }

    /**
     * The print screen reads the goods from the "print" extra.
     */
    private fun mainScreen() = launch(Main::class.java, Intent().putExtra("print", goods))

    /**
     * Taking Ints lets bytes above 0x7F be written plainly; toByte wraps them, so 0xFF becomes -1.
     */
    private fun hex(vararg b: Int) = b.map { it.toByte() }.toByteArray()

    /** Checks a label: reset, GS v 0 for 400 dots by its rows, the raster, three feeds; the raster's QR code is the goods' barcode. */
    private fun assertLabel(label: ByteArray) {
        // 1B 40 is ESC @ (reset), 1D 76 30 00 is GS v 0 in normal mode, and 50, 0 is the row width
        // in bytes, 50 × 8 = 400 dots.
        assertArrayEquals(hex(0x1B, 0x40, 0x1D, 0x76, 0x30, 0, 50, 0), label.copyOf(8))
        // The row count is little-endian in bytes 8 and 9: a 10013-byte label gives 10013 - 10 - 3
        // = 10000 bytes of raster, 200 rows, sent as C8 00.
        val height = (label[8].toInt() and 0xFF) or (label[9].toInt() and 0xFF shl 8)
        assertArrayEquals(hex(0x0A, 0x0A, 0x0A), label.copyOfRange(label.size - 3, label.size))
        val raster = label.copyOfRange(10, label.size - 3)
        // Dot i sits in byte i / 8 at bit 7 - i % 8, most significant bit first; since a row is
        // exactly 50 bytes, a flat index over 400 × height lines up with rows. A set bit is black.
        val dots = IntArray(400 * height) { if (raster[it / 8].toInt() shr (7 - it % 8) and 1 == 1) Color.BLACK else Color.WHITE }
        assertEquals(goods.barCode, QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(400, height, dots)))).text)
    }

    @Test
    fun choosesAPairedPrinter() {
        pairPrinter()
        // Built through a controller, not launch, so the same Main can be paused and brought back
        // after the search screen.
        val main = Robolectric.buildActivity(Main::class.java, Intent(app, Main::class.java).putExtra("print", goods)).setup()
        assertEquals("未选择打印机", main.get().text(R.id.tv_bluename))
        main.get().findViewById<View>(R.id.button4).performClick()
        val search = launch(SearchBluetoothActivity::class.java, nextStarted())
        val list = search.findViewById<ListView>(R.id.lv_devices)
        assertEquals(1, list.adapter.count)
        // Each entry is the device name, a newline, then its address.
        assertEquals("Label printer\n$addr", list.adapter.getItem(0))
        // Choosing an entry ends the search screen.
        list.performItemClick(null, 0, 0)
        assertTrue(search.isFinishing)
        // Running Main back through stop and resume makes it show the printer chosen meanwhile.
        main.pause().stop().restart().start().resume()
        assertEquals("Label printer", main.get().text(R.id.tv_bluename))
        assertEquals(addr, main.get().text(R.id.tv_blueadress))
        // kept for the next start of the app
        AppInfo.btAddress = ""
        // Blanking the field before init shows the address comes back from stored settings, not
        // from memory.
        AppInfo.init(app)
        assertEquals(addr, AppInfo.btAddress)
    }

    @Test
    fun printerFoundBySearchIsListedOnceAndPairedWhenChosen() {
        val paired = pairPrinter()
        // A second device that is not bonded; setCreatedBond(true) makes the shadow's createBond
        // report success when the device is chosen.
        val found = adapter.getRemoteDevice("11:22:33:44:55:66")
        shadowOf(found).setName("Shop printer")
        shadowOf(found).setCreatedBond(true)
        val search = launch(SearchBluetoothActivity::class.java)
        // The new device is found twice and the paired one once more, yet the list below has each
        // device just once, paired first.
        for (device in listOf(found, paired, found)) {
            app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        }
        // Idling the main looper delivers the queued broadcasts to the search screen.
        shadowOf(Looper.getMainLooper()).idle()
        val list = search.findViewById<ListView>(R.id.lv_devices)
        assertEquals(listOf("Label printer\n$addr", "Shop printer\n11:22:33:44:55:66"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
        list.performItemClick(null, 1, 1)
        assertEquals(BluetoothDevice.BOND_BONDED, found.bondState)
        assertEquals("11:22:33:44:55:66", AppInfo.btAddress)
    }

    @Test
    fun printsATestPage() {
        pairPrinter()
        // A saved printer lets the print buttons go ahead instead of sending the user to search.
        AppInfo.savePrinter(app, "Label printer", addr)
        val main = mainScreen()
        main.findViewById<View>(R.id.button5).performClick()
        assertEquals("打印测试...", ShadowToast.getTextOfLatestToast())
        val started = shadowOf(app).nextStartedService
        assertEquals("action_print_test", started.action)
        // The screen only starts the service; handleIntent runs its work here on the test thread.
        Robolectric.buildIntentService(BtService::class.java, started).create().handleIntent()
        val gbk = Charset.forName("GBK")
        // ESC @ resets, GS ! 0x11 doubles width and height for the GBK title, GS ! 0 restores
        // normal size, and four newlines end the page.
        val page = hex(0x1B, 0x40, 0x1D, 0x21, 0x11) + "打印测试\n".toByteArray(gbk) + hex(0x1D, 0x21, 0x00) +
                "打印机：Label printer\n地址：$addr\n\n\n\n".toByteArray(gbk)
        assertArrayEquals(page, received(page.size))
    }

    @Test
    fun printsGoodsLabelsFromThePrintScreenAndAfterAdding() {
        pairPrinter()
        AppInfo.savePrinter(app, "Label printer", addr)
        // from the goods details' print menu
        val details = launch(CommodityDetailsActivity::class.java, Intent().putExtra("pos", goods))
        // The print menu item opens Main with the goods, which nextStarted picks up.
        details.toolbar.menu.performIdentifierAction(R.id.printing, 0)
        val main = launch(Main::class.java, nextStarted())
        assertEquals("扳手", main.text(R.id.goods_name1))
        // The goods icon loads asynchronously; printing waits until it is set.
        waitUntil { main.findViewById<ImageView>(R.id.goods_icon1).drawable != null }
        main.findViewById<View>(R.id.button).performClick()
        // 10 header bytes + 200 rows × 50 + 3 feeds = 10013.
        assertLabel(received(10013))

        // from the screen shown once goods are added
        ShadowBluetoothDevice.reset()
        // The reset above clears the shadow device state left by the first print before the second
        // label is read.
        val success = launch(IncreasedGoodsSuccess::class.java, Intent().putExtra("goods", goods))
        waitUntil { success.findViewById<ImageView>(R.id.success_goods_icon1).drawable != null }
        success.findViewById<View>(R.id.successPrint).performClick()
        // 10 + 220 rows × 50 + 3 = 11013, so this label is 20 rows taller.
        assertLabel(received(11013))
    }

    @Test
    fun withoutAChosenPrinterTheUserIsSentToChooseOne() {
        pairPrinter()
        val main = mainScreen()
        // The test page, button6 and the label button each refuse without a saved printer and open
        // the search screen.
        for (button in listOf(R.id.button5, R.id.button6, R.id.button)) {
            main.findViewById<View>(button).performClick()
            assertEquals("请连接蓝牙...", ShadowToast.getTextOfLatestToast())
            assertEquals(SearchBluetoothActivity::class.java.name, nextStarted().component!!.className)
        }
        val success = launch(IncreasedGoodsSuccess::class.java, Intent().putExtra("goods", goods))
        success.findViewById<View>(R.id.successPrint).performClick()
        // The add-success screen says this in its own wording.
        assertEquals("请链接打印机...", ShadowToast.getTextOfLatestToast())
        assertEquals(SearchBluetoothActivity::class.java.name, nextStarted().component!!.className)
        // None of the refused presses started BtService.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun bluetoothOffOrPrinterNotPairedPrintsNothingAndSaysSo() {
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF)
        AppInfo.savePrinter(app, "Label printer", addr)
        val main = mainScreen()
        // The print screen shows Bluetooth as off when it opens.
        assertEquals("蓝牙未开启", main.text(R.id.tv_bluename))
        main.findViewById<View>(R.id.button5).performClick()
        assertEquals("蓝牙被关闭请打开...", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedService)
        // The refused press also left the adapter enabled, which the next press relies on.
        assertTrue(adapter.isEnabled)
        // on now, but the chosen printer is not paired with this phone
        main.findViewById<View>(R.id.button5).performClick()
        // The saved printer was never paired here, so the service reports it as not connected.
        Robolectric.buildIntentService(BtService::class.java, shadowOf(app).nextStartedService).create().handleIntent()
        assertEquals("打印机未连接，请重新选择", ShadowToast.getTextOfLatestToast())
        val success = launch(IncreasedGoodsSuccess::class.java, Intent().putExtra("goods", goods))
        success.findViewById<View>(R.id.successPrint).performClick()
        // The add-success screen reports asynchronously, hence the wait.
        waitUntil { ShadowToast.getTextOfLatestToast() == "请检查蓝牙链接！" }
    }

    @Test
    fun pictureBecomesRasterBits() {
        // as wide as the label: black, and darker than mid-gray, are dots; transparent is paper
        val row = Bitmap.createBitmap(400, 1, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            setPixel(1, 0, Color.BLACK)
            // 0x7F per channel is below 0x80 and prints; 0x80 itself is paper.
            setPixel(9, 0, 0xFF7F7F7F.toInt())
            setPixel(10, 0, 0xFF808080.toInt())
            // Half-transparent black still prints; fully transparent does not.
            setPixel(11, 0, 0x80000000.toInt())
            setPixel(12, 0, Color.TRANSPARENT)
        }
        // PrintPic is a single instance; init replaces the picture it holds.
        val pic = PrintPic.getInstance().apply { init(row) }
        // Height is 1, 0; 0x40 is dot 1, 0x50 is dots 9 and 11 (0101 0000 over dots 8 to 15); the
        // other 48 bytes are blank, making a 50-byte row.
        assertArrayEquals(hex(0x1B, 0x40, 0x1D, 0x76, 0x30, 0, 50, 0, 1, 0, 0x40, 0x50) + ByteArray(48) + hex(0x0A, 0x0A, 0x0A), pic.printDraw())
        // 8x1, left half black: scaled to 400 dots by 50 rows
        val pixels = intArrayOf(Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE)
        // An 8 × 1 picture: each source pixel becomes 50 dots across.
        pic.init(Bitmap.createBitmap(pixels, 8, 1, Bitmap.Config.ARGB_8888))
        val bytes = pic.printDraw()
        // 10 header + 50 rows × 50 bytes + 3 feeds = 2513.
        assertEquals(10 + 50 * 50 + 3, bytes.size)
        assertArrayEquals(hex(0x1B, 0x40, 0x1D, 0x76, 0x30, 0, 50, 0, 50, 0), bytes.copyOf(10))
        for (r in 0 until 50) {
            val bits = bytes.copyOfRange(10 + r * 50, 10 + r * 50 + 50)
            // Black covers dots 0 to 199; bytes 24 and 25 hold dots 192 to 207, at that edge, and
            // are left unchecked so rounding in the scaling there does not matter.
            assertTrue(bits.copyOf(24).all { it == 0xFF.toByte() } && bits.copyOfRange(26, 50).all { it == 0.toByte() })
        }
    }
}
