package jp.co.draralor.cameraforbus;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the bus-stop sign camera reader (a device, its own package). The host answers it as an
 * outside activity (start command: result OK|CANCELED with the CameraForBusManager extras); if it is
 * ever started here it reads no sign and closes at once with RESULT_CANCELED.
 */
public class VisionApiActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
