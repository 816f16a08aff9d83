/*
 * Walks through a whole session. The scanner starts and either reads the camera picture or is
 * cancelled by its button; then a push object registers, filters on "level" and receives a local
 * notification five seconds later. Each step prints what its event sees, so the output shows the
 * order of conditions and the values of expressions. Camera and storage are enabled before any
 * object exists.
 */
package com.calneno.pinkorbit;

import static org.robolectric.Shadows.shadowOf;

import Actions.CActExtension;
import Expressions.CValue;
import Extensions.CRunPushWReceiver;
import Extensions.CRunScan;
import RunLoop.CObject;

import android.Manifest;
import android.app.AlarmManager;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.g2f2m.zbar.scanner.ZBarScannerActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The start: Android (Robolectric) launches Main, the game creates a scanner and a push object and plays a few events.
 * Run: mvn -q test -Dtest=GameExample -Dcamera.frame=PATH (the picture that the camera sees).
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample
{
	@Test
	public void play()
	{
		Game game = new Game();
		Main main = game.main;
		// Without this feature the scanner reports an error at once instead of opening its screen,
		// as ScanTest shows.
		shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// When the property is not set, the scanner's camera cannot open and the scan ends in an
		// error.
		System.out.println("Main started; camera picture: " + System.getProperty(ZBarScannerActivity.CAMERA_FRAME));

		CRunScan scan = new CRunScan();
		CObject scanner = game.create(scan, Game.scannerData());
		game.on(scanner, CRunScan.CNDONSCANOK, () -> System.out.println("On scan OK: result "
				+ read(scanner, CRunScan.EXPRESULTSTRING) + ", error " + read(scanner, CRunScan.EXPERROR)));
		game.on(scanner, CRunScan.CNDONSCANCANCEL, () -> System.out.println("On scan cancelled: error " + read(scanner, CRunScan.EXPERROR)));
		game.on(scanner, CRunScan.CNDONSCANERROR, () -> System.out.println("On scan error: error " + read(scanner, CRunScan.EXPERROR)));
		// The button text is set before the scan starts so that the scanner screen shows it.
		scan.action(CRunScan.ACTSETBTTEXT, new CActExtension("Back"));
		scan.action(CRunScan.ACTSTARTSCAN, new CActExtension());
		ZBarScannerActivity screen = game.openScanner();
		// A picture with a readable code makes the scanner finish by itself; otherwise only the
		// button closes it.
		if (!screen.isFinishing())
		{
			System.out.println("No barcode read: the user presses the scanner's button");
			Game.button(screen).performClick();
		}
		game.closeScanner(screen);
		// Lets the scanner's result event run before the push object is made.
		game.frames();

		CRunPushWReceiver push = new CRunPushWReceiver();
		// Registration is seen in the frames at the next game.frames() call, once all four events
		// exist.
		CObject pusher = game.create(push, Game.pushData(CRunPushWReceiver.PWFLG_MULTIPLE, "PINK-ORBIT", "424242"));
		game.on(pusher, CRunPushWReceiver.CNDONREGISTER, () -> System.out.println("On register: registration ID " + read(pusher, CRunPushWReceiver.EXPGETREGID)));
		game.on(pusher, CRunPushWReceiver.CNDONERROR, () -> System.out.println("On error: " + read(pusher, CRunPushWReceiver.EXPERROR)));
		game.on(pusher, CRunPushWReceiver.CNDONMESSAGE, () -> System.out.println("On message: message " + read(pusher, CRunPushWReceiver.EXPGETMESSAGE)
				+ ", title " + read(pusher, CRunPushWReceiver.EXPGETTITLE)));
		// The trailing "level" is this condition's parameter, the filter key it fires for;
		// EXPGETINTEGERFILTER then reads that key's value, 7 here.
		game.on(pusher, CRunPushWReceiver.CNDONMESSAGEFILTER, () -> System.out.println("On message filter matched: level, integer value "
				+ pusher.expression(CRunPushWReceiver.EXPGETINTEGERFILTER, new CValue("level")).getInt()), "level");
		game.frames();
		push.action(CRunPushWReceiver.ACTADDPUSHFILTER, new CActExtension("level"));
		// The parameters are the title, an empty second text, custom data holding level 7, and the
		// delay in seconds.
		push.action(CRunPushWReceiver.ACTSETLOCALNOTIFICATION, new CActExtension("Orbit reached", "", "{\"level\":7}", 5));
		System.out.println("Local notification scheduled in 5 s");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		ShadowAlarmManager alarms = shadowOf(main.getSystemService(AlarmManager.class));
		// Idling lets the time pass, but the scheduled alarm only fires when fireAlarm is called,
		// which delivers the notification's message.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		game.frames();
		game.controller.pause().stop().destroy();
	}

	/**
	 * Reads a string expression that takes no parameter.
	 */
	private static String read(CObject ho, int num)
	{
		return ho.expression(num).getString();
	}
}
