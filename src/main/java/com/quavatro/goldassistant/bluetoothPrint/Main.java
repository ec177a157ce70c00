/*
 * Shows a goods label taken from the "print" intent extra: a QR code image built from its bar
 * code, its name and its specifications. The buttons open the device search, start BtService with
 * a test-print action, or render the label area to a bitmap and queue it for the bonded printer.
 * Bluetooth state is re-read through BluetoothController on every start and on each status change
 * reported by the BluetoothActivity base. Messages from background printing arrive as
 * PrintMsgEvent through EventBus between registration in onCreate and unregistration in onDestroy.
 * Static helpers capture a view's drawing cache, scale a bitmap to a fixed size and save a bitmap
 * as a PNG.
 */
package com.quavatro.goldassistant.bluetoothPrint;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quavatro.goldassistant.R;
import com.quavatro.goldassistant.bluetoothPrint.base.AppInfo;
import com.quavatro.goldassistant.bluetoothPrint.bt.BluetoothActivity;
import com.quavatro.goldassistant.bluetoothPrint.print.GPrinterCommand;
import com.quavatro.goldassistant.bluetoothPrint.print.PrintMsgEvent;
import com.quavatro.goldassistant.bluetoothPrint.print.PrintPic;
import com.quavatro.goldassistant.bluetoothPrint.print.PrintQueue;
import com.quavatro.goldassistant.bluetoothPrint.print.PrintUtil;
import com.quavatro.goldassistant.bluetoothPrint.util.ToastUtil;
import com.quavatro.goldassistant.model.Goods;
import com.quavatro.goldassistant.util.RQcode;
import com.quavatro.goldassistant.util.StatusBarManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Main extends BluetoothActivity implements View.OnClickListener {
    TextView tv_bluename, tv_blueadress;
    Toolbar toolbar;
    boolean mBtEnable = true;
    BluetoothAdapter mAdapter;
    /**
     * Request code passed with the location permission request.
     */
    int PERMISSION_REQUEST_COARSE_LOCATION = 2;
    ImageView imageView;
    /**
     * Layout region that is captured and sent to the printer as an image.
     */
    View vi;
    ImageView im;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏颜色
        StatusBarManager.getInstance().setStatusBar(getWindow(), Color.parseColor("#222222"));
        setContentView(R.layout.main);
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        vi = findViewById(R.id.relative1);
        Intent intent = getIntent();
        // The launching intent must carry a Goods under "print", because the following lines
        // dereference it without a check.
        Goods goods = (Goods) intent.getSerializableExtra("print");
        imageView = (ImageView) findViewById(R.id.goods_icon1);
        //加载二维码
        Glide.with(Main.this).load(RQcode.getRQcode(goods.getBarCode())).into(imageView);

        TextView Subtitle = (TextView) findViewById(R.id.goods_name1);
        TextView type = (TextView) findViewById(R.id.type);

        type.setText(goods.getSpecifications());
        Subtitle.setText(goods.getGoodsName());
        toolbar = (Toolbar) findViewById(R.id.toolbar1);
        /*返回插图*/
        toolbar.setNavigationIcon(R.drawable.icon_fanhui_44);
        /*设置标题 */
        toolbar.setTitle("打印");
        toolbar.setTitleTextColor(getResources().getColor(R.color.font_color));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tv_bluename = (TextView) findViewById(R.id.tv_bluename);
        tv_blueadress = (TextView) findViewById(R.id.tv_blueadress);

        findViewById(R.id.button4).setOnClickListener(this);
        findViewById(R.id.button5).setOnClickListener(this);
        findViewById(R.id.button6).setOnClickListener(this);
        findViewById(R.id.button).setOnClickListener(this);

        // Runtime permission requests exist only from API 23, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestPermissions(
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSION_REQUEST_COARSE_LOCATION);
        }

        // Paired with unregister in onDestroy; EventBus 2 finds onEventMainThread by its method
        // name.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so it also runs again when the user returns from another activity
        // such as the device search.
        BluetoothController.init(this);
    }

    @Override
    public void btStatusChanged(Intent intent) {
        super.btStatusChanged(intent);
        // The same initialisation runs whenever the base activity reports a Bluetooth state
        // change.
        BluetoothController.init(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button4: {
                startActivity(new Intent(Main.this, SearchBluetoothActivity.class));
                break;
            }
            case R.id.button5: {

                // An empty btAddress means no printer has been chosen yet, so the user is sent to
                // the search screen instead of printing.
                if (TextUtils.isEmpty(AppInfo.btAddress)) {
                    ToastUtil.showToast(Main.this, "请连接蓝牙...");
                    startActivity(new Intent(Main.this, SearchBluetoothActivity.class));
                } else {
                    // When the adapter is off, it asks to enable it and returns without printing,
                    // so the user has to tap again once Bluetooth is on.
                    if (mAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                        mAdapter.enable();
                        ToastUtil.showToast(Main.this, "蓝牙被关闭请打开...");
                        return;
                    } else {
                        ToastUtil.showToast(Main.this, "打印测试...");
                        /*点击立即打印*/
                        Intent _intent = new Intent(getApplicationContext(),
                                BtService.class);
                        // The action string tells BtService which test print to run; button6 sends
                        // a different action and does not check whether the adapter is off.
                        _intent.setAction("action_print_test");
                        startService(_intent);
                    }
                }
                break;
            }
            case R.id.button6: {
                if (TextUtils.isEmpty(AppInfo.btAddress)) {
                    ToastUtil.showToast(Main.this, "请连接蓝牙...");
                    startActivity(new Intent(Main.this, SearchBluetoothActivity.class));
                } else {
                    ToastUtil.showToast(Main.this, "打印测试...");
                    /*点击立即打印*/
                    Intent _intent = new Intent(getApplicationContext(),
                            BtService.class);
                    _intent.setAction("action_print_test_two");
                    startService(_intent);
                }
                break;
            }
            case R.id.button: {
                if (!TextUtils.isEmpty(AppInfo.btAddress)) {
                    // The bond check, view capture, scaling and raster conversion run on a new
                    // thread after Bluetooth is switched on.
                    BluetoothController.turnOnBluetooth();
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            if (PrintUtil.isBondPrinter(Main.this, BluetoothAdapter.getDefaultAdapter())) {
                                PrintPic mPrintPic = PrintPic.getInstance();

                                // The capture is scaled to exactly 400x200 pixels whatever its
                                // proportions; for example, an 800x300 capture is scaled by 0.5
                                // across and about 0.667 down.
                                Bitmap bitmap = resizeImage(getCacheBitmapFromView(vi), 400, 200);

                                mPrintPic.init(bitmap);
                                // PrintPic is a shared singleton, so init must run before
                                // printDraw, which returns the raster bytes for the bitmap given
                                // to init.
                                byte[] bytes = mPrintPic.printDraw();

                                ArrayList<byte[]> list = new ArrayList<byte[]>();
                                list.add(GPrinterCommand.reset);
                                list.add(GPrinterCommand.print);
                                list.add(GPrinterCommand.bold_cancel);
                                list.add(GPrinterCommand.text_big_size);
                                list.add(bytes);
                                Log.e("BtService", "image bytes size is :" + bytes.length);
                                list.add(GPrinterCommand.print);
                                PrintQueue.getQueue(getApplicationContext()).add(bytes);
                                list.add(GPrinterCommand.print);
                                list.add(GPrinterCommand.print);
                            }
                        }
                    }.start();
                }else{
                    ToastUtil.showToast(Main.this, "请连接蓝牙...");
                    startActivity(new Intent(Main.this, SearchBluetoothActivity.class));
                }
                break;
            }

        }
    }


    // 在主线程中接收后台发来的PrintMsgEvent消息并提示
    public void onEventMainThread(PrintMsgEvent event) {
        // Only events of type 2 are shown as toasts; other types are ignored here.
        if (event.type == 2) {
            ToastUtil.showToast(Main.this, event.msg);
        }
    }

    @Override
    protected void onDestroy() {

        // Unregistering before super.onDestroy stops event delivery to an activity that is being
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Builds the view's drawing cache and copies it with createBitmap, so the result stays valid
     * after the cache is disabled. Returns null when the view yields no cache, and in that case
     * the cache is left enabled.
     */
    public static Bitmap getCacheBitmapFromView(View view) {
        final boolean drawingCacheEnabled = true;
        view.setDrawingCacheEnabled(drawingCacheEnabled);
        view.buildDrawingCache(drawingCacheEnabled);
        final Bitmap drawingCache = view.getDrawingCache();
        Bitmap bitmap;
        if (drawingCache != null) {
            bitmap = Bitmap.createBitmap(drawingCache);
            view.setDrawingCacheEnabled(false);
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    //保存截屏的图片
    public static boolean saveBitmapToSdCard(Context context, Bitmap mybitmap, String fileName) {
        // Writes to <external storage>/<package name>/<fileName>.png. Returns false without
        // writing if the file already exists, if storage is not mounted, or if opening or writing
        // throws; exceptions are printed, not rethrown. Because mkdir is used, only the last
        // directory level is created.
        String packageName = context.getPackageName();
        String path = Environment.getExternalStorageDirectory().toString()
                + "/" + packageName + "/";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }

        file = new File(path + fileName + ".png");
        // An existing file is never overwritten.
        if (file.exists()) {
            return false;
        }
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    mybitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                } finally {
                    // Closing in finally releases the stream even if compress or flush throws; the
                    // IOException then reaches the outer catch.
                    fos.close();
                }

                //让相册重新扫描
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // The scan broadcast makes the new file visible to media and gallery apps.
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
                context.sendBroadcast(intent);
                Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                return true;
            } else {
                Toast.makeText(context, "不能读取到SD卡", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /// 按指定大小把原图片生成新图片
    public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        System.out.println(width + "-----" + height);
        // Each axis gets its own factor (target size divided by source size), so the output is w
        // by h and the aspect ratio may change. For example, 400/800 gives 0.5.
        float scaleWidth = ((float) w / width);
        float scaleHeight = ((float) h / height);
        System.out.println(scaleWidth + "-----" + scaleHeight);
        Matrix matrix = new Matrix();
        /// 按照固定大小对图片进行缩放
        matrix.postScale(scaleWidth, scaleHeight);
        // Passing true as the filter argument smooths the scaled pixels.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
                height, matrix, true);

        return newBitmap;
    }


}
