package com.quavatro.goldassistant.widget;

import android.content.Context;

/**
 * Asks whether to leave without collecting the payment.
 */
public class TipsDialog extends MyDialog {

    public interface ClickListenerInterface extends MyDialog.ClickListenerInterface {
    }

    public TipsDialog(Context context) {
        super(context, "提示", "还未收款，确定离开吗？", "离开", "取消");
    }
}
