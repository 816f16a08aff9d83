/*
 * Runs a barcode scanner as a separate Android activity and reports its outcome to the runtime as
 * conditions and expressions. Actions store button styling, crosshair settings and a list of
 * symbol codes in fields, and launchScanner packs them into the intent. The scanner's reply
 * arrives in onActivityResult, which records the text or error and sets flag_return.
 * continueRunObject turns that flag into one pushed event once the app resumes. On API levels
 * above 22, camera and storage permissions are requested at creation, and handleRunObject calls
 * askForPermissionsApi23 on every frame.
 */
package Extensions;

import Actions.CActExtension;

import Banks.CImage;

import Conditions.CCndExtension;

import Expressions.CValue;

import RunLoop.CCreateObjectInfo;

import Runtime.MMFRuntime;

import Services.CBinaryFile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;

import com.g2f2m.zbar.scanner.ZBarScannerActivity;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

public class CRunScan extends CRunExtension
{

	public final static int EXPRESULTSTRING = 0;
	public final static int EXPERROR = 1;

	public final static int CNDONSCANOK = 0;
	public final static int CNDONSCANCANCEL = 1;
	public final static int CNDONSCANERROR = 2;
	/**
	 * Count of conditions above, returned by getNumberOfConditions.
	 */
	public static final int CND_LAST = 3;

	public final static int ACTSTARTSCAN = 0;
	public final static int ACTSETCHMODE = 1;
	public final static int ACTSETCHIMAGE = 2;
	public final static int ACTSETCHAUTOPOS = 3;
	public final static int ACTSETCHPOS = 4;
	public final static int ACTSETCHSIZE = 5;
	public final static int ACTSETBTTEXT = 6;
	public final static int ACTSETBTTXTCOLOR = 7;
	public final static int ACTSETBTTXTFONTSIZE = 8;
	public final static int ACTSETBTGRDCOLOR = 9;
	public final static int ACTSETBTBRDCOLOR = 10;
	public final static int ACTSETSCANMODE = 11;

	public CRunScan()
	{
	}

	@Override
	public int getNumberOfConditions()
	{
		return CND_LAST;
	}

	/**
	 * onActivityResult handles both request codes the same way, but launchScanner passes only
	 * ZBAR_SCANNER_REQUEST.
	 */
	private static final int ZBAR_SCANNER_REQUEST = 0;
	private static final int ZBAR_QR_SCANNER_REQUEST = 1;
	private static int PERMISSIONS_SCAN_REQUEST = 12117899;

	/**
	 * Event count taken just before a scan event is pushed; the three conditions test against it.
	 */
	private int ScanEventCount;
	/**
	 * Pending outcome: 0 means none, 1 success, 2 cancel, 3 error. onActivityResult sets it, and
	 * continueRunObject consumes it and resets it to 0.
	 */
	private int flag_return = 0;
	/**
	 * Image-bank handles read at creation; crosshair_image indexes into this array.
	 */
	private short[] images;
	private short images_number;
	private boolean m_bScanFinished;
	private boolean m_bScanCancelled;
	private String m_strBarcodeResult;
	/**
	 * 0 after a success, 1004 when the device has no camera, otherwise the scanner's ERROR_NUMBER
	 * extra.
	 */
	private int nError;
	private String scanMode;
	/**
	 * Parsed from scanMode by actSetScanMode; it is sent to the scanner only while scanMode is
	 * non-empty.
	 */
	private int scanSymbols[];

	// Button button_text
	private String button_text;
	private int button_txtColor;
	private int button_txtFontSize;
	private int button_topColor;
	private int button_bottomColor;
	private int button_borderColor;

	// Cursor crosshair_
	private boolean crosshair_mode;
	private boolean crosshair_auto;
	private int crosshair_posX;
	private int crosshair_posY;
	private int crosshair_sizeW;
	private int crosshair_sizeH;
	private int crosshair_image;
	/**
	 * True only while SuspendBack has cleared bit 0x800, so RestoreBack sets the bit again only if
	 * it was set before.
	 */
	private boolean appBackOn;

	private boolean enabled_perms;
	/**
	 * Maps each permission to a label; it is built only when deviceApi is above 22, and
	 * onRequestPermissionsResult checks replies against it.
	 */
	private HashMap<String, String> permissionsApi23;

	/**
	 * One CValue shared by both expressions and overwritten on each call.
	 */
	public CValue expRet = new CValue(0);

	private void RestoreBack()
	{
		if (appBackOn)
		{
			appBackOn = false;
			MMFRuntime.inst.app.hdr2Options |= 0x800;
		}
	}

	private void SuspendBack()
	{
		// The bit is cleared only if it is set and not already suspended, so repeated calls keep
		// the saved state.
		if (!appBackOn && MMFRuntime.inst.app != null && (MMFRuntime.inst.app.hdr2Options & 0x800) != 0)
		{
			appBackOn = true;
			MMFRuntime.inst.app.hdr2Options &= ~0x800;
		}
	}

