/*
 * Keeps app-wide settings in one lazily created shared instance: a server base URL and login
 * credentials held in the default shared preferences, and device facts (device id, app version, OS
 * release, screen size) read on each load. Every field is null until load(Context) runs. save()
 * writes the three stored strings back, and invalidateCredentials() drops the credentials from
 * both memory and storage; both reach the preferences through Application.getContext() rather than
 * a passed context.
 */
package it.velvotra.resolve.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import it.velvotra.resolve.Application;
import it.velvotra.resolve.Const;

import org.apache.commons.lang3.StringUtils;

public class SettingsManager {

	private static SettingsManager instance = null;

	private String baseUrl;
	private String userName;
	private String password;
	private String imei;
    private Point displaySize;
	private String appVersion;
	private String osVersion;
	
	/**
	 * Synchronized so two threads making the first call cannot each build an instance; every later
	 * call returns the same object.
	 */
	public static synchronized SettingsManager getInstance(){
		
	       if(instance == null)
	           instance = new SettingsManager();
	       return instance;
	}
	
	private SettingsManager(){
	}

	/**
	 * Each call overwrites every field it sets. Missing user or password keys read as empty
	 * strings, so hasCredentials() is false on a first run.
	 */
	public void load(Context ctx) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
    	this.baseUrl = settings.getString(Const.SETT_BASEURL, "http://app-server.example/");        
        this.userName = settings.getString(Const.SETT_USER, "");
        this.password = settings.getString(Const.SETT_PASSWORD, "");
        
        TelephonyManager telephonyManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        this.imei = telephonyManager.getDeviceId();
        try {
			// Looks up this app's own package; if that lookup fails, appVersion keeps its previous
			// value, which is null before the first successful load.
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			this.appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        this.osVersion = Build.VERSION.RELEASE;
        
        WindowManager windowManager = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // A new Point on each load, so a Point handed out earlier by getDisplaySize() is not
        // altered by a reload.
        this.displaySize = new Point();
        // On platforms where Display.getSize does not exist the call throws NoSuchMethodError, and
        // the older getWidth and getHeight fill the point instead.
        try {
        	display.getSize(this.displaySize);
        }
        catch (java.lang.NoSuchMethodError ignore) {
        	displaySize.x = display.getWidth();
        	displaySize.y = display.getHeight();
        }
	}
	
	/**
	 * Writes the three values under the same keys that load() reads; commit() blocks until the
	 * write is done.
	 */
	public void save() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Application.getContext());		
        SharedPreferences.Editor editor = settings.edit();
        try {
        	editor.putString(Const.SETT_BASEURL, this.baseUrl);
        	editor.putString(Const.SETT_USER, this.userName);
        	editor.putString(Const.SETT_PASSWORD, this.password);
		} catch (Exception e) {
			e.printStackTrace();
		}
        editor.commit();		
	}
	
	/**
	 * True only when both values are non-null and hold at least one non-whitespace character, so a
	 * user name of three spaces gives false.
	 */
	public Boolean hasCredentials() {
		if( StringUtils.isNotBlank(this.userName) && StringUtils.isNotBlank(this.password))
			return true;
		
		return false;		
	}
	
	/**
	 * The base URL is kept. A later load() reads the removed keys back as empty strings, not null.
	 */
	public void invalidateCredentials() {
		this.userName = null;
		this.password = null;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Application.getContext());		
        SharedPreferences.Editor editor = settings.edit();
       	editor.remove(Const.SETT_USER);
        editor.remove(Const.SETT_PASSWORD);
        editor.commit();		
	}
	
	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public Point getDisplaySize() {
		return displaySize;
	}

	public void setDisplaySize(Point displaySize) {
		this.displaySize = displaySize;
	}
	
}
