/*
 * Gives JavaScript a message store under the native module name "RCTMqtt". The constructor opens
 * one database file for this module instance, and every bridge method forwards its arguments to
 * the database method of the same name. addMessage and the three queries resolve a Promise with
 * the database's return value. The other five methods take no Promise, so JS hears nothing back
 * from them.
 */
package com.lantevex.www.rnmqtt;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONObject;

import java.io.File;

/** The IM message store (RCTMqttDatabase in the app's database folder) for JS; results come through a Promise. */
public class RCTMqttModule extends ReactContextBaseJavaModule {
	private final RCTMqttDatabase mDatabase = new RCTMqttDatabase();

	public RCTMqttModule(ReactApplicationContext reactContext) {
		super(reactContext);
		File file = reactContext.getDatabasePath("rctmqtt.db");
		// The databases folder is created first because the file is opened straight after; mkdirs
		// just returns false when the folder already exists.
		file.getParentFile().mkdirs();
		mDatabase.open(file.getPath());
	}

	@Override
	public String getName() {
		return "RCTMqtt";
	}

	@ReactMethod
	public void addMessage(String topic, ReadableMap data, Promise promise) {
		// The JS map becomes a HashMap wrapped in a JSONObject before it is stored, whereas
		// updateMessage hands its ReadableMap over unconverted.
		promise.resolve(mDatabase.addMessage(topic, new JSONObject(data.toHashMap())));
	}

	@ReactMethod
	public void getUnreadCount(ReadableArray types, Promise promise) {
		promise.resolve(mDatabase.getUnreadCount(types));
	}

	@ReactMethod
	public void clearUnread(String type, String target) {
		mDatabase.clearUnread(type, target);
	}

	@ReactMethod
	public void getConversations(ReadableArray types, Promise promise) {
		promise.resolve(mDatabase.getConversations(types));
	}

	@ReactMethod
	public void removeConversation(String type, String target) {
		mDatabase.removeConversation(type, target);
	}

	@ReactMethod
	public void getMessages(String type, String target, int offset, int count, Promise promise) {
		promise.resolve(mDatabase.getMessages(type, target, offset, count));
	}

	@ReactMethod
	public void updateMessage(String type, String target, int msgid, ReadableMap data) {
		mDatabase.updateMessage(type, target, msgid, data);
	}

	@ReactMethod
	public void removeMessage(String type, String target, int msgid) {
		mDatabase.removeMessage(type, target, msgid);
	}

	@ReactMethod
	public void clearMessages(String type, String target) {
		mDatabase.clearMessages(type, target);
	}
}
