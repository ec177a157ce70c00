// Stand-in for PictureSelector's picker screen (com.luck.picture.lib), written for this project. Gallery and camera
// are a device: this screen only waits; a run or test answers its result (see PictureSelector).
package com.luck.picture.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class PictureSelectorActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Waiting for a picture…");
        setContentView(text);
    }
}
