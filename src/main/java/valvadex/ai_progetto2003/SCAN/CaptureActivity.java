package valvadex.ai_progetto2003.SCAN;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * Shows the camera preview and decodes its frames until one holds a code, then shows the
 * code's title, contents and action buttons. The decoded text goes to the "result" preferences,
 * where QR_Pro_Scanner reads it when this screen returns RESULT_OK.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceView preview;
	private boolean hasSurface;
	private boolean decoded;
	private int width;
	private int height;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		preview = (SurfaceView) findViewById(R.id.preview_view);
		preview.getHolder().addCallback(this);
		preview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Once a code is shown, the camera is not needed again.
		if (decoded) {
			return;
		}
		camera = Camera.open();
		Camera.Size size = camera.getParameters().getPreviewSize();
		width = size.width;
		height = size.height;
		camera.setPreviewCallback(this);
		// When the surface still exists from before the pause, surfaceCreated is not called again.
		if (hasSurface) {
			startPreview(preview.getHolder());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview(holder);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			return;
		}
		camera.startPreview();
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Each NV21 frame is decoded from its Y plane; a frame without a code is dropped.
	 */
	public void onPreviewFrame(byte[] data, Camera camera) {
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data, width, height)));
		Result result;
		try {
			result = reader.decodeWithState(bitmap);
		} catch (ReaderException e) {
			return;
		} finally {
			reader.reset();
		}
		decoded = true;
		releaseCamera();
		showResult(result);
	}

	private void showResult(Result result) {
		final ResultHandler handler = ResultHandlerFactory.makeResultHandler(this, result);
		preview.setVisibility(View.GONE);
		findViewById(R.id.result_view).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.type_text_view)).setText(handler.getDisplayTitle());
		((TextView) findViewById(R.id.contents_text_view)).setText(handler.getDisplayContents());
		LinearLayout buttons = (LinearLayout) findViewById(R.id.result_button_view);
		for (int i = 0; i < handler.getButtonCount(); i++) {
			final int index = i;
			Button button = new Button(this);
			button.setText(handler.getButtonText(i));
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					handler.handleButtonPress(index);
				}
			});
			buttons.addView(button);
		}
		Editor editor = getSharedPreferences("result", Context.MODE_PRIVATE).edit();
		editor.putString("result", result.getText());
		editor.commit();
		setResult(RESULT_OK);
	}

	/**
	 * The luminance of a camera frame: the first width * height bytes, the Y plane of NV21.
	 */
	private static final class PlanarYUVLuminanceSource extends LuminanceSource {

		private final byte[] yuv;

		PlanarYUVLuminanceSource(byte[] yuv, int width, int height) {
			super(width, height);
			this.yuv = yuv;
		}

		@Override
		public byte[] getRow(int y, byte[] row) {
			if (row == null || row.length < getWidth()) {
				row = new byte[getWidth()];
			}
			System.arraycopy(yuv, y * getWidth(), row, 0, getWidth());
			return row;
		}

		@Override
		public byte[] getMatrix() {
			byte[] matrix = new byte[getWidth() * getHeight()];
			System.arraycopy(yuv, 0, matrix, 0, matrix.length);
			return matrix;
		}
	}
}
