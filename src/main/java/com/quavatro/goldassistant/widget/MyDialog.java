/*
 * Generic two-button confirmation dialog. The constructor only stores the title, message and
 * button labels; the view is built in onCreate, when the dialog is first created for display. Taps
 * on either button go through one shared listener that routes by view id to the caller's doConfirm
 * or doCancel, and the dialog never dismisses itself.
 */
package com.quavatro.goldassistant.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavatro.goldassistant.R;

public class MyDialog extends Dialog {

    private Context context;
    private String content;
    private String cancel;
    private String confirm;
    private String title;
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {

        void doConfirm();

        void doCancel();
    }


    /**
     * Only stores the texts; no views exist yet, so nothing here touches the layout.
     */
    public MyDialog(Context context, String title, String content, String confirm, String cancel) {
        super(context);
        this.context = context;
        this.title = title;
        this.content = content;
        this.confirm = confirm;
        this.cancel = cancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Binds the stored texts to the inflated layout and then sizes the window; onCreate calls it.
     */
    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.my_dialog, null);
        setContentView(view);
        TextView tv_Confirm = (TextView) view.findViewById(R.id.myDialog_confirm);
        TextView tv_Cancel = (TextView) view.findViewById(R.id.myDialog_Cancel);
        TextView et_title = (TextView) view.findViewById(R.id.title);
        TextView et_content = (TextView) view.findViewById(R.id.content);

        et_title.setText(title);
        et_content.setText(content);
        tv_Cancel.setText(cancel);
        tv_Confirm.setText(confirm);


        tv_Confirm.setOnClickListener(new clickListener());
        tv_Cancel.setOnClickListener(new clickListener());

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        // Sizes the dialog relative to the screen: on a 1080x1920 display it becomes 864 by 576
        // pixels, with the int cast truncating any fraction.
        lp.width = (int) (d.widthPixels * 0.8);
        lp.height = (int) (d.heightPixels * 0.3);
        dialogWindow.setAttributes(lp);
    }

    /**
     * Must be set before either button is tapped, since both routes call it directly.
     */
    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }


    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // One listener class serves both buttons, so the view id decides which callback runs.
            switch (v.getId()) {
                case R.id.myDialog_confirm:
                    clickListenerInterface.doConfirm();
                    break;
                case R.id.myDialog_Cancel:
                    clickListenerInterface.doCancel();
                    break;
            }
        }
    }
}
