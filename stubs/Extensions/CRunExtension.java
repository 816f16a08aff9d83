// Stand-in for the game runtime's extension base class: the engine is not part of this project.
// The run loop calls these methods; each extension overrides those it needs.
package Extensions;

import Actions.CActExtension;
import Conditions.CCndExtension;
import Expressions.CValue;
import RunLoop.CCreateObjectInfo;
import RunLoop.CObject;
import RunLoop.CRun;
import Runtime.MMFRuntime;
import Services.CBinaryFile;

import android.content.Intent;

import java.util.HashMap;
import java.util.List;

public abstract class CRunExtension
{
	public static final int REFLAG_DISPLAY = 2;

	public CObject ho;
	public CRun rh;

	public int getNumberOfConditions()
	{
		return 0;
	}

	public boolean createRunObject(CBinaryFile file, CCreateObjectInfo cob, int version)
	{
		return false;
	}

	public void destroyRunObject(boolean bFast)
	{
	}

	public int handleRunObject()
	{
		return 0;
	}

	public void displayRunObject()
	{
	}

	public void pauseRunObject()
	{
	}

	public void continueRunObject()
	{
	}

	public boolean condition(int num, CCndExtension cnd)
	{
		return false;
	}

	public void action(int num, CActExtension act)
	{
	}

	public CValue expression(int num)
	{
		return null;
	}

	public void onNewIntent(Intent intent)
	{
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, List<Integer> permissionsReturned)
	{
	}

	/** True when every permission of the map is granted now. */
	public boolean verifyResponseApi23(String[] permissions, HashMap<String, String> permissionsApi23)
	{
		return MMFRuntime.inst.verifyOkPermissionsApi23(permissionsApi23);
	}
}
