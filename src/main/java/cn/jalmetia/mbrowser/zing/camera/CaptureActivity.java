package cn.jalmetia.mbrowser.zing.camera;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
