package jp.co.draralor.cameraforbus;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the bus-stop sign camera reader (a device): it reads no sign and closes at once
 * with RESULT_CANCELED, so TimetableFragment's camera path opens and returns without a result.
 */
public class VisionApiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