	class MBox 
	{
		int left;
		int	top;
		int	width;
		int	height;
			
		MBox( )
		{
			left=0;
			top=0;
			width=0;
			height=0;
		}
		
		MBox( int l, int t,int w,int h)
		{
			left=l;
			top=t;
			width=w;
			height=h;
		}    	
	}

	private double getBrightness(int color)
	{
		// Weighted luma scaled to 0..1: white gives (0.299+0.587+0.114)*255/255 = 1.0, and pure
		// red gives 0.299.
		return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
	}

	private int getLighterColor(int color1, int color2)
	{
		double colorOne = getBrightness(color1);
		double colorTwo = getBrightness(color2);

		// When the brightness values are equal, color2 is returned.
		return (colorOne > colorTwo) ? color1 : color2;
	}

	@Override
	public boolean createRunObject(CBinaryFile file, CCreateObjectInfo cob, int version)
	{
		// The reads must follow the stored layout: four skipped shorts, the image count, a skipped
		// 50-character string, then one handle per image.
		file.readShort();
		file.readShort();
		file.readShort();
		file.readShort();

		images_number = file.readShort();
		file.readString( 50 );
		// A negative count read from the file would make this allocation throw.
		images = new short[images_number];
		for (int i=0; i<images_number; i++)
		{
			images[i] = file.readShort();
		}

		m_bScanFinished = false;
		m_bScanCancelled = false;
		m_strBarcodeResult = "";
		nError = 0;
		enabled_perms = false;
		// Permissions are requested only if at least one is not yet granted; the reply comes back
		// through onRequestPermissionsResult.
		if ( MMFRuntime.deviceApi > 22 )
		{
			permissionsApi23 = new HashMap<String, String>();
			permissionsApi23.put(Manifest.permission.CAMERA, "Camera");
			permissionsApi23.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "Write Storage");
			permissionsApi23.put(Manifest.permission.READ_EXTERNAL_STORAGE, "Read Storage");

			if ( !MMFRuntime.inst.verifyOkPermissionsApi23( permissionsApi23 ) )
			{
				MMFRuntime.inst.pushForPermissions( permissionsApi23, PERMISSIONS_SCAN_REQUEST );
			}
			else
			{
				enabled_perms = true;
			}
		}
		else
		{
			enabled_perms = true;
		}
		
