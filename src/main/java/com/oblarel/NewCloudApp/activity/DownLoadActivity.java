/*
 * Shows a two-button download box whose title, text, button labels and image address all come from
 * string extras of the launching intent. The right button passes the DownloadAddress extra to the
 * system DownloadManager, with the AppName extra as the download's title. The image is fetched and
 * decoded on a worker thread and then set on the UI thread; if the fetch fails, the stack trace is
 * printed and the image stays empty. Either button ends the activity.
 */
package com.oblarel.NewCloudApp.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.NewCloudApp.appbywta.R;

import java.io.InputStream;
import java.net.URL;

/** The download box that a DownloadApp notice opens. */
public class DownLoadActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.box_title)).setText(intent.getStringExtra("BoxTitle"));
		((TextView) findViewById(R.id.box_content)).setText(intent.getStringExtra("BoxContent"));
		Button leftBtn = (Button) findViewById(R.id.left_btn);
		leftBtn.setText(intent.getStringExtra("LeftBtnName"));
		leftBtn.setOnClickListener(this);
		Button rightBtn = (Button) findViewById(R.id.right_btn);
		rightBtn.setText(intent.getStringExtra("RightBtnName"));
		rightBtn.setOnClickListener(this);
		final ImageView boxImg = (ImageView) findViewById(R.id.box_img);
		final String imgAddress = intent.getStringExtra("BoxImg");
		// Opening a URL stream on the main thread throws NetworkOnMainThreadException, so the
		// fetch runs on a plain thread; that thread is not tied to the activity's lifecycle.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(imgAddress).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// Views may only be changed on the UI thread. If decodeStream cannot decode
					// the bytes it gives null, and setting null leaves the view without an image.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							boxImg.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// a failed fetch leaves the image empty
					e.printStackTrace();
				}
			}
		}).start();
	}

	/** The right button downloads the app; either button closes the box. */
	@Override
	public void onClick(View v) {
		// The left button skips this block, so it only closes the box.
		if (v.getId() == R.id.right_btn) {
			DownloadManager.Request request = new DownloadManager.Request(
					Uri.parse(getIntent().getStringExtra("DownloadAddress")));
			request.setTitle(getIntent().getStringExtra("AppName"));
			((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
		}
		finish();
	}
}
