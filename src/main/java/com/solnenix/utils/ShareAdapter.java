/*
 * Stores and reads values in one SharedPreferences file named "config" through a single shared
 * instance that getInstance creates on first use. Ints and strings are saved singly or as parallel
 * key/value arrays, and any serializable object is saved by Java serialization followed by Base64,
 * so it can sit in a string entry. Every save goes through the one shared editor and commits
 * straight away. After destroy clears the instance, callers must call getInstance again before
 * using it.
 */
package com.solnenix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareAdapter {

	private static final String TAG = "MainActivity/ShareAdapter";
	private static ShareAdapter shareAdapter;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Context ctx;

	/**
	 * Only the first call's context is used; later calls return the existing instance and ignore
	 * the context they pass.
	 */
	public static ShareAdapter getInstance(Context ctx) {
		if (shareAdapter == null) {
			shareAdapter = new ShareAdapter();
			shareAdapter.preferences = ctx.getSharedPreferences("config",
					Context.MODE_APPEND);
			shareAdapter.editor = shareAdapter.preferences.edit();
			shareAdapter.ctx = ctx;
		}
		return shareAdapter;
	}

	/**
	 * Keys and values are parallel arrays, so value needs at least key.length entries or indexing
	 * throws; one commit writes the whole batch.
	 */
	public void save(String[] key, int[] value) {
		for (int i = 0; i < key.length; i++)
			editor.putInt(key[i], value[i]);
		editor.commit();
	}

	public void save(String[] key, String[] value) {
		for (int i = 0; i < key.length; i++)
			editor.putString(key[i], value[i]);
		editor.commit();
	}

	/**
	 * Missing keys map to 0 here, whereas the single-key getInt returns -1 for a missing key.
	 */
	public Map<String, Integer> getInt(String[] key) {
		Map<String, Integer> map = new HashMap<String, Integer>();
		for (String k : key)
			map.put(k, preferences.getInt(k, 0));
		return map;
	}

	public Map<String, String> getString(String[] key) {
		Map<String, String> map = new HashMap<String, String>();
		for (String k : key)
			map.put(k, preferences.getString(k, ""));
		return map;
	}

	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public void save(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	public int getInt(String key) {
		return preferences.getInt(key, -1);
	}

	public void save(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Reverses saveChalsMap by Base64-decoding the stored string and deserializing it. Returns
	 * null when the key is absent or stored as an empty string, or when decoding or reading
	 * throws.
	 */
	public Map<String, Object> getChalsMap(String key) {
		Map<String, Object> map = null;
		String enStr = preferences.getString(key, "");
		if (enStr.equals(""))
			return map;
		byte[] enStrByte = Base64.decode(enStr, Base64.DEFAULT);
		ByteArrayInputStream bais = new ByteArrayInputStream(enStrByte);
		ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(bais);
			map = (Map<String, Object>) ois.readObject();
		} catch (Exception e) {
		}
		return map;
	}

	/**
	 * Uses the same decoding as getChalsMap, but the unchecked cast means element types are only
	 * checked when the elements are used.
	 */
	public List<ChalKind> getChalKind(String key) {
		List<ChalKind> list = null;
		String enStr = preferences.getString(key, "");
		if (enStr.equals(""))
			return list;
		byte[] enStrByte = Base64.decode(enStr, Base64.DEFAULT);
		ByteArrayInputStream bais = new ByteArrayInputStream(enStrByte);
		ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(bais);
			list = (List<ChalKind>) ois.readObject();
		} catch (Exception e) {

		}
		return list;
	}

	/**
	 * writeObject throws for an object that cannot be serialized; the error is logged and nothing
	 * is stored, so the old value under key stays.
	 */
	public void saveChalsMap(String key, Object obj) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			String enStr = new String(Base64.encode(baos.toByteArray(),
					Base64.DEFAULT));
			editor.remove(key);
			editor.putString(key, enStr);
			editor.commit();

		} catch (Exception e) {
			MLog.e(TAG, e.toString());
		}
	}

	/**
	 * References kept from before this call must not be used afterwards, because their editor and
	 * preferences are now null.
	 */
	public void destroy() {
		ctx = null;
		editor = null;
		preferences = null;
		shareAdapter = null;
	}

}
