// Replacement for the barcode scanner library's screen: outside code that can't be had here. The
// camera is a device and is stood in for by the picture file that the system property camera.frame
// names; the barcode in that picture is read with ZXing. The screen shows the picture, the
// crosshair and the cancel button as the caller sets them, and answers with the text it read.
package com.g2f2m.zbar.scanner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class ZBarScannerActivity extends Activity
{
	public static final String CAMERA_FRAME = "camera.frame";
	public static final int ERROR_CAMERA = 1001;
	public static final int ERROR_CANCELLED = 1002;

	// ZBar's symbol numbers and the ZXing formats that read them; the first match names a result.
	private static final int[] SYMBOLS = { 8, 9, 12, 13, 10, 14, 25, 34, 35, 38, 39, 57, 64, 93, 128 };
	private static final BarcodeFormat[] FORMATS = { BarcodeFormat.EAN_8, BarcodeFormat.UPC_E, BarcodeFormat.UPC_A,
			BarcodeFormat.EAN_13, BarcodeFormat.EAN_13, BarcodeFormat.EAN_13, BarcodeFormat.ITF, BarcodeFormat.RSS_14,
			BarcodeFormat.RSS_EXPANDED, BarcodeFormat.CODABAR, BarcodeFormat.CODE_39, BarcodeFormat.PDF_417,
			BarcodeFormat.QR_CODE, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128 };

	private ImageView picture;
	private int[] modes;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		modes = intent.getIntArrayExtra("SCAN_MODES");
		FrameLayout screen = new FrameLayout(this);
		picture = new ImageView(this);
		screen.addView(picture, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		if (intent.getBooleanExtra("cursorMode", false))
		{
			ImageView crosshair = new ImageView(this);
			byte[] png = intent.getByteArrayExtra("cursorImage");
			if (png != null)
			{
				crosshair.setImageBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
			}
			else
			{
				GradientDrawable placeholder = new GradientDrawable();
				placeholder.setColor(0x8000FF00);
				crosshair.setImageDrawable(placeholder);
			}
			// The rectangle carries the width and height in its right and bottom fields.
			Rect rect = intent.getParcelableExtra("cursorRect");
			FrameLayout.LayoutParams place = new FrameLayout.LayoutParams(rect.right, rect.bottom);
			if (intent.getBooleanExtra("cursorAuto", false))
			{
				place.gravity = Gravity.CENTER;
			}
			else
			{
				place.leftMargin = rect.left;
				place.topMargin = rect.top;
			}
			screen.addView(crosshair, place);
		}

		Button button = new Button(this);
		String text = intent.getStringExtra("ButtonText");
		button.setText(text == null || text.isEmpty() ? "Cancel" : text);
		button.setTextColor(colour(intent, "textColor", Color.WHITE));
		int textSize = intent.getIntExtra("textSize", 0);
		if (textSize > 0)
			button.setTextSize(textSize);
		int top = colour(intent, "topColor", Color.GRAY);
		int bottom = colour(intent, "botColor", Color.DKGRAY);
		int border = colour(intent, "borColor", Color.LTGRAY);
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed }, gradient(bottom, top, border));
		background.addState(new int[0], gradient(top, bottom, border));
		button.setBackground(background);
		button.setOnClickListener(v -> fail(ERROR_CANCELLED, "Scan cancelled"));
		screen.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		setContentView(screen);
	}

	/** A colour never set (0, fully transparent) takes the screen's own. */
	private static int colour(Intent intent, String name, int missing)
	{
		int colour = intent.getIntExtra(name, 0);
		return Color.alpha(colour) == 0 ? missing : colour;
	}

	private static GradientDrawable gradient(int top, int bottom, int border)
	{
		GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { top, bottom });
		drawable.setStroke(3, border);
		return drawable;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Unlike the scanner library, which keeps reading camera frames while the screen is open,
		// this reads the one picture once each time the screen resumes, on the main thread.
		String path = System.getProperty(CAMERA_FRAME);
		Bitmap frame = path == null ? null : BitmapFactory.decodeFile(path);
		if (frame == null)
		{
			fail(ERROR_CAMERA, "Camera could not be opened");
			return;
		}
		picture.setImageBitmap(frame);

		Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
		for (int i = 0; i < SYMBOLS.length; i++)
		{
			if (allowed(SYMBOLS[i]))
				formats.add(FORMATS[i]);
		}
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		try
		{
			Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
			Intent answer = new Intent();
			answer.putExtra("SCAN_RESULT", result.getText());
			for (int i = 0; i < SYMBOLS.length; i++)
			{
				if (FORMATS[i] == result.getBarcodeFormat() && allowed(SYMBOLS[i]))
				{
					answer.putExtra("SCAN_RESULT_TYPE", SYMBOLS[i]);
					break;
				}
			}
			setResult(RESULT_OK, answer);
			finish();
		}
		catch (NotFoundException e)
		{
			// No barcode that may be read: the screen stays until cancelled.
		}
	}

	private boolean allowed(int symbol)
	{
		if (modes == null)
			return true;
		for (int mode : modes)
		{
			if (mode == symbol)
				return true;
		}
		return false;
	}

	private void fail(int number, String info)
	{
		Intent answer = new Intent();
		answer.putExtra("ERROR_NUMBER", number);
		answer.putExtra("ERROR_INFO", info);
		setResult(RESULT_CANCELED, answer);
		finish();
	}
}
