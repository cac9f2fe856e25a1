/*
 * Opening the camera needs both a live preview surface and a resumed activity, so startCamera is
 * called from surfaceCreated, onResume and the permission answer, and returns early unless the
 * surface exists and no camera is open. Frames arrive one at a time through a one-shot preview
 * callback. A frame is decoded on the worker thread, and the result goes back to the main thread,
 * which either finishes with the text or asks for one more frame. The next frame is requested only
 * after the previous one has been decoded.
 */
package com.solvotec.nccs.scan;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solvotec.nccs.R;
import com.solvotec.nccs.activities.AddDTUActivity;
import com.solvotec.nccs.activities.base.BaseControlActivity;

/**
 * QR code scanner: decodes camera preview frames one at a time on a worker thread and finishes
 * with result AddDTUActivity.MIPCAACT and the text under "result". Without a camera (or its
 * permission) the screen stays open with no preview.
 */
public class MipcaActivityCapture extends BaseControlActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private Camera camera;
	private Camera.Size size;
	private SurfaceHolder holder;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/**
	 * Created with the activity on the main thread, so the posted results touch the camera and
	 * finish the activity on that thread.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * Used only on the decode thread, and reset after each attempt in decode.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
		// The looper of this thread runs the decode jobs off the UI thread; it is quit in
		// onDestroy.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
		// Runtime permission exists only from API 23; while it is missing, Camera.open throws and
		// startCamera's catch leaves the screen with no preview.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Runs whatever the answer; after a denial the open fails and is caught.
		startCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startCamera();
	}

	@Override
	protected void onPause() {
		// The camera is released on every pause, because Camera.open fails while another client
		// holds it; onResume opens it again.
		stopCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		decodeThread.quit();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		startCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.holder = null;
		stopCamera();
	}

	private void startCamera() {
		// Makes repeated calls harmless: the camera is opened only once, and only when there is a
		// surface to show it on.
		if (camera != null || holder == null) {
			return;
		}
		try {
			camera = Camera.open();
			// Rotates only what is shown; the byte frames passed to onPreviewFrame keep the
			// sensor's orientation.
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// Read once here; onPreviewFrame needs these dimensions to interpret each frame
			// buffer, whose first width*height bytes are the luminance plane that
			// PlanarYUVLuminanceSource reads.
			size = parameters.getPreviewSize();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// Requests just the next frame; each later frame is requested again from the main
			// thread after a failed decode.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			// no camera, or no permission yet
			stopCamera();
		}
	}

	private void stopCamera() {
		if (camera != null) {
			// Stops any further frame callbacks before the camera is released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// Dimensions are copied on the main thread so the worker does not read the field later.
		final int width = size.width, height = size.height;
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A frame decoded after finishing has begun is ignored. No new frame is
						// requested once stopCamera has cleared the camera; startCamera requests
						// one itself.
						if (text != null && !isFinishing()) {
							setResult(AddDTUActivity.MIPCAACT, new Intent().putExtra("result", text));
							finish();
						} else if (camera != null) {
							camera.setOneShotPreviewCallback(MipcaActivityCapture.this);
						}
					}
				});
			}
		});
	}

	private String decode(byte[] data, int width, int height) {
		try {
			// The crop covers the whole frame, and false means it is not mirrored; a frame without
			// a readable code throws, and the catch turns that into null.
			return reader.decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))))
					.getText();
		} catch (Exception e) {
			// no QR code in this frame
			return null;
		} finally {
			// Clears the reader's state so every frame is decoded from scratch.
			reader.reset();
		}
	}
}
