package com.oblarel.NewCloudApp.activity;

import android.app.Activity;

public class DownLoadActivity extends Activity {
}
