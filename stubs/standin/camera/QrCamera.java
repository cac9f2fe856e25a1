// Stand-in for the phone's camera under Robolectric (shadows registered in src/test/resources/robolectric.properties):
// a back camera that offers autofocus modes and answers each preview-frame request with an NV21 frame of its preview
// size showing the QR code of the text held before it (show), drawn with zxing's encoder; and a preview surface that
// becomes ready once its view is attached to a window.
package standin.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(Camera.class)
public class QrCamera extends ShadowCamera {
	private static String shown;
	private Camera.PreviewCallback oneShot;

	/** Holds a QR code of text before the camera; null takes it away. */
	public static void show(String text) {
		shown = text;
	}

	@Resetter
	public static void reset() {
		shown = null;
	}

	@Implementation
	protected Camera.Parameters getParameters() {
		Camera.Parameters p = super.getParameters();
		p.set("focus-mode-values", "auto,continuous-picture");
		return p;
	}

	/** The next frame arrives on the caller's looper, as on a phone. */
	@Implementation
	protected void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
		super.setOneShotPreviewCallback(cb);
		oneShot = cb;
		if (cb != null)
			new Handler(Looper.myLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (oneShot == null || !isPreviewing() || isReleased() || getPreviewDisplay() == null)
						return;
					Camera.Size size = getParameters().getPreviewSize();
					oneShot = null;
					invokePreviewCallback(frame(size.width, size.height));
					if (oneShot == null)
						QrCamera.super.setOneShotPreviewCallback(null);
				}
			});
	}

	/** NV21: a white luminance plane with the code centred in black, then neutral chroma. */
	private static byte[] frame(int w, int h) {
		byte[] nv21 = new byte[w * h * 3 / 2];
		Arrays.fill(nv21, 0, w * h, (byte) 255);
		Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
		if (shown == null)
			return nv21;
		int side = Math.min(w, h) * 3 / 4;
		BitMatrix code;
		try {
			code = new QRCodeWriter().encode(shown, BarcodeFormat.QR_CODE, side, side);
		} catch (WriterException e) {
			throw new IllegalArgumentException(e);
		}
		int x0 = (w - code.getWidth()) / 2, y0 = (h - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++)
			for (int x = 0; x < code.getWidth(); x++)
				if (code.get(x, y))
					nv21[(y0 + y) * w + x0 + x] = 0;
		return nv21;
	}

	/** The preview surface: created when its view is attached to a window. */
	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView {
		@Implementation
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			FakeSurfaceHolder holder = getFakeSurfaceHolder();
			for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
				cb.surfaceCreated(holder);
		}
	}
}
