// Stand-in for the game runtime's run loop (the extensions' rh): the engine is not part of this
// project. Each frame it runs every object, then asks the conditions of the events pushed since the
// last frame and does what the true ones lead to, then advances the event count. The game's frames
// and events are game data: the caller creates objects from their stored data and adds events.
package RunLoop;

import Banks.CImageBank;
import Conditions.CCndExtension;
import Extensions.CRunExtension;
import Services.CBinaryFile;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public class CRun
{
	public static final long FRAME_DELAY_MS = 20;

	private static class Event
	{
		CObject ho;
		int num;
		CCndExtension cnd;
		Runnable then;
	}

	public final List<CObject> objects = new CopyOnWriteArrayList<>();
	public final CImageBank imageBank = new CImageBank();
	final Queue<int[]> pushed = new ConcurrentLinkedQueue<>();
	private final List<Event> events = new CopyOnWriteArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	volatile int eventCount;
	private boolean running;

	private final Runnable frame = new Runnable()
	{
		@Override
		public void run()
		{
			if (!running)
				return;
			for (CObject ho : objects)
			{
				if ((ho.ext.handleRunObject() & CRunExtension.REFLAG_DISPLAY) != 0)
					ho.ext.displayRunObject();
			}
			handlePushedEvents();
			eventCount++;
			handler.postDelayed(this, FRAME_DELAY_MS);
		}
	};

	public void start()
	{
		running = true;
		handler.postDelayed(frame, FRAME_DELAY_MS);
	}

	public void stop()
	{
		running = false;
		handler.removeCallbacks(frame);
	}

	/** Creates an extension object from its stored data, as the runtime does when a frame starts. */
	public CObject createObject(CRunExtension ext, byte[] data)
	{
		CObject ho = new CObject(this, ext, objects.size());
		ext.ho = ho;
		ext.rh = this;
		objects.add(ho);
		ext.createRunObject(new CBinaryFile(data), new CCreateObjectInfo(), 0);
		return ho;
	}

	/** Adds a game event: when condition num of the object is pushed and answers true, then runs. */
	public void addEvent(CObject ho, int num, Runnable then, Object... params)
	{
		Event event = new Event();
		event.ho = ho;
		event.num = num;
		event.cnd = new CCndExtension(params);
		event.then = then;
		events.add(event);
	}

	private void handlePushedEvents()
	{
		int[] push;
		while ((push = pushed.poll()) != null)
		{
			CObject ho = objects.get(push[0]);
			for (Event event : events)
			{
				if (event.ho != ho || event.num != push[1])
					continue;
				ho.hoFlags |= 2;
				boolean answer = ho.ext.condition(event.num, event.cnd);
				ho.hoFlags &= ~2;
				if (answer)
					event.then.run();
			}
		}
	}
}
