package com.elrotix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class Utilities {
	public static String baseDirectory;

	// Load an XML file that was already saved to this application's directory
	public static String LoadXmlFile(Context context, String filename) {
		try {
			FileInputStream fis = context.openFileInput(filename);
			// available() is taken as the whole file size. If one read does not fill all of it,
			// the method returns null. The file is UTF-8.
			int count = fis.available();
			byte[] byteArray = new byte[count];
			int numberOfBytesRead = fis.read(byteArray, 0, count);
			fis.close();
			if (numberOfBytesRead == count) {
				return new String(byteArray, "UTF-8");
			}
		} catch (Exception e) {
			log(e.toString());
		}
		// Returns null after any exception or a short read.
		return null;
	}
	
	// Fetch a file from a server url and save it in this application's local directory
	// Throw an exception if anything fails
	public static int GetRemoteFile(Context context, String remoteFileUrlPath, String localFilepath)
			throws Exception {
		URL url = new URL(remoteFileUrlPath);	
		URLConnection urlConnection = url.openConnection();
		urlConnection.connect();
		InputStream urlInputStream = urlConnection.getInputStream();
		if (urlInputStream == null)
			throw new RuntimeException("stream is null");
		int numberOfBytesRead;
		FileOutputStream fos = context.openFileOutput(localFilepath, Context.MODE_PRIVATE);
		int totalByteCount = 0;
		byte readBuffer[] = new byte[32768];
		// The loop stops at end of stream, where read returns -1, or on a zero-length read.
		try {
			while ((numberOfBytesRead = urlInputStream.read(readBuffer)) > 0) {
				totalByteCount += numberOfBytesRead;
				fos.write(readBuffer, 0, numberOfBytesRead);
			}
		} finally {
			urlInputStream.close();
			fos.close();
		}
		return totalByteCount;
	}
	
	// Fetch an xml file from a server url and return it as a string
	// Throw an exception if anything fails
	public static String GetRemoteXmlFile(String remoteFileUrlPath)
			throws Exception {
		URL url = new URL(remoteFileUrlPath);	
		URLConnection urlConnection = url.openConnection();
		urlConnection.connect();
		InputStream urlInputStream = urlConnection.getInputStream();
		if (urlInputStream == null)
			throw new RuntimeException("stream is null");
		int numberOfBytesRead;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte readBuffer[] = new byte[32768];
		try {
			while ((numberOfBytesRead = urlInputStream.read(readBuffer)) > 0) {
				baos.write(readBuffer, 0, numberOfBytesRead);
			}
		} finally {
			urlInputStream.close();
		}
		// The document is UTF-8.
		return baos.toString("UTF-8");
	}
	
	// Write a text file to this application's directory. Return true if successful
	public static boolean SaveXmlFile(Context context, String filename, byte[] content) {
		try {
			FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			fos.write(content, 0, content.length);
			fos.close();
			return true;
		} catch (Exception e) {
			log(e.toString());
		}
		return false;
	}
	
	public static void DeleteFile(Context context, String filename) {
		context.deleteFile(filename);
	}
	
	// Delete all *.xml files in this application's directory
	public static void RemoveAllXmlFiles(Context context) {
		String[] filenameArray = context.fileList();
		for (int i = 0; i < filenameArray.length; i++) {
			// Matches ".xml" anywhere after the first character, so "a.xml.bak" is deleted too. A
			// name that starts with ".xml" is not.
			if (filenameArray[i].indexOf(".xml") > 0)
				DeleteFile(context, filenameArray[i]);
		}
	}
	
	// Unzips all files from a zip archive that already exists in this application's directory, and
	// saves the individual files in it.
	// Failures are caught and logged; they are not passed on to the caller.
	public static void UnZip(Context context, String zipFilePath) {
		
		try {
			FileInputStream zipFileInputStream = context.openFileInput(zipFilePath);
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(zipFileInputStream));
			
			try {
				ZipEntry zipEntry;
				while ((zipEntry = zis.getNextEntry()) != null) {
					// Each entry is buffered whole in memory. It is then saved under its entry
					// name, and a failed save is only logged before moving to the next entry.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int count;
					while ((count = zis.read(buffer)) != -1)
						baos.write(buffer, 0, count);
					String filename = zipEntry.getName();
					byte[] bytes = baos.toByteArray();
					SaveXmlFile(context, filename, bytes);
				}
			} finally {
				// Closing zis also closes the stream it wraps.
				zipFileInputStream.close();
				zis.close();
			}
		} catch (Exception e) {
			log("unzip failed: " + e.toString());
		}
	}
	
	/**
	 * Created without a Looper, so it binds to the thread that first initializes Utilities. That
	 * thread must have a Looper.
	 */
	static final Handler handler = new Handler();
	static public String alertMessage = "";
	static public String alertCaption = "";
	
	public static void showAlert(final Context context, final String caption, final String message) {
		// The static fields hold the latest text; each dialog shows its own call's text.
		alertCaption = caption;
		alertMessage = message;
		handler.post(new Runnable() {
			@Override
			public void run() {
				final AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle(caption);
				alert.setMessage(message);
				alert.setIcon(R.drawable.ic_launcher);
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
			}
        });
	}
	
	public static void showToast(final Context context, final String text,
			boolean longToast) {
			if (longToast)
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			else
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	public static void showToast(final Context context, final int stringId,
			boolean longToast) {
			showToast(context, context.getString(stringId), longToast);
	}
	
	public static Document ParseXml(String xml) {
		Document doc = null;
	    try {
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        // Refuse external entities where the parser supports these features
	        try {
	            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        } catch (Exception ignored) {
	        }
	        DocumentBuilder db = dbf.newDocumentBuilder();
			// doc stays null if building or parsing fails.
			doc = db.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return doc;
	}
	
	/**
	 * position is in milliseconds, and minutes are not wrapped into hours. For example, 125000
	 * gives "2:05" and 3725000 gives "62:05".
	 */
	public static String minSec(int position) {
		int seconds = position / 1000;
		int min = seconds / 60;
		int sec = seconds % 60;
		if (sec < 10)
			return min + ":0" + sec;
		else
			return min + ":" + sec;
	}
	
	public static boolean lockOrientation(Activity activity, boolean isPortrait) {
		boolean isDefaultPortrait = false;
		Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The rotation is read before the new orientation is requested, so the result shows the
		// state before locking. ROTATION_0 and ROTATION_180 count as portrait.
		if (display.getRotation() == Surface.ROTATION_0
				|| display.getRotation() == Surface.ROTATION_180)
			isDefaultPortrait = true;
        if (!isPortrait)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return isDefaultPortrait;
	}
	
	public static boolean isTablet(Context context) {
		// True when the screen diagonal is more than 6 inches.
		return tabletSize(context) > 6;
	}
	
	public static double tabletSize(Context context) {
		double size = 0;
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			float screenWidth = dm.widthPixels / dm.xdpi;
			float screenHeight = dm.heightPixels / dm.ydpi;
			// Diagonal in inches. For example, 720 px at 320 dpi is 2.25 in and 1280 px at 320 dpi
			// is 4 in, which gives about 4.59 in.
			size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
		} catch (Throwable t) {
		}
		// 0 if anything failed, so isTablet then returns false.
		return size;
	}


	
	public static boolean isDefaultOrientationPortrait(Context context) {
			Configuration config = context.getResources().getConfiguration();
			return config.orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	// Logging is disabled; always returns false
	public static boolean log(String text) {
		return false;
	}
	
	public static void sleep(int msec) {
		try {
			// An interrupt ends the sleep early, and the caller is not told.
			Thread.sleep(msec);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
