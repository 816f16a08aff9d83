// Stand-in for the game runtime's activity: the engine itself is not part of this project. It shows
// the game's view, runs the frame loop (RunLoop.CRun) and hands the activity's life on to every
// extension object; it asks Android for the permissions that extensions have pushed.
package Runtime;

import RunLoop.CObject;
import RunLoop.CRun;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MMFRuntime extends Activity
{
	public static MMFRuntime inst;
	public static int deviceApi = Build.VERSION.SDK_INT;

	public static class CRunApp
	{
		public int hdr2Options;
	}

	public CRunApp app = new CRunApp();
	public View mainView;
	public CRun run;

	private final Map<Integer, HashMap<String, String>> permissionRequests = new LinkedHashMap<>();
	private boolean permissionsAsked;
	private boolean paused;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		inst = this;
		mainView = new View(this);
		mainView.setFocusable(true);
		setContentView(mainView);
		run = new CRun();
		run.start();
	}

	public boolean verifyOkPermissionsApi23(HashMap<String, String> permissions)
	{
		for (String permission : permissions.keySet())
		{
			if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}

	public void pushForPermissions(HashMap<String, String> permissions, int requestCode)
	{
		permissionRequests.put(requestCode, permissions);
	}

	public void askForPermissionsApi23()
	{
		if (permissionsAsked || permissionRequests.isEmpty())
			return;
		permissionsAsked = true;
		List<String> all = new ArrayList<>();
		for (HashMap<String, String> permissions : permissionRequests.values())
			all.addAll(permissions.keySet());
		requestPermissions(all.toArray(new String[0]), 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		List<Integer> returned = new ArrayList<>();
		List<String> answered = List.of(permissions);
		for (Map.Entry<Integer, HashMap<String, String>> request : permissionRequests.entrySet())
		{
			if (answered.containsAll(request.getValue().keySet()))
				returned.add(request.getKey());
		}
		permissionRequests.keySet().removeAll(returned);
		permissionsAsked = false;
		for (CObject ho : run.objects)
			ho.ext.onRequestPermissionsResult(requestCode, permissions, grantResults, returned);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		paused = true;
		for (CObject ho : run.objects)
			ho.ext.pauseRunObject();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (!paused)
			return;
		paused = false;
		for (CObject ho : run.objects)
			ho.ext.continueRunObject();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		for (CObject ho : run.objects)
			ho.ext.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		for (CObject ho : run.objects)
			ho.ext.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		run.stop();
		for (CObject ho : run.objects)
			ho.ext.destroyRunObject(false);
		super.onDestroy();
	}
}
