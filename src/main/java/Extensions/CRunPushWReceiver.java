/*
 * Connects a runtime extension object to the Pushwoosh push SDK, turning SDK callbacks and
 * incoming intents into runtime events and exposing their data through expressions.
 * createRunObject reads the application and sender IDs from the object's data, builds the
 * PushManager, applies the startup notification flags, handles any push carried by the launch
 * intent and requests the device's tags. Push, registration and error results arrive through
 * checkMessage or the two broadcast receivers, which store text in fields such as szMessage or
 * szError and then push the matching condition. Actions edit the local usertags and filters maps,
 * and only actSendPushTag or actSendAliasFav send tags, on a background task whose callbacks fire
 * further events. Receivers are registered on create and resume and dropped on pause and destroy.
 */
package Extensions;

import Actions.CActExtension;

import Conditions.CCndExtension;

import Expressions.CValue;

import RunLoop.CCreateObjectInfo;

import Runtime.MMFRuntime;

import Services.CBinaryFile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.exception.PushWooshException;
import com.arellomobile.android.push.preference.SoundType;
import com.arellomobile.android.push.preference.VibrateType;
import com.arellomobile.android.push.tags.SendPushTagsCallBack;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CRunPushWReceiver extends CRunExtension
{
	
	/**
	 * Both IDs are read from the object's data in createRunObject and used only to construct the
	 * PushManager there.
	 */
	private String APP_ID = "";  						//Application ID 
	private String SENDER_ID = "";  					//Project ID 

	final public static int ACTSTARTPUSH = 0;	//Start Push Notifications
	final public static int ACTSTOPPUSH = 1;	//Stop Push Notifications
	final public static int ACTADDPUSHTAGI = 2;	//Add Push Tag (Integer Value)	
	final public static int ACTADDPUSHTAGS = 3;		//Add Push Tag (String Value)
	final public static int ACTADDPUSHTAGL = 4;		//Add Push Tag (List)
	final public static int ACTCLEARPUSHTAG = 5;	//Clear Push Tags
	final public static int ACTSENDPUSHTAG = 6;	//Send Push Tags
	final public static int ACTREMOVEPUSHTAG= 7;	//Remove Push Tags
	final public static int ACTSENDALIASFAV= 8;	//Send Alias and Favourite Number tags
	final public static int ACTADDPUSHFILTER= 9;	//Add Push Filter
	final public static int ACTCLEARPUSHFILTERS= 10;	//Clear Push Filters
	final public static int ACTSTARTGEO= 11;	//Start Geo Tracking
	final public static int ACTSTOPGEO= 12;	//Stop Geo Tracking
	final public static int ACTSETNOTIFICATIONSTYLE= 13;	//Set the notification style
	final public static int ACTSETSOUNDSTYLE= 14;	//Set the sound style
	final public static int ACTSETVIBRATESTYLE= 15;	//Set the vibrate style
	final public static int ACTSETLOCALNOTIFICATION= 16;	//Schedule a local notification
	final public static int ACTPUSHNOTIFICATION= 17;	//Push a notification intent
	final public static int ACTPUSHLOCATION= 18;	//Send location
	
	final public static int EXPERROR = 0;			//Get Error
	final public static int EXPGETREGID = 1;			//Get Registration ID
	final public static int EXPGETMESSAGE = 2;			//Get Message
	final public static int EXPGETTAGS = 3;
	final public static int EXPGETINTEGERFILTER = 4;		//Get Integer Filter Value
	final public static int EXPGETSTRINGFILTER = 5;		//Get String Filter Value
	final public static int EXPGETTITLE = 6;	//Get Notification Message Title
	final public static int EXPGETLINK = 7;	
	
	final public static int CNDONERROR = 0;		//Event On Error
	final public static int CNDONREGISTER = 1;		//Event On Register
	final public static int CNDONUNREGISTER = 2;	//Event On UnRegister
	final public static int CNDONMESSAGE = 3;			//Event On Message Received
	final public static int CNDONMESSAGEFILTER = 4;			//Event On Message Filter Matched
	final public static int CNDONTAGSTARTED = 5;		//Event On Push Tags Started
	final public static int CNDONTAGCOMPLETE = 6;			//Event On Push Tags Complete
	final public static int CND_LAST = 7;
	
	/**
	 * szError is set to an SDK or parse message before CNDONERROR is pushed, and is cleared to ""
	 * on each successful callback.
	 */
	private String szError;	
	private String szRegistrationId;
	/**
	 * Static, so it is shared by every instance; MapClone rebuilds it as comma-terminated
	 * "key=value," pairs each time tags arrive from the server.
	 */
	public static String szTags = ""; 		 //List of Tags received
	private String szMessage;
	private String szTitle;
	private String szLink;
	
	/**
	 * Startup flag bits, tested against the short read in createRunObject; the sound bits and the
	 * notification mode bits are checked separately.
	 */
	final public static int PWFLG_NONE = 1;	//No notification sound
	final public static int PWFLG_DEFAULT = 2;	//Default notification sound mode
	final public static int PWFLG_ALWAYS = 4;	//Always play notification sound
	
	final public static int PWFLG_MULTIPLE = 16;	//Set Multiple Notification Mode
	final public static int PWFLG_SINGLE = 32;	//Set Single Notification Mode
	
	private Context context;
	private JSONObject messageJson = null;
	/**
	 * Event count recorded when a filter match is pushed; cndOnMessageFilter only returns true
	 * while the current event count still equals it.
	 */
	private int customEvent;
	/**
	 * Names the custom-data keys to look for in incoming messages; the key and the value are
	 * always the same string.
	 */
	private Map<String,String>filters = null;
	/**
	 * Holds the custom-data values of the last message whose keys matched a filter; it is cleared
	 * at the start of every message.
	 */
	private Map<String,Object>customdata = null;
	/**
	 * Tags built by the add-tag actions and merged with tags fetched from the server; nothing is
	 * sent until actSendPushTag runs.
	 */
	private Map<String, Object> usertags = null;
	
	private String favNumber = "";
	private String alias = "";
	
	boolean created = false;
	boolean broadcastPush = true;
	boolean register = false;
	private PushManager pushManager = null;
	
	  /**
	   * Copies every entry into destination, overwriting equal keys and keeping entries
	   * destination already had. Only String and Integer values are listed in szTags, so
	   * {Alias=bob, Level=3} gives "Alias=bob,Level=3," in source order, while a list value is
	   * copied but left out of the text.
	   */
	  private static void MapClone(Map<String, Object> source, Map<String, Object> destination) {
		    Set<Map.Entry<String, Object>> entrySet = source.entrySet();
		    
		    szTags = "";
		    
		    for (Map.Entry<String, Object> entry : entrySet) {
		      destination.put(entry.getKey(), entry.getValue());
		      if(entry.getValue() instanceof String){
		    	  szTags += entry.getKey() + "=" + entry.getValue() +",";
		      }
		      else if (entry.getValue() instanceof Integer){
		    	  szTags += entry.getKey() + "=" + entry.getValue() + ","; 
		      }
		    }
		  }
	
	
	@Override
	public int getNumberOfConditions()
	{
		return CND_LAST;
	}

	@Override
	public boolean createRunObject(CBinaryFile file, CCreateObjectInfo cob, int version)
	{

		// Must be set before the reads below so readString decodes the IDs as Unicode.
		file.bUnicode = true;
				
		// Five shorts are skipped to reach the flag word; their values are not used here.
		file.readShort();
		file.readShort();
		file.readShort();
		file.readShort();
		file.readShort();
		
		// Bit mask of the PWFLG_ values that sets the startup notification mode and sound type.
		short PWflag = file.readShort();
		  
		APP_ID = file.readString(65);
		SENDER_ID = file.readString(65);
		
		
		// Context used by every PushManager call and tag request in this class.
		context = ho.getControlsContext();
		
		filters = new HashMap<String,String>();
		usertags = new HashMap<String,Object>();
		customdata = new HashMap<String,Object>();
		// Receivers must be registered before the SDK starts so that registration broadcasts sent
		// during onStartup are not missed.
		registerReceivers();
		
		pushManager = new PushManager(context, APP_ID,  SENDER_ID);
		pushManager.onStartup(context);
		PushManager.clearLocalNotifications(context);
		
		//Flags
		if((PWflag & PWFLG_MULTIPLE) != 0)
			PushManager.setMultiNotificationMode(context);
		else if((PWflag & PWFLG_SINGLE) != 0)
			PushManager.setSimpleNotificationMode(context);
		else
			PushManager.setSimpleNotificationMode(context);
		
		// Tests run in order NONE, DEFAULT, ALWAYS, so the lowest set bit wins: a flag of 6
		// (DEFAULT and ALWAYS) gives DEFAULT_MODE, and 17 (MULTIPLE and NONE) gives multi mode
		// with no sound.
		if((PWflag & PWFLG_NONE) != 0)
			PushManager.setSoundNotificationType(context, SoundType.NO_SOUND);
		else if ((PWflag & PWFLG_DEFAULT) != 0)
			PushManager.setSoundNotificationType(context, SoundType.DEFAULT_MODE);
		else if ((PWflag & PWFLG_ALWAYS) != 0)
			PushManager.setSoundNotificationType(context, SoundType.ALWAYS);
		else
			PushManager.setSoundNotificationType(context, SoundType.DEFAULT_MODE);
		
		// Start with the default vibrate mode
		PushManager.setVibrateNotificationType(context, VibrateType.DEFAULT_MODE);
		
		// Handles a push or registration event carried by the intent that launched the activity,
		// then removes it from that intent so it is not handled a second time.
		checkMessage(MMFRuntime.inst.getIntent());
		// The answer arrives in tagsListener, which fills usertags and szTags.
		PushManager.getTagsAsync(context, tagsListener);
		created = true;
		
		// Returning false leaves the runtime to treat the object as created normally.
		return false;
	}

	@Override
	public void continueRunObject()
	{
		registerReceivers();
	}

	@Override
	public void pauseRunObject()
	{
		unregisterReceivers();
	}

	@Override
	public void destroyRunObject(boolean bFast)
	{
		unregisterReceivers();
		pushManager = null;
	}

	@Override
	public int handleRunObject()
	{
		return CRunExtension.REFLAG_DISPLAY;
	}

	@Override
	public void displayRunObject()
	{

	}
	
	@Override
	public void onNewIntent(Intent intent) {
	    
		// Intents delivered to the running activity, including those started by
		// actPushNotification, go through the same handling as the launch intent.
		checkMessage(intent);
		
	}
	
	
	public void registerReceivers() {
		// Both actions are prefixed with the package name, so only broadcasts meant for this
		// application match.
		IntentFilter intentFilter = new IntentFilter(MMFRuntime.inst.getPackageName() + "." + "action.PUSH_MESSAGE_RECEIVE");
		if (broadcastPush)
			MMFRuntime.inst.registerReceiver(mReceiver, intentFilter);
		MMFRuntime.inst.registerReceiver(mBroadcastReceiver, new IntentFilter(MMFRuntime.inst.getPackageName() + "." + "com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
	}

	public void unregisterReceivers() {

		// Android throws IllegalArgumentException when a receiver is not registered, as after a
		// pause followed by destroy or a repeated stop action, so each unregister is guarded on
		// its own and a failure on the first still lets the second run.
		try {
			MMFRuntime.inst.unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}

		try {
			MMFRuntime.inst.unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
		}
	}
	


	  /**
	   * Receives the SDK's registration broadcasts; the intent carries one of the REGISTER or
	   * UNREGISTER extras that checkMessage dispatches on.
	   */
	  BroadcastReceiver mBroadcastReceiver = new RegisterBroadcastReceiver() 
	  {
	    @Override
	    public void onRegisterActionReceive(Context context, Intent intent) 
	    {
	    	checkMessage(intent);
	    }
	  };
	  
	  private BroadcastReceiver mReceiver = new BasePushMessageReceiver() 
	  {  
		    @Override
		    protected void onMessageReceive(Intent intent) 
		    {
		    	// The push payload arrives as a JSON string under this extra and is parsed by
		    	// doOnMessageReceive.
		    	doOnMessageReceive(intent.getExtras().getString("pw_data_json_string"));
		    }
		    
	  };
	  
	  /**
	   * Sends Alias and FavNumber as tags. generateTags runs on the calling thread, so a bad
	   * favourite number pushes its error at once, and the network send runs on an AsyncTask whose
	   * result is reported through callBack.
	   */
	  private void checkAndSendTagsIfWeCan(){
		  
		  
		  final Map<String, Object> tags = generateTags(favNumber,alias);
		  AsyncTask<Void,Void,Void> mTask = new AsyncTask<Void,Void,Void>(){
			  @Override
			  protected Void doInBackground(Void... mVoid){
				  PushManager.sendTags(context, tags, callBack);
				  
				  return null;
			  }
		  };
		  
		  mTask.execute((Void)null);
	  }
	  
	  /**
	   * vars[0] is the favourite number and vars[1] the alias. "12" and "bob" give {FavNumber=12,
	   * Alias=bob}; "twelve" pushes CNDONERROR and leaves only Alias; two empty strings give an
	   * empty map.
	   */
	  private Map<String, Object> generateTags(String... vars){
		  
		  Map<String,Object> tags = new HashMap<String,Object>();
		  
		  if (vars[0].length() != 0)
			  try {
				  tags.put("FavNumber", Integer.parseInt(vars[0]));
			  } catch (NumberFormatException e) {
				  szError = e.getMessage();
				  ho.pushEvent(CNDONERROR, 0);
			  }
		  
		  if (vars[1].length() != 0)
			  tags.put("Alias", vars[1]);
		  
		  return tags;
	  }
	  
	  /**
	   * Only the first matching extra is handled because of the else-if chain, in this order:
	   * push, register, unregister, register error, unregister error.
	   */
	  private void checkMessage(Intent intent) {
		    if (null != intent) {
		      if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
		    	  doOnMessageReceive(intent.getExtras().getString("PUSH_RECEIVE_EVENT"));

		      } else if (intent.hasExtra("REGISTER_EVENT")) {
		    	  doOnRegistered(intent.getExtras().getString("REGISTER_EVENT"));

		      } else if (intent.hasExtra("UNREGISTER_EVENT")) {
		    	  doOnUnregistered(intent.getExtras().getString("UNREGISTER_EVENT"));

		      } else if (intent.hasExtra("REGISTER_ERROR_EVENT")) {
		    	  doOnRegisteredError(intent.getExtras().getString("REGISTER_ERROR_EVENT"));

		      } else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) {
		    	  doOnUnregisteredError(intent.getExtras().getString("UNREGISTER_ERROR_EVENT"));

		      }

		      // The extras are cleared on the activity's stored intent, not on the intent
		      // argument, so a later onStartup or resume does not replay an event already handled.
		      resetIntentValues();
		    }
		  }

	  /**
	   * Stores the ID for expGetRegId and clears any earlier error before firing CNDONREGISTER.
	   */
	  public void doOnRegistered(String registrationId) {
		  szRegistrationId = registrationId;
		  szError = "";
		  ho.pushEvent(CNDONREGISTER, 0);
	  }

	  public void doOnRegisteredError(String errorId) {
		  szError = errorId;
		  ho.pushEvent(CNDONERROR, 0);
	  }

	  public void doOnUnregistered(String registrationId) {
		  szRegistrationId = registrationId;
		  szError = "";
		  ho.pushEvent(CNDONUNREGISTER, 0);
	  }

	  public void doOnUnregisteredError(String errorId) {
		  szError = errorId;
		  ho.pushEvent(CNDONERROR, 0);
	  }

	  /**
	   * Parses the payload, fires CNDONMESSAGE, reads title and link, then checks the "u"
	   * custom-data object against the registered filters. CNDONMESSAGE is pushed before "u" is
	   * read, so a message without custom data still fires it; the parse error after that only
	   * becomes CNDONERROR when at least one filter exists.
	   */
	  public void doOnMessageReceive(String message) {
	    try
	    {
	      // Clearing first keeps values from an earlier message out of the filter expressions when
	      // this one has no match.
	      customdata.clear();
	      messageJson = new JSONObject(message);
	      szMessage = messageJson.toString();
	      
	      if(messageJson.length() > 0)
	    	  ho.pushEvent(CNDONMESSAGE, 0);
	      
	      // optString returns "" when the title is missing, so expGetTitle never sees a leftover
	      // value from a previous message.
	      szTitle = messageJson.optString("title");
	      
	      // The text check avoids the exception getString would throw when "l" is absent; without
	      // it, a message with no link would skip the filter matching below.
	      if(szMessage.contains("\"l\":"))
	    	  szLink = messageJson.getString("l");
	      else
	    	  szLink = "";
	      
	      Log.v("Message ",szMessage);
	      
	      // Throws JSONException when "u" is missing, which ends processing and goes to the catch
	      // block.
	      JSONObject customJson = new JSONObject(messageJson.getString("u"));
	      
	      //Search all the filters in the received message
	      Set<Map.Entry<String,String>>set = filters.entrySet();
	      boolean once = false;
	      // Every matching filter key is stored, but CNDONMESSAGEFILTER is pushed only once per
	      // message; the condition then tells keys apart with its own parameter. With filters
	      // {level, score} and u = {"level":3}, only level is stored and one event fires.
	      for (Map.Entry<String, String> f : set) {
	    	 
	            if(customJson.has(f.getKey())){
	            	 customdata.put(f.getKey(), customJson.get(f.getKey()));
	            	 customEvent = ho.getEventCount();
	            	 
	            	 //fire the condition only once
	            	 if (!once){
	            		 once = true;
	            		 ho.pushEvent(CNDONMESSAGEFILTER, 1);
	            	 }
	            }
	        }

	    }
	    catch (JSONException e)
	    {
	      //Message could not be parsed or lacks the expected fields
	    	if(filters != null && filters.size() > 0){
	    		szError = "No custom data received";
	    		ho.pushEvent(CNDONERROR, 0);
	    	}
	    }
	  }
	  
	  
	 
	  /**
	   * Removes only the first extra found, in the same order checkMessage tests them, and writes
	   * the intent back so getIntent returns the changed copy.
	   */
	  private void resetIntentValues() {
		    Intent mainAppIntent = MMFRuntime.inst.getIntent();

		    if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
		      mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");

		    } else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
		      mainAppIntent.removeExtra("REGISTER_EVENT");

		    } else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
		      mainAppIntent.removeExtra("UNREGISTER_EVENT");

		    } else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
		      mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");

		    } else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
		      mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
		    }

		    MMFRuntime.inst.setIntent(mainAppIntent);
		  }
	  
	  /**
	   * Called after PushManager.getTagsAsync; on success the server tags are merged into usertags
	   * and szTags is rebuilt.
	   */
	  public class GetTagsListenerImpl implements PushManager.GetTagsListener {

		    @Override
		    public void onTagsReceived(Map<String, Object> tags) {
		    	
		      MapClone(tags, usertags); 	
		      szError = "";
		      
		      Log.e("Pushwoosh", "Success: get Tags " + tags.toString());
		    }

		    // Called when the PushWoosh SDK was failed to receive tags.
		    @Override
		    public void onError(Exception e) {
		      Log.e("Pushwoosh", "ERROR: get Tags " + e.getMessage());
		      szError = e.getMessage();
		      ho.pushEvent(CNDONERROR, 0);
		    }
		  }
	  
	  /**
	   * Builds a Location from the given coordinates only and always returns true, whether or not
	   * the SDK accepts it.
	   */
	  private boolean internalSendLocation(double lat, double lon){
		  
		  
		  Location location = new Location("");
		  
		  location.setLatitude(lat);
		  location.setLongitude(lon);
		  
		  PushManager.sendLocation(context, location);
		  
		  return true;
		  
	  }
	  /**
	   * Copies the map before the background task starts so later add, remove or clear actions on
	   * usertags cannot change the tags being sent. A null map is passed to sendTags as null,
	   * which actRemovePushTag relies on; returns false only when creating or starting the task
	   * throws.
	   */
	  private boolean internalSendTags(Map<String, Object> paramsMap) {
		    try {
		    	
		    	final Map<String,Object> tags = (paramsMap != null)? new HashMap<String,Object>(paramsMap) : null;
		      AsyncTask<Void,Void,Void> mTask = new AsyncTask<Void,Void,Void>(){
					  @Override
					  protected Void doInBackground(Void... mVoid){
						  PushManager.sendTags(context, tags, callBack);
						  
						  return null;
					  }
				  };
				  
				  mTask.execute((Void)null);
		      return true;
		    } catch (Exception e) {
		      e.printStackTrace();
		      return false;
		    }

		  }
	  
	  /**
	   * Turns the SDK's tag-send callbacks into CNDONTAGSTARTED, CNDONTAGCOMPLETE and CNDONERROR
	   * events; the success and start callbacks also clear szError.
	   */
	  public class callBackImpl implements SendPushTagsCallBack
	  {
		
		@Override
		public void onSentTagsError(PushWooshException e) {
			szError = e.getMessage();
			ho.pushEvent(CNDONERROR, 0);
		}

		@Override
		public void onSentTagsSuccess(Map<String, String> mTags) {
			szError = "";
			ho.pushEvent(CNDONTAGCOMPLETE, 0);
		}

		@Override
		public void taskStarted() {
			szError = "";
			ho.pushEvent(CNDONTAGSTARTED, 0);
			
		}
		  
	  }
	  
	  /**
	   * Listener and callback are single shared instances, so every tag request and tag send
	   * reports into the same fields.
	   */
	  GetTagsListenerImpl tagsListener = new GetTagsListenerImpl();
	  callBackImpl callBack = new callBackImpl();
	  
	  /* Conditions */
	// Condition manager routine

	@Override
	public boolean condition(int num, CCndExtension cnd)
	{

		// Condition numbers not in the switch return false.
		boolean ret = false;
		
		switch (num)
		{
			case CNDONERROR:
				ret = cndOnError(cnd);
				break;
			case CNDONREGISTER:
				ret = cndOnRegister(cnd);
				break;
			case CNDONUNREGISTER:
				ret = cndOnUnregister(cnd);
				break;
			case CNDONMESSAGE:
				ret = cndOnMessage(cnd);
				break;
			case CNDONMESSAGEFILTER:
				ret = cndOnMessageFilter(cnd);
				break;
			case CNDONTAGCOMPLETE:
				ret = cndOnTagComplete(cnd);
				break;
			case CNDONTAGSTARTED:
				ret = cndOnTagStarted(cnd);
				break;
		}
		return ret;
	}
	
	//Condition on Error
	private boolean cndOnError(CCndExtension cnd)
	{
		// Event-only conditions: they are true whenever the runtime evaluates them because the
		// matching pushEvent already triggered them.
		return true;
	}			
	//Condition on Register
	private boolean cndOnRegister(CCndExtension cnd)
	{
		return true;
	}	
	//Condition on UnRegister
	private boolean cndOnUnregister(CCndExtension cnd)
	{
		return true;
	}			
	//Condition on Message Received
	private boolean cndOnMessage(CCndExtension cnd)
	{
		return true;
	}
	//Condition on Message Filter Matched
	private boolean cndOnMessageFilter(CCndExtension cnd)
	{
		
		// Name of the filter key this condition is watching for.
		String param0 = cnd.getParamExpString(rh, 0);
		
		// True only during the event pushed for the current message, for a key that is both
		// registered as a filter and present in that message's custom data; after a later event
		// the stored count no longer matches.
		return (ho.getEventCount() == this.customEvent && filters != null && filters.size() > 0 && filters.containsKey(param0) && customdata != null && customdata.containsKey(param0));
		
	}
	//Condition on Tags Started
	private boolean cndOnTagStarted(CCndExtension cnd)
	{
		return true;
	}
	//Condition on Tags Complete
	private boolean cndOnTagComplete(CCndExtension cnd)
	{
		return true;
	}
	
	
	/* End Conditions */
	
	/* Action Routine */
	@Override
	public void action(int num, CActExtension act)
	{
		// Unknown action numbers are ignored.
		switch (num)
		{
			case ACTSTARTPUSH:
				actStartPush(act);
				break;
			case ACTSTOPPUSH:
				actStopPush(act);
				break;
			case ACTADDPUSHTAGI:
				actAddPushTagI(act);
				break;
			case ACTADDPUSHTAGS:
				actAddPushTagS(act);
				break;
			case ACTADDPUSHTAGL:
				actAddPushTagL(act);
				break;
			case ACTCLEARPUSHTAG:
				actClearPushTag(act);
				break;
			case ACTSENDPUSHTAG:
				actSendPushTag(act);
				break;
			case ACTREMOVEPUSHTAG:
				actRemovePushTag(act);
				break;
			case ACTSENDALIASFAV:
				actSendAliasFav(act);
				break;
			case ACTADDPUSHFILTER:
				actAddPushFilter(act);
				break;
			case ACTCLEARPUSHFILTERS:
				actClearPushFilters(act);
				break;
			case ACTSTARTGEO:
				actStartGeo(act);
				break;
			case ACTSTOPGEO:
				actStopGeo(act);
				break;
			case ACTSETNOTIFICATIONSTYLE:
				actSetNotificationStyle(act);
				break;
			case ACTSETSOUNDSTYLE:
				actSetSoundStyle(act);
				break;
			case ACTSETVIBRATESTYLE:
				actSetVibrateStyle(act);
				break;
			case ACTSETLOCALNOTIFICATION:
				actSetLocalNotification(act);
				break;
			case ACTPUSHNOTIFICATION:
				actPushNotification(act);
				break;
			case ACTPUSHLOCATION:
				actPushLocation(act);
				break;
		}
	}
	
	//Action Start Push
	private void actStartPush(CActExtension act){
		registerReceivers();
	}
	//Action Stop Push
	private void actStopPush(CActExtension act){
		unregisterReceivers();
	}
	//Action Add Int Push Tag
	private void actAddPushTagI(CActExtension act){
		
		// Tag name and integer value.
		String param0 = act.getParamExpString(rh, 0);
		int param1 = act.getParamExpression(rh, 1);
		
		// An existing tag name is removed rather than replaced, so the same action run twice
		// toggles the tag: the first run adds level=3 and the second removes it whatever value it
		// carries.
		if (usertags != null){
			//check whether a Tag with the specified name already exists
			if(usertags.containsKey(param0))
				usertags.remove(param0);
			else
				usertags.put(param0, param1);			
		}
		
	}
	//Action Add String Push Tag
	private void actAddPushTagS(CActExtension act){
		
		String param0 = act.getParamExpString(rh, 0);
		String param1 = act.getParamExpString(rh, 1);
		
		// Same toggle rule as the integer version: an existing name is removed, otherwise the
		// string is stored.
		if (usertags != null){
			//check whether a Tag with the specified name already exists
			if(usertags.containsKey(param0))
				usertags.remove(param0);
			else
				usertags.put(param0, param1);
			
		}
	}
	//Action Add List Push Tag
	private void actAddPushTagL(CActExtension act){
		
		String param0 = act.getParamExpString(rh, 0);
		String param1 = act.getParamExpString(rh, 1);
		
		// An empty list string does nothing. Otherwise it is split on commas with spaces kept, so
		// "a,b, c" is stored as [a, b, " c"]; an existing name is removed instead.
		if (usertags != null && param1.length() > 0){
			//check whether a Tag with the specified name already exists
			if(usertags.containsKey(param0))
				usertags.remove(param0);
			else{
				List<String> list = new ArrayList<String>(Arrays.asList(param1.split(",")));
				usertags.put(param0, list);
			}
		}
		
	}
	//Action Clear Push Tags Internal Map
	private void actClearPushTag(CActExtension act){
		
		if (usertags != null)
			usertags.clear();
		
	}
	//Action Send Push Tags
	private void actSendPushTag(CActExtension act){
		
		// An empty map is never sent.
		if(usertags != null && usertags.size() > 0)
			internalSendTags(usertags);
		
	}
	//Action Remove Push Tags
	private void actRemovePushTag(CActExtension act){
		// Sends a null tag map through the same background task and callbacks as a normal send.
		internalSendTags(null);
	}
	
	//Action Send Alias and Favourite Number
	private void actSendAliasFav(CActExtension act){
		
		// The alias comes first and the favourite number second, matching the vars order
		// generateTags expects through checkAndSendTagsIfWeCan.
		alias = act.getParamExpString(rh, 0);
		favNumber = act.getParamExpString(rh, 1);
		checkAndSendTagsIfWeCan();
	}
	
	//Add Push Filter
	private void actAddPushFilter(CActExtension act){
		
		// Filter names toggle like tags: adding an existing name removes it, so doOnMessageReceive
		// stops matching that key.
		String param0 = act.getParamExpString(rh, 0);
		
		if (filters==null)
			return;
		if (filters.containsKey(param0))
			filters.remove(param0);
		else
			filters.put(param0, param0);
		
	}
	//Clear Push Filters Internal Map
	private void actClearPushFilters(CActExtension act){
		
		if (filters != null)
			filters.clear();
		
	}
	
	//Action Start Geo
	private void actStartGeo(CActExtension act){
		// Uses the instance created in createRunObject, which destroyRunObject sets to null.
		pushManager.startTrackingGeoPushes();
	}
	
	//Action Stop Geo
	private void actStopGeo(CActExtension act){
		pushManager.stopTrackingGeoPushes();
	}
	
	//Action Set Notification Style
	private void actSetNotificationStyle(CActExtension act){
		// 0 selects multiple notifications and 1 single; any other value leaves the current mode
		// unchanged.
		int param0 = act.getParamExpression(rh, 0);
		
		if(param0 == 0)
			PushManager.setMultiNotificationMode(context);
		else if (param0 == 1)
			PushManager.setSimpleNotificationMode(context);
		
		
	}
	//Action Set Sound Style
	private void actSetSoundStyle(CActExtension act){
		
		// 0 no sound, 1 default, 2 always; any other value falls back to the default mode.
		int param0 = act.getParamExpression(rh, 0);
		
		if(param0 == 0)
			PushManager.setSoundNotificationType(context, SoundType.NO_SOUND);
		else if (param0 == 1)
			PushManager.setSoundNotificationType(context, SoundType.DEFAULT_MODE);
		else if (param0 == 2)
			PushManager.setSoundNotificationType(context, SoundType.ALWAYS);
		else 
			PushManager.setSoundNotificationType(context, SoundType.DEFAULT_MODE);
		
	}
	//Action Set Vibrate Style
		private void actSetVibrateStyle(CActExtension act){
			
			// Same mapping as the sound style: 0 off, 1 default, 2 always, anything else the
			// default mode.
			int param0 = act.getParamExpression(rh, 0);
			
			if(param0 == 0)
				PushManager.setVibrateNotificationType(context, VibrateType.NO_VIBRATE);
			else if (param0 == 1)
				PushManager.setVibrateNotificationType(context, VibrateType.DEFAULT_MODE);
			else if (param0 == 2)
				PushManager.setVibrateNotificationType(context, VibrateType.ALWAYS);
			else 
				PushManager.setVibrateNotificationType(context, VibrateType.DEFAULT_MODE);
			
			
		}
		
	/**
	 * param0 is the message, param1 and param2 go into the "b" and "u" extras, and param3 is
	 * passed straight to the SDK as its last argument.
	 */
	private void actSetLocalNotification(CActExtension act){
			
			
		String param0 = act.getParamExpString(rh, 0);
		String param1 = act.getParamExpString(rh, 1);
		String param2 = act.getParamExpString(rh, 2);
		int param3 = act.getParamExpression(rh, 3);
		
		Bundle extras = new Bundle();
		
		// Empty strings leave their key out of the bundle.
		if (param1.length() > 0)
			extras.putString("b", param1);
		if (param2.length() > 0)
			extras.putString("u", param2);
				
		PushManager.scheduleLocalNotification(context, param0,extras, param3);
			
	}
	
	private void actPushNotification(CActExtension act){
		
		String param0 = act.getParamExpString(rh, 0);
		
		// Starts the runtime's own activity class with the text as a push payload, so it is
		// handled by checkMessage and doOnMessageReceive like a real push.
		Intent intent = new Intent(MMFRuntime.inst, MMFRuntime.inst.getClass());
		intent.putExtra("PUSH_RECEIVE_EVENT", param0);
		MMFRuntime.inst.startActivity(intent);

	}
	
	private void actPushLocation(CActExtension act){
		
		// Latitude and longitude read as doubles and passed on unchanged.
		double lat = act.getParamExpDouble(rh, 0);
		double lon = act.getParamExpDouble(rh, 1);
		
		internalSendLocation(lat, lon);
	}
	
	
	
	
	//* End Actions *//
	
	//* Start Expressions */
	@Override
	public CValue expression(int num)
	{
		// Unknown expression numbers return null.
		CValue ret = null;
		
		switch (num)
		{
			case EXPERROR:
				ret = expError();
				break;
			case EXPGETREGID:
				ret = expGetRegId();
				break;
			case EXPGETMESSAGE:
				ret = expGetMessage();
				break;
			case EXPGETTAGS:
				ret = expGetTags();
				break;
			case EXPGETINTEGERFILTER:
				ret = expGetIntegerFilter();
				break;
			case EXPGETSTRINGFILTER:
				ret = expGetStringFilter();
				break;
			case EXPGETTITLE:
				ret = expGetTitle();
				break;
			case EXPGETLINK:
				ret = expGetLink();
				break;
		}
		return ret;
	}
	
	//Expression Error
	private CValue expError(){
		// Each string expression returns "" instead of null before its field is first set.
		return (szError != null)? new CValue(szError) : new CValue("");
	}
	//Expression Return Reg Id
	private CValue expGetRegId(){
		return (szRegistrationId != null)? new CValue(szRegistrationId) : new CValue("");
	}
	
	//Expression Return Message
	private CValue expGetMessage(){
		return (szMessage != null)? new CValue(szMessage) : new CValue("");
	}
	
	//Expression Return Tags
	private CValue expGetTags(){
		return (szTags != null)? new CValue(szTags) : new CValue("");
	}
	private CValue expGetIntegerFilter(){
		// The key is read from the expression's parameter.
		String param0 = ho.getExpParam().getString();
		if(customdata != null && customdata.size() > 0 && customdata.containsKey(param0)){
			Object o = customdata.get(param0);
			try {
				// Parsing as a double and then casting lets decimal values work: "3.7" gives 3, 5
				// gives 5, and text such as "abc" gives 0 through the catch.
				return new CValue((int) Double.parseDouble(o.toString()));
			} catch (NumberFormatException e) {
				return new CValue(0);
			}
		}
		// A key that is missing or was not matched by a filter in the last message gives 0.
		return new CValue(0);
		
	}
	
	private CValue expGetStringFilter(){
		String param0 = ho.getExpParam().getString();
		
		if(customdata != null && customdata.size() > 0 && customdata.containsKey(param0)){
			Object o = customdata.get(param0);
			// Any stored value is turned into text, so a number 3 gives "3" and a nested JSON
			// object gives its JSON text.
			return new CValue(o.toString());
		}
		return new CValue("");
		
	}
	private CValue expGetTitle(){
		return (szTitle != null)? new CValue(szTitle) : new CValue("");
	}
	
	private CValue expGetLink(){
		return (szLink != null)? new CValue(szLink) : new CValue("");
	}
}
