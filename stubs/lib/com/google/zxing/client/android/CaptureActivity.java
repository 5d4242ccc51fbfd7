// Stand-in for the zxing barcode scanner screen (camera): a plain screen that says scanning is not
// available and closes with RESULT_CANCELED.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TextView text = new TextView(this);
    text.setGravity(Gravity.CENTER);
    text.setText("扫码不可用 / No camera scanner");
    setContentView(text);
    setResult(RESULT_CANCELED);
  }
}