		// Defaults: empty scanMode, so launchScanner sends no SCAN_MODES extra.
		scanSymbols = new int[] { 0 };
		scanMode ="";
		return false;
	}

	@Override
	public void destroyRunObject(boolean bFast)
	{
	}

	@Override
	public int handleRunObject()
	{
		if ( MMFRuntime.inst != null)
			MMFRuntime.inst.askForPermissionsApi23();
		
		return CRunExtension.REFLAG_DISPLAY;
	}

	@Override
	public void pauseRunObject()
	{
	}

	@Override
	public void continueRunObject()
	{
		if (flag_return != 0)
		{
			// The result arrives while the app is in the background, so the event is pushed here
			// on resume, after the count the conditions compare against has been saved.
			ScanEventCount = ho.getEventCount();
			switch (flag_return)
			{
			        case 1: // Success
					ho.pushEvent(CNDONSCANOK, 0);
					break;
			        case 2: // Cancel
					ho.pushEvent(CNDONSCANCANCEL, 0);
					break;
			        case 3: // Error
					ho.pushEvent(CNDONSCANERROR, 0);
					break;
			}
			flag_return = 0;
		}
	}

	private Bitmap getBitmapFromImageNumber(int number, short[] imageHandles)
	{
		// get bitmap image       
		try
		{
			// With three images, number 3 fails this check and the method returns null.
			if (imageHandles.length > 0 && number != -1 && number < imageHandles.length)
			{
				short handle = imageHandles[number];

				CImage cImage = ho.getImageBank().getImageFromHandle( handle );
				if ( cImage == null )
					return null;
				int[] pixels = cImage.getRawPixels();

				if ( pixels == null )
					return null;

				// Copies the raw pixel array into a new bitmap, using the image width as the row
				// stride.
				Bitmap bitmap = Bitmap.createBitmap( cImage.getWidth(), cImage.getHeight(), cImage.getFormat());
				bitmap.setPixels( pixels, 0, cImage.getWidth(), 0, 0, cImage.getWidth(), cImage.getHeight() );

				return bitmap;
			}
		}
		catch (NumberFormatException e)
		{
			System.out.println("Could not parse " + e);
		}
		return null;
	}

	public void launchScanner()
	{
		if (isCameraAvailable())
		{
			Intent intent = new Intent(MMFRuntime.inst, ZBarScannerActivity.class);
			intent.putExtra("ButtonText", button_text);
			intent.putExtra("textColor", button_txtColor);
			intent.putExtra("textSize", button_txtFontSize);
			intent.putExtra("topColor", button_topColor);
			intent.putExtra("botColor", button_bottomColor);
			intent.putExtra("borColor", button_borderColor);
			intent.putExtra("cursorAuto", crosshair_auto);
			intent.putExtra("cursorMode", crosshair_mode);

			Bundle bundle = new Bundle();
			// Rect's constructor takes left, top, right and bottom, so the size values fill the
			// right and bottom fields.
			Rect cursorRect = new Rect(crosshair_posX, crosshair_posY, crosshair_sizeW, crosshair_sizeH);
			bundle.putParcelable("cursorRect", cursorRect);
			intent.putExtras(bundle);

			// Serialize bitmap as byte[]
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			Bitmap bmp = getBitmapFromImageNumber(crosshair_image, images);
			if (bmp != null)
			{
				// Compresses to PNG, where the quality argument has no effect. The bitmap is
				// recycled afterwards and must not be used again.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] byteArray = stream.toByteArray();
				bmp.recycle();

				intent.putExtra("cursorImage", byteArray);
			}

			if (scanMode.length() > 0)
			{
				intent.putExtra( "SCAN_MODES", scanSymbols );
			}

			// The scanner's reply comes back through onActivityResult with this request code.
			MMFRuntime.inst.startActivityForResult(intent, ZBAR_SCANNER_REQUEST);
		}
		else
		{
			// The error event is pushed at once here, not deferred through flag_return.
			nError = 1004;
			ho.pushEvent(CNDONSCANERROR, 0);
		}
	}

	public boolean isCameraAvailable()
	{
		return MMFRuntime.inst.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data)
	{

		switch (requestCode)
		{
			case ZBAR_SCANNER_REQUEST:
			case ZBAR_QR_SCANNER_REQUEST:
				if (resultCode == Activity.RESULT_OK)
				{
					nError = 0;
					// If the scanner omits this extra, the result string becomes null.
					m_strBarcodeResult = data.getStringExtra( ZBarConstants.SCAN_RESULT );
					flag_return = 1;
				}
				else if (resultCode == Activity.RESULT_CANCELED)
				{
					// A cancel with no data sets no flag, so no event follows. Error number 1002
					// counts as a user cancel, and any other number counts as an error.
					if ( data != null )
					{
						nError = data.getIntExtra( ZBarConstants.ERROR_NUMBER, 0 );
						if ( nError == 1002 )
							flag_return = 2;
						else
							flag_return = 3;
					}
				}
				break;

			default:
				break;

		}
		// Focus goes back to the main view whatever the request code or result was.
		MMFRuntime.inst.mainView.requestFocus();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, List<Integer> permissionsReturned)
	{
		// Any permission reply that lacks this request code clears enabled_perms.
		if( permissionsReturned.contains( PERMISSIONS_SCAN_REQUEST) )
		{
			enabled_perms = verifyResponseApi23( permissions, permissionsApi23 );
		}
		else
		{
			enabled_perms = false;
		}
	}

	@Override
	public boolean condition(int num, CCndExtension cnd)
	{
		switch (num)
		{
			case CNDONSCANOK:
				return cndOnScanOK(cnd);
			case CNDONSCANCANCEL:
				return cndOnScanCANCEL(cnd);
			case CNDONSCANERROR:
				return cndOnScanError(cnd);
		}
		return false;
	}

	@Override
	public void action(int num, CActExtension act)
	{
		// Logs every action number before dispatch, including unknown ones.
		Log.v( "Scan", "Action number: " + num);
		switch (num)
		{
			case ACTSTARTSCAN:
				actStartScan(act);
				break;
			case ACTSETCHMODE:
				actSetChMode(act);
				break;
			case ACTSETCHIMAGE:
				actSetChImage(act);
				break;
			case ACTSETCHAUTOPOS:
				actSetChAutoPos(act);
				break;
			case ACTSETCHPOS:
				actSetChPos(act);
				break;
			case ACTSETCHSIZE:
				actSetChSize(act);
				break;
			case ACTSETBTTEXT:
				actSetBtText(act);
				break;
			case ACTSETBTTXTCOLOR:
				actSetBtTxtColor(act);
				break;
			case ACTSETBTTXTFONTSIZE:
				actSetBtTxtFontSize(act);
				break;
			case ACTSETBTGRDCOLOR:
				actSetBtGrdColor(act);
				break;
			case ACTSETBTBRDCOLOR:
				actSetBtBrdColor(act);
				break;
			case ACTSETSCANMODE:
				actSetScanMode(act);
				break;
		}
	}

	@Override
	public CValue expression(int num)
	{
		switch (num)
		{
			case EXPRESULTSTRING:
				return expResultString();
			case EXPERROR:
				return expError();
		}
		// An unknown expression number yields null.
		return null;
	}

	private boolean cndOnScanOK(CCndExtension cnd)
	{
		// True when bit 2 of hoFlags is set or the current event count equals ScanEventCount. All
		// three conditions use the same test, so which one fires depends on the event pushed.
		return ((ho.hoFlags & 2) != 0) || ho.getEventCount() == ScanEventCount;
	}

	private boolean cndOnScanCANCEL(CCndExtension cnd)
	{
		return ((ho.hoFlags & 2) != 0) || ho.getEventCount() == ScanEventCount;
	}

	private boolean cndOnScanError(CCndExtension cnd)
	{
		return ((ho.hoFlags & 2) != 0) || ho.getEventCount() == ScanEventCount;
	}

	private void actStartScan(CActExtension act)
	{
		launchScanner();
	}

	private void actSetChMode(CActExtension act)
	{
		crosshair_mode = false;
		// Any non-zero parameter turns the mode on.
		if (act.getParamExpression(rh, 0) != 0)
			crosshair_mode = true;
	}

	private void actSetChImage(CActExtension act)
	{
		crosshair_image = act.getParamExpression(rh, 0);
		// Clamped to 0..images_number. A value equal to images_number makes
		// getBitmapFromImageNumber return null.
		crosshair_image = Math.max(0, Math.min(crosshair_image, images_number));
	}

	private void actSetChAutoPos(CActExtension act)
	{
		// Inverted: a parameter of 0 enables automatic positioning, and any non-zero value
		// disables it.
		crosshair_auto = true;
		if (act.getParamExpression(rh, 0) != 0)
			crosshair_auto = false;
	}

	private void actSetChPos(CActExtension act)
	{
		crosshair_posX = act.getParamExpression(rh, 0);
		crosshair_posY = act.getParamExpression(rh, 1);
	}

	private void actSetChSize(CActExtension act)
	{
		crosshair_sizeW = act.getParamExpression(rh, 0);
		crosshair_sizeH = act.getParamExpression(rh, 1);
	}

	private void actSetBtText(CActExtension act)
	{
		// Styling setters only store values; they take effect on the next launchScanner call.
		button_text = act.getParamExpString(rh, 0);
	}

	private void actSetBtTxtColor(CActExtension act)
	{
		button_txtColor = act.getParamColour(rh, 0);

	}

	private void actSetBtTxtFontSize(CActExtension act)
	{
		button_txtFontSize = act.getParamExpression(rh, 0);
	}

	private void actSetBtGrdColor(CActExtension act)
	{
		button_topColor = act.getParamColour(rh, 0);
		button_bottomColor = act.getParamColour(rh, 1);
	}

	private void actSetBtBrdColor(CActExtension act)
	{
		button_borderColor = act.getParamColour(rh, 0);
	}

	private void actSetScanMode(CActExtension act)
	{
		// Example: ", 64, 128,,,13, " becomes "64,128,13," and, after the trailing comma is removed,
		// {64, 128, 13}. Any entry that is not an integer makes Integer.parseInt throw
		// NumberFormatException.
		scanMode = act.getParamExpString(rh, 0).replaceAll(" ", "").replaceAll(",+", ",").replaceFirst("^,", "");

		if (scanMode.endsWith(","))
		{
			scanMode = scanMode.substring(0, scanMode.length() - 1);
		}

		// When nothing is left after cleanup, the list falls back to {0}, as at creation.
		scanSymbols = null;

		if (scanMode.length() > 0)
		{
			int count = 0;
			String[] splitCodes = scanMode.split(",");
			scanSymbols = new int[splitCodes.length];
			for (String codeName : splitCodes)
			{
				scanSymbols[count++] = Integer.parseInt(codeName);
			}
		}
		else
		{
			scanSymbols = new int[] { 0 };
		}

	}

	private CValue expResultString()
	{
		// Holds an empty string until a scan succeeds; afterwards it keeps the last successful
		// result, even after a later cancel or error.
		expRet.forceString( m_strBarcodeResult );
		return expRet;
	}

	private CValue expError()
	{
		expRet.forceInt( nError );
		return expRet;
	}

	/**
	 * Extra keys shared with the scanner activity; launchScanner writes the SCAN_MODES key as a
	 * literal with the same text.
	 */
	public interface ZBarConstants {
		public static final String SCAN_MODES = "SCAN_MODES";
		public static final String SCAN_RESULT = "SCAN_RESULT";
		public static final String SCAN_RESULT_TYPE = "SCAN_RESULT_TYPE";
		public static final String ERROR_INFO = "ERROR_INFO";
		public static final String ERROR_NUMBER = "ERROR_NUMBER";
	}

}
