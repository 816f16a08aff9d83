/*
 * Each test has a camera feature, an image bank holding a 3×2 image under handle 9, and a scanner
 * created with handles 4 and 9, with an event on each of its three result conditions. startScan
 * sets the picture the scanner's camera reads, starts the scan and opens the screen the game asked
 * for. The test then closes that screen so the result reaches the object. The camera property is
 * cleared after each test, so the next one starts with no picture.
 */
package com.calneno.pinkorbit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Actions.CActExtension;
import Banks.CImage;
import Extensions.CRunScan;
import RunLoop.CObject;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.g2f2m.zbar.scanner.ZBarScannerActivity;
import com.google.zxing.BarcodeFormat;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanTest
{
	private Game game;
	private CRunScan scan;
	private CObject scanner;

	@Before
	public void start()
	{
		game = new Game();
		shadowOf(game.main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// Three opaque white pixels over three transparent black ones, in ARGB.
		game.main.run.imageBank.addImage((short) 9, new CImage(3, 2, new int[] { -1, -1, -1, 0, 0, 0 }));
		scan = new CRunScan();
		// Handle 4 has no image in the bank; the crosshair settings below pick an image by its
		// index in this list.
		scanner = game.create(scan, Game.scannerData((short) 4, (short) 9));
		for (int cnd : new int[] { CRunScan.CNDONSCANOK, CRunScan.CNDONSCANCANCEL, CRunScan.CNDONSCANERROR })
			game.on(scanner, cnd, () -> {});
	}

	@After
	public void noCamera()
	{
		System.clearProperty(ZBarScannerActivity.CAMERA_FRAME);
	}

	private ZBarScannerActivity startScan(String cameraPicture)
	{
		// When no picture is set, the scanner's camera cannot open.
		if (cameraPicture != null)
			System.setProperty(ZBarScannerActivity.CAMERA_FRAME, cameraPicture);
		scan.action(CRunScan.ACTSTARTSCAN, new CActExtension());
		return game.openScanner();
	}

	private int error()
	{
		return scanner.expression(CRunScan.EXPERROR).getInt();
	}

	@Test
	public void cameraAndStoragePermissionsAreAskedAndTheAnswerTaken() throws Exception
	{
		// The permission request is made during the frames after creation.
		game.frames();
		String[] asked = shadowOf(game.main).getLastRequestedPermission().requestedPermissions;
		assertTrue(Arrays.asList(asked).containsAll(List.of(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
		// The field is private, so it is read by reflection.
		Field enabled = CRunScan.class.getDeclaredField("enabled_perms");
		enabled.setAccessible(true);
		assertFalse(enabled.getBoolean(scan));

		shadowOf(game.main.getApplication()).grantPermissions(asked);
		// All zeros, because PackageManager.PERMISSION_GRANTED is 0, so every permission answers
		// as granted.
		int[] granted = new int[asked.length];
		game.main.onRequestPermissionsResult(shadowOf(game.main).getLastRequestedPermission().requestCode, asked, granted);
		assertTrue(enabled.getBoolean(scan));
	}

	@Test
	public void aBarcodeReadFiresScanOkOnceWithItsText() throws Exception
	{
		ZBarScannerActivity screen = startScan(Game.picture("ORBIT-42", BarcodeFormat.QR_CODE));
		// A readable code makes the screen finish on its own, before any button press.
		assertTrue(screen.isFinishing());
		game.closeScanner(screen);
		assertEquals(List.of(CRunScan.CNDONSCANOK), game.fired(scanner));
		assertEquals("ORBIT-42", scanner.expression(CRunScan.EXPRESULTSTRING).getString());
		assertEquals(0, error());

		// Pausing and resuming again does not fire the result a second time.
		game.controller.pause().resume();
		assertEquals(List.of(), game.fired(scanner));
	}

	@Test
	public void theScannerButtonCancels() throws Exception
	{
		// A blank picture has no code, so the screen stays open until its button is pressed.
		ZBarScannerActivity screen = startScan(Game.picture(null, null));
		assertFalse(screen.isFinishing());
		Game.button(screen).performClick();
		game.closeScanner(screen);
		assertEquals(List.of(CRunScan.CNDONSCANCANCEL), game.fired(scanner));
		assertEquals(1002, error());
	}

	@Test
	public void noCameraOrACameraThatCannotOpenFiresScanError()
	{
		shadowOf(game.main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		scan.action(CRunScan.ACTSTARTSCAN, new CActExtension());
		assertNull(shadowOf(game.main).getNextStartedActivityForResult());
		// Without a camera feature no screen starts, and the error fires at once with code 1004.
		assertEquals(List.of(CRunScan.CNDONSCANERROR), game.fired(scanner));
		assertEquals(1004, error());

		shadowOf(game.main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// With a camera but no picture, the screen closes with ERROR_CAMERA, which the object
		// passes on as its error.
		ZBarScannerActivity screen = startScan(null);
		game.closeScanner(screen);
		assertEquals(List.of(CRunScan.CNDONSCANERROR), game.fired(scanner));
		assertEquals(ZBarScannerActivity.ERROR_CAMERA, error());
	}

	@Test
	public void theCrosshairAndButtonSettingsAreShown() throws Exception
	{
		scan.action(CRunScan.ACTSETCHMODE, new CActExtension(1));
		// Index 1 picks the second handle in the scanner's data, 9, so the crosshair bitmap is 3
		// pixels wide.
		scan.action(CRunScan.ACTSETCHIMAGE, new CActExtension(1));
		// Auto position 1 applies the position and size set next as margins and layout size: 10,
		// 20, 40, 50.
		scan.action(CRunScan.ACTSETCHAUTOPOS, new CActExtension(1));
		scan.action(CRunScan.ACTSETCHPOS, new CActExtension(10, 20));
		scan.action(CRunScan.ACTSETCHSIZE, new CActExtension(40, 50));
		scan.action(CRunScan.ACTSETBTTEXT, new CActExtension("Stop"));
		scan.action(CRunScan.ACTSETBTTXTCOLOR, new CActExtension(0xFFFF0000));
		scan.action(CRunScan.ACTSETBTTXTFONTSIZE, new CActExtension(18));
		scan.action(CRunScan.ACTSETBTGRDCOLOR, new CActExtension(0xFF0000FF, 0xFF00FF00));
		scan.action(CRunScan.ACTSETBTBRDCOLOR, new CActExtension(0xFFFFFF00));
		ZBarScannerActivity screen = startScan(Game.picture(null, null));

		ViewGroup layout = (ViewGroup) Game.button(screen).getParent();
		// The crosshair is the second child of the layout that holds the button.
		ImageView crosshair = (ImageView) layout.getChildAt(1);
		FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) crosshair.getLayoutParams();
		assertArrayEquals(new int[] { 10, 20, 40, 50 }, new int[] { place.leftMargin, place.topMargin, place.width, place.height });
		assertEquals(3, ((BitmapDrawable) crosshair.getDrawable()).getBitmap().getWidth());

		Button button = Game.button(screen);
		assertEquals("Stop", button.getText().toString());
		assertEquals(0xFFFF0000, button.getCurrentTextColor());
		// The font size is in scaled pixels, so dividing by scaledDensity gives 18 back.
		assertEquals(18f, button.getTextSize() / screen.getResources().getDisplayMetrics().scaledDensity, 0.01f);
		// getCurrent gives the drawable now shown, whether or not the background has states.
		GradientDrawable background = (GradientDrawable) button.getBackground().getCurrent();
		assertArrayEquals(new int[] { 0xFF0000FF, 0xFF00FF00 }, background.getColors());
		assertEquals(0xFFFFFF00, shadowOf(background).getStrokeColor());

		scan.action(CRunScan.ACTSETCHAUTOPOS, new CActExtension(0));
		screen = startScan(Game.picture(null, null));
		ViewGroup centred = (ViewGroup) Game.button(screen).getParent();
		// Auto position 0 centres the crosshair instead of placing it by margins.
		assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) centred.getChildAt(1).getLayoutParams()).gravity);
	}

	@Test
	public void theScanModeLimitsWhatIsRead() throws Exception
	{
		String qrCode = Game.picture("ORBIT-64", BarcodeFormat.QR_CODE);
		// The list is split on commas and blank entries are dropped, so ", 64, 128,,,13, " gives
		// 64, 128, 13.
		scan.action(CRunScan.ACTSETSCANMODE, new CActExtension(", 64, 128,,,13, "));
		ZBarScannerActivity screen = startScan(qrCode);
		assertArrayEquals(new int[] { 64, 128, 13 }, screen.getIntent().getIntArrayExtra("SCAN_MODES"));
		assertEquals(64, shadowOf(screen).getResultIntent().getIntExtra("SCAN_RESULT_TYPE", 0));

		scan.action(CRunScan.ACTSETSCANMODE, new CActExtension("128, 13"));
		// Without 64 in the modes, the QR picture is not read and the screen stays open.
		assertFalse(startScan(qrCode).isFinishing());
	}
}
