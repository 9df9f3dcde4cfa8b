package cn.jalmetia.client3.ui;

import android.app.Activity;

public class BusinessCircleActivity extends Activity {
}
