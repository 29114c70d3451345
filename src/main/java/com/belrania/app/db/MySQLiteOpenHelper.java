/*
 * Opens or creates the local SQLite file "belrania.db" at schema version 1 and defines its single
 * mediaLink table, which MediaLinkDao reads and writes.
 */
package com.belrania.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * @Description 类描述: 创建本地数据库
 * @param "id varchar(40) primary key" id为主键唯一id::srcdevid为链接源设备id::destdevid为链接到目的设备id::srcchanid为链接源通道id::destchanid为链接到通道id
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {
	public MySQLiteOpenHelper(Context context) {
		super(context, "belrania.db", null, 1);
	}

	/**
	 * Android runs this only when the database file does not yet exist, so a change to this table
	 * definition does not reach installs that already have the file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//medialink表用于本地维护内部设备connection
		db.execSQL("create table mediaLink (id varchar(40) primary key , srcdevid varchar(40), " +
				"destdevid varchar(40),srcchanid varchar(40),destchanid varchar(40))");

	}

	/**
	 * Called when the mediaLink database needs to be upgraded. 
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
