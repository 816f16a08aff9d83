/*
 * Each test starts with a resumed Main and a push object created with PWFLG_MULTIPLE and app ID
 * "APP", whose register condition has already fired. startPush puts an event on every condition,
 * so fired gives the order in which conditions fired, and expressions can be read afterwards.
 * Messages arrive by broadcast, by the alarms of local notifications, and by intents that open
 * Main. restart destroys the whole Main and builds another, so whatever is read after it is what
 * the object kept between runs.
 */
package com.calneno.pinkorbit;

import static Extensions.CRunPushWReceiver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Actions.CActExtension;
import Expressions.CValue;
import Extensions.CRunPushWReceiver;
import RunLoop.CObject;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PushTest
{
	private Game game;
	private CRunPushWReceiver push;
	private CObject pusher;

	@Before
	public void start()
	{
		// AsyncTask work then runs at once on the calling thread, so an action's results are seen
		// by the next fired call.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		game = new Game();
		// Register fires exactly once when the object is created.
		assertEquals(List.of(CNDONREGISTER), startPush(PWFLG_MULTIPLE, "APP"));
	}

	/** Creates a push object from its data, with an event for each condition; gives what fired at start. */
	private List<Integer> startPush(int flags, String appId)
	{
		push = new CRunPushWReceiver();
		pusher = game.create(push, Game.pushData(flags, appId, "SENDER"));
		for (int cnd = 0; cnd < CND_LAST; cnd++)
			game.on(pusher, cnd, () -> {}, "level");
		return fired();
	}

	/** The game closes and starts again. */
	private List<Integer> restart(int flags, String appId)
	{
		// The old Main goes through pause, stop and destroy before a new one starts, as when the
		// game is closed.
		game.controller.pause().stop().destroy();
		game = new Game();
		return startPush(flags, appId);
	}

	private List<Integer> fired()
	{
		return game.fired(pusher);
	}

	private String read(int num)
	{
		return pusher.expression(num).getString();
	}

	private void send(String json)
	{
		game.main.sendBroadcast(MainTest.message(json));
	}

	private ShadowAlarmManager alarms()
	{
		return shadowOf(game.main.getSystemService(AlarmManager.class));
	}

	/** A local notification that is due at once. */
	private void deliver(String title)
	{
		// With delay 0 the alarm is due at once, so firing it by hand delivers it without waiting.
		push.action(ACTSETLOCALNOTIFICATION, new CActExtension(title, "", "", 0));
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		game.frames();
	}

	private List<Notification> notifications()
	{
		return shadowOf(game.main.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	@Test
	public void theDeviceRegistersOnceOrReportsABadSetup()
	{
		String id = read(EXPGETREGID);
		// The registration ID survives a restart: registering again, with flags 0, gives the same
		// ID.
		assertFalse(id.isEmpty());
		assertEquals(List.of(CNDONREGISTER), restart(0, "APP"));
		assertEquals(id, read(EXPGETREGID));

		// An empty app ID makes registration fail; contains is used because other conditions may
		// fire too.
		assertTrue(restart(0, "").contains(CNDONERROR));
		assertFalse(read(EXPERROR).isEmpty());
	}

	@Test
	public void aMessageArrivesByBroadcastOrFromItsNotification() throws Exception
	{
		// "l" carries the link, and the whole JSON is the message.
		send("{\"title\":\"Hi\",\"l\":\"level7\"}");
		assertEquals(List.of(CNDONMESSAGE), fired());
		assertEquals("{\"title\":\"Hi\",\"l\":\"level7\"}", read(EXPGETMESSAGE));
		assertEquals("Hi", read(EXPGETTITLE));
		assertEquals("level7", read(EXPGETLINK));

		// While the game is paused, the local notification becomes a shown notification instead of
		// an event.
		game.controller.pause();
		deliver("Come back");
		assertEquals(1, notifications().size());
		// Sending the notification's PendingIntent starts Main with its data; passing that intent
		// to newIntent and resuming delivers it as a message.
		notifications().get(0).contentIntent.send();
		Intent opened = shadowOf(game.main.getApplication()).getNextStartedActivity();
		game.controller.newIntent(opened).resume();
		assertEquals(List.of(CNDONMESSAGE), fired());
		assertEquals("Come back", read(EXPGETTITLE));
		// A local notification carries no "l", so the link is empty.
		assertEquals("", read(EXPGETLINK));
	}

	@Test
	public void messageFiltersMatchTheCustomData()
	{
		push.action(ACTADDPUSHFILTER, new CActExtension("level"));
		push.action(ACTADDPUSHFILTER, new CActExtension("name"));
		push.action(ACTADDPUSHFILTER, new CActExtension("name"));
		push.action(ACTADDPUSHFILTER, new CActExtension("time"));
		push.action(ACTADDPUSHFILTER, new CActExtension("mode"));
		// The custom data "u" is itself a JSON string, escaped inside the outer JSON.
		send("{\"title\":\"t\",\"u\":\"{\\\"level\\\":7,\\\"name\\\":\\\"Ann\\\",\\\"time\\\":2.5,\\\"mode\\\":\\\"hard\\\"}\"}");
		// The filter condition fires after the message because the custom data has the "level"
		// key.
		assertEquals(List.of(CNDONMESSAGE, CNDONMESSAGEFILTER), fired());
		assertEquals(7, pusher.expression(EXPGETINTEGERFILTER, new CValue("level")).getInt());
		// 2.5 is truncated to 2, and a value that is not a number, such as "hard", reads as 0.
		assertEquals(2, pusher.expression(EXPGETINTEGERFILTER, new CValue("time")).getInt());
		assertEquals(0, pusher.expression(EXPGETINTEGERFILTER, new CValue("mode")).getInt());
		assertEquals("7", pusher.expression(EXPGETSTRINGFILTER, new CValue("level")).getString());
		assertEquals("", pusher.expression(EXPGETSTRINGFILTER, new CValue("name")).getString());

		send("{\"title\":\"t\"}");
		// With filters set, a message without custom data fires the message and then an error.
		assertEquals(List.of(CNDONMESSAGE, CNDONERROR), fired());
		assertEquals("No custom data received", read(EXPERROR));

		push.action(ACTCLEARPUSHFILTERS, new CActExtension());
		send("{\"title\":\"t\"}");
		// Once the filters are cleared, the same message fires only the message condition.
		assertEquals(List.of(CNDONMESSAGE), fired());
	}

	@Test
	public void tagsAreSentKeptReadAtStartAndRemoved()
	{
		push.action(ACTADDPUSHTAGI, new CActExtension("level", 3));
		push.action(ACTADDPUSHTAGS, new CActExtension("name", "Ann"));
		push.action(ACTADDPUSHTAGL, new CActExtension("items", "a,b"));
		push.action(ACTADDPUSHTAGI, new CActExtension("gone", 1));
		push.action(ACTADDPUSHTAGI, new CActExtension("gone", 1));
		// The send runs on a paused executor, so the clear arrives while the tags are still being
		// sent; runAll then finishes the send.
		PausedExecutorService worker = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(worker);
		push.action(ACTSENDPUSHTAG, new CActExtension());
		push.action(ACTCLEARPUSHTAG, new CActExtension()); // while the tags are being sent
		worker.runAll();
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		assertEquals(List.of(CNDONTAGSTARTED, CNDONTAGCOMPLETE), fired());

		restart(0, "APP");
		// Tags come back after a restart as "key=value," entries.
		String tags = read(EXPGETTAGS);
		assertTrue(tags, tags.contains("level=3,") && tags.contains("name=Ann,") && !tags.contains("gone"));

		push.action(ACTCLEARPUSHTAG, new CActExtension());
		push.action(ACTSENDPUSHTAG, new CActExtension());
		// After a clear there is nothing to send, so no condition fires.
		assertEquals(List.of(), fired());
		push.action(ACTREMOVEPUSHTAG, new CActExtension());
		assertEquals(List.of(CNDONTAGSTARTED, CNDONTAGCOMPLETE), fired());
		restart(0, "APP");
		// Remove sends the removal, and the restarted object has no tags left.
		assertEquals("", read(EXPGETTAGS));

		restart(0, "");
		push.action(ACTADDPUSHTAGI, new CActExtension("level", 3));
		push.action(ACTSENDPUSHTAG, new CActExtension());
		// Without an app ID the send starts and then fails.
		assertEquals(List.of(CNDONTAGSTARTED, CNDONERROR), fired());
	}

	@Test
	public void aliasAndFavouriteNumberAreSentAsTags()
	{
		push.action(ACTSENDALIASFAV, new CActExtension("Ann", "42"));
		assertEquals(List.of(CNDONTAGSTARTED, CNDONTAGCOMPLETE), fired());
		push.action(ACTSENDALIASFAV, new CActExtension("Bo", "seven"));
		// "seven" is not a number, so error fires first and the alias is sent anyway.
		assertEquals(List.of(CNDONERROR, CNDONTAGSTARTED, CNDONTAGCOMPLETE), fired());
		restart(0, "APP");
		String tags = read(EXPGETTAGS);
		// The favourite number kept is still the earlier 42.
		assertTrue(tags, tags.contains("Alias=Bo,") && tags.contains("FavNumber=42,"));
	}

	@Test
	public void stopPushStopsDeliveryAndStartPushResumesIt()
	{
		push.action(ACTSTOPPUSH, new CActExtension());
		send("{\"title\":\"t\"}");
		// While push is stopped, a broadcast message fires nothing.
		assertEquals(List.of(), fired());
		push.action(ACTSTARTPUSH, new CActExtension());
		send("{\"title\":\"t\"}");
		assertEquals(List.of(CNDONMESSAGE), fired());
	}

	@Test
	public void locationsAreSentWhileTrackingAndOnRequest()
	{
		shadowOf(game.main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(1.5);
		here.setLongitude(2.5);
		push.action(ACTSTARTGEO, new CActExtension());
		shadowOf(game.main.getSystemService(LocationManager.class)).simulateLocation(here);
		game.frames();
		// The frames let the location update reach the object, which stores it as
		// "latitude,longitude".
		assertEquals("1.5,2.5", lastLocation());

		push.action(ACTSTOPGEO, new CActExtension());
		here.setLatitude(3.5);
		shadowOf(game.main.getSystemService(LocationManager.class)).simulateLocation(here);
		game.frames();
		// After ACTSTOPGEO the new latitude 3.5 is not stored, so the stored value is still
		// 1.5,2.5.
		assertEquals("1.5,2.5", lastLocation());

		push.action(ACTPUSHLOCATION, new CActExtension(5.5, 6.5));
		// A location given by action is stored at once, without frames.
		assertEquals("5.5,6.5", lastLocation());
	}

	private String lastLocation()
	{
		// null when no location was ever stored.
		return game.main.getSharedPreferences("com.arellomobile.android.push", 0).getString("last_location", null);
	}

	@Test
	public void notificationsFollowTheStyleSoundAndVibrateSettings()
	{
		restart(PWFLG_SINGLE | PWFLG_NONE, "APP");
		// Push is stopped, so only shown notifications are checked. With these flags, two
		// deliveries leave one notification, which shows the later text with vibration and no
		// sound.
		push.action(ACTSTOPPUSH, new CActExtension());
		deliver("one");
		deliver("two");
		assertEquals(1, notifications().size());
		Notification shown = notifications().get(0);
		assertEquals("two", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNull(shown.sound);
		assertNotNull(shown.vibrate);

		push.action(ACTSETNOTIFICATIONSTYLE, new CActExtension(0));
		push.action(ACTSETSOUNDSTYLE, new CActExtension(2));
		push.action(ACTSETVIBRATESTYLE, new CActExtension(0));
		// With the ringer silent, sound style 2 still sets a sound, as the asserts below show.
		game.main.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		deliver("three");
		deliver("four");
		// Style 0 keeps each notification, so two more deliveries raise the count from 1 to 3.
		assertEquals(3, notifications().size());
		assertNotNull(notifications().get(2).sound);
		assertNull(notifications().get(2).vibrate);

		push.action(ACTSETSOUNDSTYLE, new CActExtension(1));
		push.action(ACTSETVIBRATESTYLE, new CActExtension(2));
		deliver("five");
		// Sound style 1 drops the sound and vibrate style 2 sets vibration, with the ringer still
		// silent.
		assertNull(notifications().get(3).sound);
		assertNotNull(notifications().get(3).vibrate);
	}

	@Test
	public void aLocalNotificationArrivesAfterItsDelayAndIsClearedAtStart()
	{
		push.action(ACTSETLOCALNOTIFICATION, new CActExtension("Wake", "B", "{}", 60));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// The alarm is due 60 s after the action, checked to within 1 s.
		assertEquals(60_000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 1000);
		alarms().fireAlarm(alarm);
		// Fired while the game runs, the alarm fires the message condition directly.
		assertEquals(List.of(CNDONMESSAGE), fired());
		assertEquals("Wake", read(EXPGETTITLE));
		// In the message JSON the second text is kept under "b" and the custom data under "u".
		assertTrue(read(EXPGETMESSAGE), read(EXPGETMESSAGE).contains("\"b\":\"B\"") && read(EXPGETMESSAGE).contains("\"u\":\"{}\""));

		push.action(ACTSETLOCALNOTIFICATION, new CActExtension("Later", "", "", 60));
		restart(0, "APP");
		// A pending local notification does not outlive a restart: the new start leaves no alarm
		// scheduled.
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void aPushedNotificationIntentReachesTheGame()
	{
		push.action(ACTPUSHNOTIFICATION, new CActExtension("{\"title\":\"Pushed\"}"));
		Intent started = shadowOf(game.main).getNextStartedActivity();
		// Pushing a notification starts Main itself with the message; passing that intent to
		// newIntent delivers it.
		assertEquals(Main.class.getName(), started.getComponent().getClassName());
		game.controller.newIntent(started);
		assertEquals(List.of(CNDONMESSAGE), fired());
		assertEquals("Pushed", read(EXPGETTITLE));
	}

	@Test
	public void theServiceReportsUnregistrationAndItsErrors()
	{
		// The action is the package name followed by the push service's registration action.
		Intent report = new Intent("com.calneno.pinkorbit.com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION");
		game.main.sendBroadcast(new Intent(report).putExtra("UNREGISTER_EVENT", read(EXPGETREGID)));
		assertEquals(List.of(CNDONUNREGISTER), fired());
		// An UNREGISTER_ERROR_EVENT extra fires error, and its text becomes EXPERROR.
		game.main.sendBroadcast(new Intent(report).putExtra("UNREGISTER_ERROR_EVENT", "Service unreachable"));
		assertEquals(List.of(CNDONERROR), fired());
		assertEquals("Service unreachable", read(EXPERROR));
	}
}
