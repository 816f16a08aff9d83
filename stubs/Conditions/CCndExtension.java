// Stand-in for the game runtime's condition parameters: the engine is not part of this project.
package Conditions;

import RunLoop.CRun;

public class CCndExtension
{
	private final Object[] params;

	public CCndExtension(Object... params)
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
}
