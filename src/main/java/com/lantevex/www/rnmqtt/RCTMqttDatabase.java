/*
 * Stores chat messages that arrive on MQTT topics in SQLite, using one conversation table plus a
 * separate message table per conversation that is created when its first message arrives. Callers
 * must call open before anything else; every public method locks on the instance and does nothing,
 * or returns 0 or an empty array, while the database is closed. addMessage turns a topic of the
 * form /im/type/target into a conversation, checks the JSON payload, inserts the message and then
 * updates or creates the conversation row and its unread counter. Read methods turn cursor rows
 * into React Native bridge arrays and maps.
 */
package com.lantevex.www.rnmqtt;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import org.json.JSONObject;

public class RCTMqttDatabase {

	private static final String TAG = "RCTMqttDatabase";
	/**
	 * Version number written into tbmeta next to the name of each message table when that table is
	 * created.
	 */
	private static final int    MSGDB_VER = 1;

	/**
	 * Null while closed; each public method tests it inside the lock before touching the database.
	 */
	private SQLiteDatabase      db = null;
	// topics where a new message replaces the earlier messages of the same sender
	private final WritableNativeMap	filterdups = new WritableNativeMap();

	/**
	 * Only the presence of the key is used, through hasKey, so the stored value 1 carries no
	 * meaning.
	 */
	RCTMqttDatabase() {
		
		filterdups.putInt("/im/sys/group", 1);
	}
	
	/**
	 * Every statement uses IF NOT EXISTS, so running this on each open leaves existing data in
	 * place.
	 */
	private void initdb() {

		String sqlinits[] = {
			"CREATE TABLE IF NOT EXISTS tbmeta(nseq INTEGER PRIMARY KEY NOT NULL,ckey VARCHAR(64) NOT NULL UNIQUE,nver INTEGER NOT NULL);",
			"CREATE TABLE IF NOT EXISTS tbconvers(nseq INTEGER PRIMARY KEY NOT NULL,ctopic VARCHAR(128) NOT NULL UNIQUE,ctype VARCHAR(64) NOT NULL,ctarget VARCHAR(64) NOT NULL,cdraft TEXT,clastmsg TEXT,nlastmsgid INTEGER NOT NULL DEFAULT 0,nlastflags INTEGER NOT NULL DEFAULT 0,nntfstatus INTEGER NOT NULL DEFAULT 0,nmentioned INTEGER NOT NULL DEFAULT 0,nrecvstatus INTEGER NOT NULL DEFAULT 0,nrecvtime timestamp,nsenduserid INTEGER NOT NULL DEFAULT 0,nsentstatus INTEGER NOT NULL DEFAULT 0,nsenttime timestamp,ntop INTEGER NOT NULL DEFAULT 0,nremove INTEGER NOT NULL DEFAULT 0,nunread INTEGER NOT NULL DEFAULT 0);",
		};

		for (String sql: sqlinits) {
			db.execSQL(sql);
		}
		Cursor cursor = db.rawQuery("SELECT nver FROM tbmeta where ckey=?", new String[] {"tbconvers"});
		cursor.close();	
	}
	
	/**
	 * A second open while a database is held is ignored with a warning, even for a different path;
	 * close must run first.
	 */
	public void open(String path) {

		synchronized (this) {
			
			if (db != null) {
				Log.w(TAG, "database already opened:" + path);
			} else {
				db = SQLiteDatabase.openOrCreateDatabase(path, null);
				if (db != null) {
					initdb();	
				} else {
					Log.w(TAG, "open database error:" + path);
				}
			}
		}
	}
	
	/**
	 * Resetting the field to null lets a later open succeed again.
	 */
	public void close() {

		synchronized (this) {

			if (db != null) {
				db.close();
				db = null;
			}
		}
	}
	
