// Stand-in for SimpleZXing's CaptureActivity (com.acker.simplezxing), written for this project. The camera scanner
// is a device: this screen only waits; a run or test answers its result as the scanner would, with the scanned
// text under EXTRA_SCAN_RESULT.
package com.acker.simplezxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {
    public static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Waiting for a scan…");
        setContentView(text);
    }
}
