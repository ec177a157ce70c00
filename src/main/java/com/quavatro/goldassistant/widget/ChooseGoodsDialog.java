/*
 * Bottom-anchored stock-count dialog for one Goods item. It shows the item's barcode, name, image
 * and recorded count, and lets the user adjust a real count with the plus and minus icons or by
 * typing. On confirm it hands the caller's listener an Inventory_goods record and the difference
 * between the two counts. The Goods constructor chains down to the two-argument constructor, which
 * inflates the layout and binds the views, and only then fills them. setClicklistener must be
 * called before confirm is tapped. The close icon dismisses the dialog; confirming does not.
 */
package com.quavatro.goldassistant.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.quavatro.goldassistant.R;
import com.quavatro.goldassistant.model.Goods;
import com.quavatro.goldassistant.model.Inventory_goods;

public class ChooseGoodsDialog extends Dialog {

    private TextView barcode;
    private ImageView dialogjia;
    private ImageView dialogjian;
    private TextView warehouse_num;
    private Button btn_confirm;
    private EditText goodsRealCount;
    private TextView goodsNameWareHouse;
    private ImageView iconGoodsWarehouse;
    private ImageView closeDialog;
    private String imagepath;
    /**
     * Created once with the dialog, so every confirm fills and passes this same instance, and a
     * listener that keeps it will see later confirms overwrite it.
     */
    Inventory_goods inventoryGoods = new Inventory_goods();

    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        /**
         * profitLoss is the real count minus the recorded count, so a shortfall gives a negative
         * number.
         */
        void doConfirm(String goodsNum, Inventory_goods goods, int profitLoss);
    }

    public ChooseGoodsDialog(@NonNull Context context, Goods goods) {
        this(context);
        // The "" + prefix makes each value a String, so setText never picks the int overload that
        // treats its argument as a resource id.
        this.barcode.setText("" + goods.getGoodsNum());
        this.warehouse_num.setText("" + goods.getGoodsCount());
        this.goodsNameWareHouse.setText("" + goods.getGoodsName());
        // The real count starts equal to the recorded count, so confirming without edits gives a
        // difference of zero.
        this.goodsRealCount.setText("" + goods.getGoodsCount());
        imagepath = goods.getImagesPath();
        Glide.with(context).load(goods.getImagesPath()).into(iconGoodsWarehouse);
        dialogjia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty or non-numeric text in the count field is reported and changes nothing.
                Integer realCount = readRealCount();
                if (realCount == null) return;
                // The increment has no upper bound; for example, 7 becomes 8.
                goodsRealCount.setText("" + (realCount + 1));
            }
        });


        dialogjian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Integer realCount = readRealCount();
                if (realCount == null) return;
                // The decrement stops at zero: 1 goes to 0 and 0 stays 0, so this button never
                // makes the count negative.
                if (realCount > 0) {
                    goodsRealCount.setText("" + (realCount - 1));
                }
            }
        });
    }

    public ChooseGoodsDialog(@NonNull Context context) {
        this(context, 0);
    }

    public ChooseGoodsDialog(@NonNull Context context, int themeResId) {
        // The views are looked up here, before the Goods constructor writes into them, which is
        // why that constructor must chain through this one first.
        super(context, R.style.goods_dialog);
        setContentView(R.layout.goods_dialog);
        btn_confirm = (Button) this.findViewById(R.id.dialog_confirm);
        barcode = (TextView) this.findViewById(R.id.chooseGoodsBarCode);
        goodsRealCount = this.findViewById(R.id.goodsRealCount);
        warehouse_num = this.findViewById(R.id.warehouse_num1);
        dialogjia = (ImageView) this.findViewById(R.id.dialog_jia);
        dialogjian = (ImageView) this.findViewById(R.id.dialog_jian);
        iconGoodsWarehouse = (ImageView) this.findViewById(R.id.iconGoodsWarehouse);
        goodsNameWareHouse = (TextView) this.findViewById(R.id.goodsNameWareHouse);
        closeDialog = (ImageView) this.findViewById(R.id.closeDialog);
        btn_confirm.setOnClickListener(new clickListener());
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Pins the dialog to the bottom of the screen at full width, with its height wrapping the
        // content.
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);  //此处可以设置dialog显示的位置
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    //打开监听接口
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        // Must be set before the user taps confirm, because the confirm handler calls it directly.
        this.clickListenerInterface = clickListenerInterface;
    }


    /**
     * The real count as typed, or null, after telling the user, when the field holds no integer.
     */
    private Integer readRealCount() {
        try {
            // Text such as "12" gives 12, while "", "-" or "1.5" throw and fall through to the
            // catch.
            return Integer.parseInt(goodsRealCount.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(), R.string.count_error, Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.dialog_confirm:
                    String bar = barcode.getText().toString();
                    // The recorded count is read back from its label, which the Goods constructor
                    // filled.
                    int warehousecount = Integer.parseInt(warehouse_num.getText().toString());
                    Integer realCount = readRealCount();
                    // An unreadable real count stops here, so the record is left untouched and the
                    // listener is not called.
                    if (realCount == null) return;
                    inventoryGoods.setGoodsName(goodsNameWareHouse.getText().toString());
                    inventoryGoods.setGoodsNum(barcode.getText().toString());
                    inventoryGoods.setExistingStock(Integer.parseInt(warehouse_num.getText().toString()));
                    inventoryGoods.setInventoryStock(Integer.parseInt(goodsRealCount.getText().toString()));
                    // Example: a real count of 8 and a recorded count of 10 give a profit/loss of
                    // -2, the same value passed as the third argument below.
                    inventoryGoods.setProfitLoss(Integer.parseInt(goodsRealCount.getText().toString()) - Integer.parseInt(warehouse_num.getText().toString()));
                    inventoryGoods.setImagePath(imagepath);
                    // The dialog stays open after this call, so the listener decides whether to
                    // dismiss it.
                    clickListenerInterface.doConfirm(bar, inventoryGoods, realCount - warehousecount);
                    break;
            }
        }
    }
}
