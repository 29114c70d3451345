/*
 * Stores and queries mediaLink rows through MySQLiteOpenHelper. It can insert one link's five id
 * strings, read every row back as MediaLink objects, list the destination device ids for a source
 * device, and delete rows by id, by destination or all at once. Every method opens its own
 * database handle and closes it before returning, so no connection is held between calls.
 */
package com.belrania.app.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrania.app.db.MySQLiteOpenHelper;
import com.belrania.app.domain.MediaLink;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description 类描述: 对medialink表的增、删、查
 */
public class MediaLinkDao {

	/**
	 * Created once per DAO; the database file is opened only when a method asks for a readable or
	 * writable handle.
	 */
	private MySQLiteOpenHelper helper;

	public MediaLinkDao(Context context) {
		helper = new MySQLiteOpenHelper(context);
	}

	/**
	 * 向表中插入数据
	 * 
	 * @param id
	 * @param srcdevid
	 * @param destdevid
	 * @param srcchanid
	 * @param destchanid
	 * 
	 * @return true表示成功，false表示失败
	 */
	public boolean add(String id,String srcdevid, String destdevid, String srcchanid, String destchanid) {

		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("srcdevid", srcdevid);
		values.put("destdevid", destdevid);
		values.put("srcchanid", srcchanid);
		values.put("destchanid", destchanid);
		
		// insert returns -1 when the row is rejected, for example when id repeats an existing
		// primary key; add reports that case as false.
		long result = db.insert("mediaLink", null, values);
		db.close();
		if (result == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 查询表中全部数据
	 * 
	 */
	public List<MediaLink> findAll() {

		List<MediaLink> list = new ArrayList<MediaLink>();

		SQLiteDatabase db = helper.getReadableDatabase();
		// A null column list selects every column, so all five names looked up below are present
		// in the cursor.
		Cursor cursor = db.query("mediaLink", null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			MediaLink mediaLink = new MediaLink();
			
			mediaLink.setId(cursor.getString(cursor.getColumnIndex("id")));
			mediaLink.setSrcdevid(cursor.getString(cursor.getColumnIndex("srcdevid")));
			mediaLink.setDestdevid(cursor.getString(cursor.getColumnIndex("destdevid")));
			mediaLink.setSrcchanid(cursor.getString(cursor.getColumnIndex("srcchanid")));
			mediaLink.setDestchanid(cursor.getString(cursor.getColumnIndex("destchanid")));
			
			list.add(mediaLink);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * 根据源设备id查询所有目的设备id
	 * 
	 */
	public List<String> findById(String srcdevid) {

		List<String> list = new ArrayList<String>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// Filters on srcdevid, not on the id key. A source with no links yields an empty list, and
		// a destination linked twice appears once per matching row.
		Cursor cursor = db.query("mediaLink", new String[] { "destdevid" }, "srcdevid=?",
				new String[] { srcdevid }, null, null, null);
		while (cursor.moveToNext()) {
			String destdevid = cursor.getString(cursor.getColumnIndex("destdevid"));
			list.add(destdevid);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * 通过id删除内部连接
	 * 
	 * @param id
	 */
	public void delete(String id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// An id that matches no row deletes nothing, and this is not reported to the caller.
		db.delete("mediaLink", "id = ?", new String[] { id });
		db.close();
	}

	/**
	 * 通过destdevid删除内部连接
	 * 
	 * @param destdevid
	 */
	public void deletedest(String destdevid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.delete("mediaLink", "destdevid = ?", new String[] { destdevid });
		db.close();
	}
	
	/**
	 * 删除所有内部连接
	 * 
	 */
	public void deleteAll(){
		SQLiteDatabase db = helper.getWritableDatabase();
		// A null where clause removes every row of the table.
		db.delete("mediaLink", null, null);
		db.close();
	}
}
