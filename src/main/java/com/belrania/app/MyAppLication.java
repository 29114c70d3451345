/*
 * Holds app-wide state: the settings SharedPreferences and its editor, opened in onCreate, and a
 * list of the activities that registered themselves. exit finishes them all and ends the process.
 * BackToLogin finishes every one except LoginActivity and deletes the local database file.
 */
package com.belrania.app;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.belrania.app.activity.LoginActivity;

import java.io.File;
import java.util.LinkedList;

public class MyAppLication extends Application {

	// 实例化一个静态唯一实例
	private static MyAppLication instance = null;

	public static SharedPreferences sharedPreferences;
	public static SharedPreferences.Editor editor;
	/**
	 * Starts as the viewers group until other code sets it.
	 */
	public static String userType = Constant.UserType.viewers;
	File dbFile;

	public MyAppLication() {
		dbFile = new File("/data/data/com.belrania.app/databases/belrania.db");

	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = new MyAppLication();
		sharedPreferences = getSharedPreferences(Constant.SharedPref.setting,
				MODE_PRIVATE);
		editor = sharedPreferences.edit();

	}

	// 创建一个静态方法获取实例
	public static MyAppLication getInstance() {
		// Creates an instance on the first call if onCreate has not run yet.
		if (instance == null)
			instance = new MyAppLication();
		return instance;
	}

	// 创建一个activity的集合对象
	private LinkedList<Activity> activityList = new LinkedList<Activity>();

	// 将Activity加入集合
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	// 遍历集合按,将Activity关闭
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		System.exit(0);
	}
	public void BackToLogin() {
		  for (Activity activity : activityList) {
			  if(!(activity instanceof LoginActivity)){
				  activity.finish();
				  // Runs once for each finished activity; deleting a file that is already gone has
				  // no effect.
				  dbFile.delete();
			  }
		}
	}

}
