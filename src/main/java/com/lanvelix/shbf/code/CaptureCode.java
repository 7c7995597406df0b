/*
 * Barcode scanning screen that hands decoded text back to the activity that started it. The
 * capture base class calls handleDecode with a result. Empty text shows a failure toast. Other
 * text is returned under Unified.CAPTURE_RESULT in the "resultString" extra. onCreate caches the
 * App instance used for the toasts.
 */
package com.lanvelix.shbf.code;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;

import com.google.zxing.Result;
import com.lanvelix.shbf.R;
import com.lanvelix.shbf.app.App;
import com.lanvelix.shbf.util.MyLog;
import com.lanvelix.shbf.util.Unified;
import com.lanvelix.shbf.zxing.AbstractCaptureActivity;

public class CaptureCode extends AbstractCaptureActivity implements SurfaceHolder.Callback {


    public App mApp;

    MyLog mylog = new MyLog(CaptureCode.class.getSimpleName());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = App.getInstance();

    }


    @Override
    public void handleDecode(Result obj, Bitmap barcode, float scaleFactor) {
        // Tells the inactivity timer inherited from the base class that a scan happened.
        inactivityTimer.onActivity();
        String resultString = obj.getText();
        if (resultString.equals("")) {
            mApp.showToast(getString(R.string.str_capture_fail));
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("resultString", resultString);
            // Callers read Unified.CAPTURE_RESULT and the "resultString" extra; both must stay in
            // step with them.
            setResult(Unified.CAPTURE_RESULT, resultIntent);
            mApp.showToast(getString(R.string.str_capture_success));
        }
        // Runs on both branches, so an empty scan still closes the screen, and this method sets no
        // result for it.
        finish();
    }

    /**
     * Empty on purpose in effect: the bill and input buttons do nothing on this screen.
     */
    @Override
    public void btnBillOnClick(View v) {

    }

    @Override
    public void btnInputOnClick(View v) {

    }
}
