/*
 * Checks that Main makes itself the runtime instance, shows the run's view and passes its life and
 * intents to its objects. Push messages reach the object only while Main is resumed, an opening
 * intent delivers one, and after destroy no receiver for push broadcasts remains.
 */
package com.calneno.pinkorbit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Extensions.CRunPushWReceiver;
import RunLoop.CObject;
import Runtime.MMFRuntime;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
	/**
	 * Builds the broadcast a push message arrives as, carrying its JSON; PushTest sends the same
	 * one.
	 */
	static Intent message(String json)
	{
		return new Intent("com.calneno.pinkorbit.action.PUSH_MESSAGE_RECEIVE").putExtra("pw_data_json_string", json);
	}

	@Test
	public void mainRunsTheGameAndHandsTheActivityLifeToItsObjects()
	{
		Game game = new Game();
		assertSame(game.main, MMFRuntime.inst);
		assertSame(game.main.mainView, shadowOf(game.main).getContentView());
		CObject pusher = game.create(new CRunPushWReceiver(), Game.pushData(0, "APP", "SENDER"));
		game.on(pusher, CRunPushWReceiver.CNDONREGISTER, () -> {});
		game.on(pusher, CRunPushWReceiver.CNDONMESSAGE, () -> {});
		assertEquals(List.of(CRunPushWReceiver.CNDONREGISTER), game.fired(pusher));

		game.controller.pause();
		game.main.sendBroadcast(message("{\"title\":\"paused\"}"));
		// A message sent while paused is not kept: after resuming, only the later one fires.
		assertEquals(List.of(), game.fired(pusher));
		game.controller.resume();
		game.main.sendBroadcast(message("{\"title\":\"resumed\"}"));
		assertEquals(List.of(CRunPushWReceiver.CNDONMESSAGE), game.fired(pusher));

		// An intent carrying PUSH_RECEIVE_EVENT, as when a notification opens the game, delivers
		// its JSON as a message.
		game.controller.newIntent(new Intent(game.main, Main.class).putExtra("PUSH_RECEIVE_EVENT", "{\"title\":\"opened\"}"));
		assertEquals(List.of(CRunPushWReceiver.CNDONMESSAGE), game.fired(pusher));

		game.controller.pause().stop().destroy();
		assertTrue(shadowOf(game.main.getApplication()).getReceiversForIntent(message("{}")).isEmpty());
	}
}
