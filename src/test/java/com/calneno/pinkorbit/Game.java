/*
 * Each Game builds and resumes its own Main, makes extension objects through Main's run loop, and
 * attaches events that record, per object, the condition numbers that fired. Call create first,
 * then add events with on, then read fired, which idles the main looper so queued events run
 * before the record is read. Use openScanner and closeScanner as a pair, because closeScanner
 * answers the intent that openScanner saved. The static helpers build the byte layouts that
 * objects read at creation, and barcode pictures for the scanner's camera.
 */
package com.calneno.pinkorbit;

import static org.robolectric.Shadows.shadowOf;

import Extensions.CRunExtension;
import RunLoop.CObject;
import RunLoop.CRun;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.g2f2m.zbar.scanner.ZBarScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.MultiFormatWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Plays the game's part for the tests and the example: starts Main, creates objects from their stored data, adds events. */
public class Game
{
	/**
	 * setup() takes Main through create, start and resume, so every Game begins with a running
	 * game.
	 */
	public final ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
	public final Main main = controller.get();
	/**
	 * Only objects made by create get a list here, so on and fired work only for those objects.
	 */
	private final Map<CObject, List<Integer>> fired = new HashMap<>();
	/**
	 * Kept so that closeScanner returns the result to the request that started the scanner.
	 */
	private Intent toScanner;

	public CObject create(CRunExtension ext, byte[] data)
	{
		CObject ho = main.run.createObject(ext, data);
		fired.put(ho, new ArrayList<>());
		return ho;
	}

	/** An event that notes condition num of the object each time it fires, then runs then. */
	public void on(CObject ho, int num, Runnable then, Object... params)
	{
		main.run.addEvent(ho, num, () -> {
			fired.get(ho).add(num);
			then.run();
		}, params);
	}

	/** The conditions of the object that have fired since the last call. */
	public List<Integer> fired(CObject ho)
	{
		// Runs pending frames first, so events queued by earlier calls have fired before the list
		// is copied and cleared.
		frames();
		List<Integer> list = new ArrayList<>(fired.get(ho));
		fired.get(ho).clear();
		return list;
	}

	/** Opens the scanner screen that the game has just asked for; the game is paused meanwhile. */
	public ZBarScannerActivity openScanner()
	{
		// The game must have just started an activity for result; otherwise this call gets null
		// and fails here.
		toScanner = shadowOf(main).getNextStartedActivityForResult().intent;
		// Main is paused as Android pauses it when the scanner covers it.
		controller.pause();
		return Robolectric.buildActivity(ZBarScannerActivity.class, toScanner).setup().get();
	}

	/** The scanner screen has closed: its answer reaches the game, which resumes. */
	public void closeScanner(ZBarScannerActivity screen)
	{
		// receiveResult matches toScanner to its request and hands the scanner's result code and
		// data to Main's onActivityResult.
		shadowOf(main).receiveResult(toScanner, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		controller.resume();
	}

	public static Button button(Activity screen)
	{
		// The button is taken to be the last child of the activity's root layout; any other layout
		// fails the cast.
		ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		return (Button) layout.getChildAt(layout.getChildCount() - 1);
	}

	public void frames()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * CRun.FRAME_DELAY_MS));
	}

	/** A scanner object's stored data: four shorts, the image count, a 50-character string, the image handles. */
	public static byte[] scannerData(short... images)
	{
		// Bytes 0–7 stay zero, bytes 8–9 hold the count, bytes 10–59 stay zero for the string,
		// then one short per handle. For example, scannerData(4, 9) gives 64 bytes, with count 2
		// at byte 8 and 04 00 09 00 from byte 60.
		ByteBuffer data = ByteBuffer.allocate(10 + 50 + 2 * images.length).order(ByteOrder.LITTLE_ENDIAN);
		data.putShort(8, (short) images.length).position(60);
		for (short image : images)
			data.putShort(image);
		return data.array();
	}

	/** A push object's stored data: five shorts, the flags, the app ID and the sender ID as 65 Unicode characters. */
	public static byte[] pushData(int flags, String appId, String senderId)
	{
		// The flags go in bytes 10–11, the app ID in bytes 12–141 and the sender ID in bytes
		// 142–271, in UTF-16LE at 2 bytes a character, so each ID fits in 65 characters. All other
		// bytes stay zero. For example, "APP" fills bytes 12–17.
		ByteBuffer data = ByteBuffer.allocate(12 + 4 * 130).order(ByteOrder.LITTLE_ENDIAN);
		data.putShort(10, (short) flags).position(12);
		data.put(appId.getBytes(StandardCharsets.UTF_16LE)).position(12 + 130);
		data.put(senderId.getBytes(StandardCharsets.UTF_16LE));
		return data.array();
	}

	/** Writes a picture of the barcode (a blank one when text is null) and returns its path. */
	public static String picture(String text, BarcodeFormat format) throws Exception
	{
		Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFFFFFFF);
		if (text != null)
		{
			// Asks for a 240×240 matrix so that its cells map one to one onto the bitmap's pixels.
			BitMatrix matrix = new MultiFormatWriter().encode(text, format, 240, 240);
			for (int y = 0; y < 240; y++)
				for (int x = 0; x < 240; x++)
					if (matrix.get(x, y))
						bitmap.setPixel(x, y, 0xFF000000);
		}
		File file = File.createTempFile("camera", ".png");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}
}
