/*
 * Scan screen built on the zxing CaptureActivity. Once a code is decoded, its text is returned to
 * the caller as the SCAN_RESULT extra with RESULT_OK.
 */
package io.selvonix.lnjk.activity;

import android.content.Intent;

import com.google.zxing.Result;
import com.king.zxing.CaptureActivity;

import io.selvonix.lnjk.R;

public class ScanActivity extends CaptureActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    public void onResult(Result result) {
        // 这里处理解码完成后的结果，此处将参数回传到Activity处理
        super.onResult(result);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("SCAN_RESULT",result.getText());
        setResult(RESULT_OK, resultIntent);
    }
}
