package com.quavatro.goldassistant.widget;

import android.content.Context;

/**
 * Asks whether to deliver the order now.
 */
public class DeliverDialog extends MyDialog {

    public interface ClickListenerInterface extends MyDialog.ClickListenerInterface {
    }

    public DeliverDialog(Context context) {
        super(context, "发货", "确定立即发货吗？", "发货", "取消");
    }
}
