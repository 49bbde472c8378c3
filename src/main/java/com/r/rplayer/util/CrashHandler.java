/*
 * Installs itself as the process-wide handler for uncaught exceptions, keeping whatever handler
 * was there before. On a crash it shows a toast from a new looper thread, gathers the app version
 * and Build fields, and writes them with the full cause chain to a log file when storage
 * permission allows. It then waits three seconds, stores the crash flag and log text in AppPrefs
 * and passes the exception on to the earlier handler. init must run before any crash, since it
 * provides the context every step uses.
 */
package com.r.rplayer.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.r.rplayer.BaseApplication;
import com.r.rplayer.R;
import com.r.rplayer.setting.AppPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Created eagerly and shared through getInstance, so deviceInfo keeps entries between
	 * collections.
	 */
	private static CrashHandler instance = new CrashHandler();
 	
	private Context context;
 	private String crashLogText;
 	/**
 	 * The handler that was installed before init. Every exception is passed on to it when it
 	 * exists.
 	 */
 	private Thread.UncaughtExceptionHandler defaultHandler;

 	private Map<String, String> deviceInfo = new HashMap<String, String>();

	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private CrashHandler() {}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * Returns false only for a null throwable. The toast thread runs its own Looper, because Toast
	 * needs one and the crashing thread's loop is no longer reliable.
	 */
	private boolean handleException(Throwable throwable) {
		if (throwable == null) {
			return false;
		}
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				Toast.makeText(context, BaseApplication.getAppContext().getResources().getString(R.string.toast_error_exist), Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();
		collectDeviceInfo(context);
		saveCrashLog(throwable);
		try {
			// The crashing thread sleeps three seconds so the toast can appear before the earlier
			// handler ends the process.
			Thread.sleep(3 * 1000);
		} catch (InterruptedException e) {
			Log.e("CrashHandler", "error : ", e);
		}
		return true;
	}

	/**
	 * Device info comes first, then two blank lines, then the stack trace of the throwable and of
	 * each nested cause in turn. Returns the file name, or null when building the name or writing
	 * fails.
	 */
	private String saveCrashLog(Throwable throwable) {
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
			sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
		}
		sb.append("\n\n");
		Writer writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		throwable.printStackTrace(pw);
		Throwable cause = throwable.getCause();
		while (cause != null) {
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		pw.close();
		sb.append(writer.toString());
		try {
			long timestamp = System.currentTimeMillis();
			String fileName = "log-" + dateFormat.format(new Date()) + "-" + timestamp + ".log";
			// Without storage permission no file is written, but crashLogText and the returned
			// name are still set from the text.
			if(PermissionUtils.hasStoragePermission(context)) {
				String path = context.getExternalFilesDir(null) + File.separator + "log";
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(path + File.separator + fileName);
				if (!file.exists()) {
					file.createNewFile();
				}
				try (FileOutputStream fos = new FileOutputStream(file)) {
					fos.write(sb.toString().getBytes());
				}
			}
			// Set only when this block finishes without an exception, so after a write failure the
			// saved crash info keeps the previous value, if any.
			crashLogText = fileName + "\n\n" + sb.toString();
			return fileName;
		}catch (Exception e) {
			Log.e("CrashHandler", "an error occured while writing file...", e);

		}
		return null;
	}

	/**
	 * Reads the version of this package, then every field Build declares by reflection. Each field
	 * that cannot be read, for example an instance field fetched with a null target, is logged and
	 * skipped.
	 */
	public void collectDeviceInfo(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				deviceInfo.put("versionName", versionName);
				deviceInfo.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("CrashHandler", "an error occured when collect package info", e);
		}
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				// Keys are the raw field names, so a later collection overwrites the same keys.
				deviceInfo.put(field.getName(), field.get(null).toString());				
			} catch (Exception e) {
				Log.e("CrashHandler", "an error occured when collect crash info", e);
			}
		}
	}

	/**
	 * Saves the context used for the toast, file paths and prefs, then replaces the default
	 * handler. The earlier handler is read first so it can still be called.
	 */
	public void init(Context context) {
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if(ex == null){
			Log.d("CrashHandler", "uncaughtException: ex == null? " + "true");
		}else {
			Log.d("CrashHandler", "uncaughtException: ex == null? " + "false");
		}
		// Both branches end by calling the earlier handler; the non-null branch also records the
		// crash in AppPrefs first.
		if(!handleException(ex)) {
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, ex);
			}
		}else {
			//把崩溃结果保存到 SharedPreferences 里面
			try {
				// Storing the flag and the log text may fail on its own, and the catch makes sure
				// the earlier handler is still reached.
				AppPrefs.setCrashOccurred(context,true);
				AppPrefs.setCrashInfo(context,crashLogText);
			}catch (Exception e){
				e.printStackTrace();
			}

				if (defaultHandler != null) {
					defaultHandler.uncaughtException(thread, ex);
				}

			Log.d("CrashHandler", "uncaughtException: 退出程序");
		}
	}
}