	/**
	 * Missing uid or type makes getString throw, and ts or snduid that cannot be read as long
	 * makes getLong throw; the catch turns every such case into false, so the message is rejected.
	 */
	private boolean checkMessage(JSONObject data) {

		try {
			if (data.getString("uid") == null ||
					data.getString("type") == null ||
					!data.has("ts") ||
					!data.has("snduid") ||
					(data.has("title") && data.getString("title") == null) ||
					(data.has("content") && data.getString("content") == null) ||
					(data.has("extra") && data.getString("extra") == null)) {
				return false;
			}
			data.getLong("ts");
			data.getLong("snduid");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;		
	}
	
	/**
	 * The name is wrapped in double quotes with inner quotes doubled, so any type and target
	 * become one SQL identifier; for example type group and target 7 give "tbmsg_group_7".
	 */
	private String msgTableName(String ttype, String ttarget) {
		return "\"" + ("tbmsg_" + ttype + "_" + ttarget).replace("\"", "\"\"") + "\"";
	}
	
	private String conversToTopic(String ttype, String ttarget) {
		return "/im/" + ttype + "/" + ttarget;
	}
	
	/**
	 * Builds an SQL IN list of single-quoted literals with inner quotes doubled, for example group
	 * and p2p give ('group','p2p'); a null or empty array returns null so callers skip the query.
	 */
	private String typesToRange(ReadableArray types) {

		String range = null;
		int types_num = types == null ? 0 : types.size();
		
		if (types_num != 0) {
		
			range = "(";
			for (int i = 0; i < types_num; ++i) {
				
				if (i > 0) range += ",";
				String type = types.getString(i);
				range += "'" + (type == null ? null : type.replace("'", "''")) + "'";
			}
			range += ")";
		}
		
		return range;
	}
	
	/**
	 * Returns the new message row id, or 0 when validation, the insert or any SQL step fails.
	 */
	private int addMsgToConvers(JSONObject data, String topic, String ttype, String ttarget) {
		
		if (!checkMessage(data)) {
			return 0;
		}
		
		try {

			String tbname = msgTableName(ttype, ttarget);
			String sql = "SELECT nseq,nunread FROM tbconvers where ctopic=?";
			int seq = 0, old_urd = 0;
			
			Cursor cursor = db.rawQuery(sql, new String[]{topic});
			if (cursor.moveToNext()) {
				seq = cursor.getInt(0);
				old_urd = cursor.getInt(1);
			}
			cursor.close();
			
			

			if (seq == 0) { // 不存在该会话，需要创建会话表格

				// ckey is UNIQUE, so if this name is already registered, execSQL throws and the
				// outer catch returns 0 before any message is stored.
				sql = "INSERT INTO tbmeta(ckey, nver) VALUES(?, ?);";
				db.execSQL(sql, new Object[]{tbname, String.valueOf(MSGDB_VER)});

				sql = "CREATE TABLE IF NOT EXISTS " + tbname + "(" +
						"nseq INTEGER PRIMARY KEY NOT NULL," +
						"cuid VARCHAR(64) NOT NULL UNIQUE," +
						"ctype VARCHAR(64) NOT NULL," +
						"ctitle TEXT," +
						"ccontent TEXT," +
						"cextra TEXT," +
						"nflags INTEGER NOT NULL DEFAULT 0," +
						"ndirection INTEGER NOT NULL DEFAULT 0," +
						"nrecvstatus INTEGER NOT NULL DEFAULT 0," +
						"nrecvtime timestamp," +
						"nsenduserid INTEGER NOT NULL DEFAULT 0," +
						"nsentstatus INTEGER NOT NULL DEFAULT 0," +
						"nsenttime timestamp);";
				db.execSQL(sql);
			}			

			int snduid = data.getInt("snduid");
			long ts = data.getLong("ts");
			int add_urd = 0;

			// For topics that replace earlier messages, the old rows from this sender are deleted
			// first. Unread grows only if the conversation had no unread messages or nothing was
			// deleted, so a replaced unread message is not counted twice: old_urd 3 with 1 row
			// deleted gives add_urd 0, and old_urd 0 gives 1.
			if (filterdups.hasKey(topic)) {
				int del_num = db.delete(tbname,  "nsenduserid=?", new String[] {String.valueOf(snduid) });
				if (old_urd == 0 || del_num == 0) {
					add_urd = 1;
				}
			} else {
				add_urd = 1;
			}
						
			String title = "", content = "", extra = "";
			if (data.has("title")) title = data.getString("title");
			if (data.has("content")) content = data.getString("content");
			if (data.has("extra")) extra = data.getString("extra");

			ContentValues cv = new ContentValues();
			cv.put("cuid",  data.getString("uid"));
			cv.put("ctype",  data.getString("type"));
			cv.put("ctitle",  title);
			cv.put("ccontent",  content);
			cv.put("cextra",  extra);
			cv.put("nsenduserid",  String.valueOf(snduid));
			cv.put("nsenttime",  String.valueOf(ts));
			
			long msgid = db.insert(tbname, "cuid", cv);			
			if (msgid == -1) return 0; // a repeated uid is stored already

			// Setting nremove back to 0 makes a conversation hidden by removeConversation show up
			// again once a new message arrives.
			if (seq != 0) { // update convers
								
				sql = "UPDATE tbconvers set clastmsg=?, nlastmsgid=?, nsenduserid=?, nsenttime=?, nunread=nunread+?, nremove=0 where nseq=?;";
				db.execSQL(sql, new Object[] {
						content,
						String.valueOf(msgid),
						String.valueOf(snduid),
						String.valueOf(ts),
						String.valueOf(add_urd),
						String.valueOf(seq), });
			
			} else { // insert convers
				
				// A new conversation starts with one unread message, the one just inserted.
				sql = "INSERT INTO tbconvers(ctopic, ctype, ctarget, clastmsg, nlastmsgid, nsenduserid, nsenttime, nunread) VALUES (?, ?, ?, ?, ?, ?, ?, ?);";
				db.execSQL(sql, new Object[] {
						topic,
						ttype,
						ttarget,
						content,
						String.valueOf(msgid),
						String.valueOf(snduid),
						String.valueOf(ts),
						"1",
				});				
			}
			
			// This row id is the nseq that getMessages reports as msgid and that updateMessage and
			// removeMessage expect.
			return (int)msgid;
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}
	
	public int addMessage(String topic, JSONObject data) {

		synchronized (this) {

			if (db != null) {
				
				// Topics longer than 256 characters are rejected, and the caller gets 0.
				if (topic.length() > 256) {
					Log.w(TAG, "too long topic: " + topic);
				} else {
					// Because of the leading slash, /im/group/7 splits into "", im, group and 7,
					// so index 1 must be im and indexes 2 and 3 give the type and target; further
					// segments are ignored, but the full topic is still stored as ctopic.
					String ts[] = topic.split("/");
					if (ts.length >= 4 && ts[1].compareTo("im") == 0) {
						String ttype = ts[2];
						String ttarget = ts[3];
						return addMsgToConvers(data, topic, ttype, ttarget);
					}
				}				
			}
		}
		
		return 0;
	}
	
	public int getUnreadCount(ReadableArray types) {

		synchronized (this) {
			if (db != null) {
				String range = typesToRange(types);
				if (range == null) return 0;
				// Sums the unread counters of conversations whose type is in the list and that
				// have not been removed.
				String sql = "SELECT SUM(nunread) FROM tbconvers where ctype in " + range + " and nremove=0";
				Cursor cursor = db.rawQuery(sql, new String[0]);
				int count = 0;
				if (cursor.moveToNext()) {
					count = cursor.getInt(0);
				}
				cursor.close();
				return count;
			}
		}
		
		return 0;
	}
	
	public void clearUnread(String ttype, String ttarget) {

		synchronized (this) {
			if (db != null) {
				// Rebuilds the key from type and target, so only conversations stored under
				// exactly /im/type/target are matched.
				String ctopic = conversToTopic(ttype, ttarget);
				String sql = "update tbconvers set nunread=0 where ctopic=?";
				db.execSQL(sql, new Object[] { ctopic });
			}
		}
	}
	
	public WritableArray getConversations(ReadableArray types) {
		
		synchronized (this) {
			
			WritableNativeArray ret = new WritableNativeArray();
			
			if (db != null) {

				String range = typesToRange(types);
				if (range != null) {
					// Rows are returned in whatever order SQLite yields them, and removed
					// conversations are left out.
					String sql = "SELECT nseq, ctopic, ctype, ctarget, clastmsg, nlastmsgid, nsenduserid, nsenttime, nunread FROM tbconvers where ctype in " + range + " and nremove=0";
					Cursor cursor = db.rawQuery(sql, new String[0]);
					while (cursor.moveToNext()) {
						String ttype = cursor.getString(2);
						String ttarget = cursor.getString(3);
						String lastmsg = cursor.getString(4);
						if (lastmsg == null) lastmsg = "";
						int lastuid = cursor.getInt(6);
						long lasttime = cursor.getLong(7);
						int unread = cursor.getInt(8);

						WritableNativeMap m = new WritableNativeMap();
						m.putString("type", ttype);
						m.putString("target", ttarget);
						// title is always sent as an empty string.
						m.putString("title", "");
						m.putInt("lastuid", lastuid);
						m.putString("lastmsg", lastmsg);
						// The bridge map has no long setter, so the millisecond timestamp is
						// passed as a double.
						m.putDouble("senttime", lasttime);
						m.putInt("unread", unread);
						ret.pushMap(m);
					}
					cursor.close();
				}				
			}
			
			return ret;
		}	
	}
	
	public void removeConversation(String ttype, String ttarget) {

		synchronized (this) {
			if (db != null) {
				String ctopic = conversToTopic(ttype, ttarget);
				// Hides the conversation without deleting its messages; its unread count also
				// drops out of getUnreadCount.
				String sql = "update tbconvers set nremove=1 where ctopic=?";
				db.execSQL(sql, new Object[] { ctopic });
			}
		}
	}
	
	public WritableArray getMessages(String ttype, String ttarget, int offset, int count) {
		
		synchronized (this) {
			
			WritableNativeArray ret = new WritableNativeArray();
			
			if (db != null) {

				String tbname = msgTableName(ttype, ttarget);			
				// Newest first by nseq, paged by offset and count: offset 0 with count 20 returns
				// the latest 20 messages.
				String sql = "SELECT nseq, cuid, ctype, ctitle, ccontent, cextra, nsenduserid, nsenttime FROM " + tbname + " order by nseq desc limit ? offset ?";

				Cursor cursor = null;
				
				// Until a conversation receives its first message its table does not exist, so the
				// query throws; the catch leaves cursor null and an empty array is returned.
				try {
					cursor = db.rawQuery(sql, new String[] { String.valueOf(count), String.valueOf(offset) });
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (cursor != null) {
					while (cursor.moveToNext()) {
						int msgid = cursor.getInt(0);
						String uid = cursor.getString(1);
						String type = cursor.getString(2);
						String title = cursor.getString(3);
						if (title == null) title = "";
						String content = cursor.getString(4);
						if (content == null) content = "";
						String extra = cursor.getString(5);
						if (extra == null) extra = "";
						int senduserid = cursor.getInt(6);
						long senttime = cursor.getLong(7);
						
						WritableNativeMap m = new WritableNativeMap();
						m.putInt("msgid", msgid);
						m.putString("uid", uid);
						m.putString("type", type);
						m.putString("title", title);
						m.putString("content", content);
						m.putString("extra", extra);
						m.putInt("senduserid", senduserid);
						m.putDouble("senttime", senttime);
						
						ret.pushMap(m);
					}
					cursor.close();					
				}
			}

			return ret;
		}
	}
	
	public void updateMessage(String ttype, String ttarget, int msgid, ReadableMap data) {

		synchronized (this) {
			if (db != null) {

				try {
					String tbname = msgTableName(ttype, ttarget);			

					// Each key that is present is written with its own UPDATE, so keys left out of
					// data keep their stored values.
					if (data.hasKey("title")) {
						db.execSQL("update " + tbname + " set ctitle=? where nseq=?", new Object[]{data.getString("title"), String.valueOf(msgid)});						
					}
					if (data.hasKey("content")) {
						db.execSQL("update " + tbname + " set ccontent=? where nseq=?", new Object[]{data.getString("content"), String.valueOf(msgid)});						
					}
					if (data.hasKey("extra")) {
						db.execSQL("update " + tbname + " set cextra=? where nseq=?", new Object[]{data.getString("extra"), String.valueOf(msgid)});						
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void removeMessage(String ttype, String ttarget, int msgid) {

		synchronized (this) {
			if (db != null) {
				
				try {
					String tbname = msgTableName(ttype, ttarget);			
					db.execSQL("delete from " + tbname + " where nseq=?", new Object[]{String.valueOf(msgid)});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}		
	}
	
	public void clearMessages(String ttype, String ttarget) {

		synchronized (this) {
			
			if (db != null) {
				
				try {
					String tbname = msgTableName(ttype, ttarget);			
					String ctopic = conversToTopic(ttype, ttarget);

					// Empties the message table but keeps the table itself and the conversation
					// row, so later messages for this conversation insert without recreating
					// anything; clastmsg keeps its old text.
					db.delete(tbname,  null, null);
					
					db.execSQL("update tbconvers set nunread=0 where ctopic=?",
							new Object[] { ctopic });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
		}
	}
	
}
