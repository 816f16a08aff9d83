// Stand-in for the game runtime's object header (the extensions' ho): the engine is not part of
// this project. It joins an extension to the run loop and queues the events that it pushes.
package RunLoop;

import Banks.CImageBank;
import Expressions.CValue;
import Extensions.CRunExtension;
import Runtime.MMFRuntime;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

public class CObject
{
	public int hoFlags;
	public final CRunExtension ext;
	private final CRun rh;
	private final int number;
	private final Queue<CValue> expParams = new ArrayDeque<>();

	CObject(CRun rh, CRunExtension ext, int number)
	{
		this.rh = rh;
		this.ext = ext;
		this.number = number;
	}

	/** Queues condition num; the run loop asks it after this frame's objects have run. */
	public void pushEvent(int num, int param)
	{
		rh.pushed.add(new int[] { number, num, param });
	}

	public Context getControlsContext()
	{
		return MMFRuntime.inst;
	}

	public int getEventCount()
	{
		return rh.eventCount;
	}

	public CImageBank getImageBank()
	{
		return rh.imageBank;
	}

	/** Asks expression num of the object with the given parameters, as an event's expression does. */
	public CValue expression(int num, CValue... params)
	{
		expParams.clear();
		expParams.addAll(Arrays.asList(params));
		return ext.expression(num);
	}

	public CValue getExpParam()
	{
		return expParams.poll();
	}
}
