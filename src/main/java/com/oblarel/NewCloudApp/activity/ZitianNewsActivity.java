package com.oblarel.NewCloudApp.activity;

import android.app.Activity;

public class ZitianNewsActivity extends Activity {
}
