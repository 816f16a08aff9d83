// Stand-in for the game runtime's action parameters: the engine is not part of this project. An
// event's action hands its parameters by index: numbers, strings and colours (ARGB).
package Actions;

import RunLoop.CRun;

public class CActExtension
{
	private final Object[] params;

	public CActExtension(Object... params)
	{
		this.params = params;
	}

	/**
	 * Ignores rh, unlike the runtime, which evaluates the parameter through it.
	 */
	public String getParamExpString(CRun rh, int num)
	{
		return (String) params[num];
	}

	public int getParamExpression(CRun rh, int num)
	{
		return ((Number) params[num]).intValue();
	}

	public double getParamExpDouble(CRun rh, int num)
	{
		return ((Number) params[num]).doubleValue();
	}

	public int getParamColour(CRun rh, int num)
	{
		return ((Number) params[num]).intValue();
	}
}
