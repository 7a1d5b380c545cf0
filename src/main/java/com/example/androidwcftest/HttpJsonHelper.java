/*
 * Talks to the server over HttpURLConnection. request reads the whole response body as UTF-8 text.
 * getList parses that text as a JSON array, and fromJson builds each element by reflection,
 * matching JSON keys to the class's declared field names. Each public method logs any failure and
 * returns a sentinel (null, "0" or 0) instead of throwing, so callers must check what they get
 * back.
 */
package com.example.androidwcftest;

import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 访问阅卷服务：GET 取 JSON 数据，POST 提交结果
 */
public class HttpJsonHelper {

	/**
	 * In milliseconds; used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 10000;

	/** @return 用户角色列表，失败返回null */
	public static List<UserRole> GetUserRoles(String url) {
		return getList(url, UserRole.class);
	}

	/** @return 试卷列表，失败返回null */
	public static List<WcfPaper> GetPapers(String url) {
		return getList(url, WcfPaper.class);
	}

	/** @return 服务器的应答，失败返回"0" */
	public static String WriteLogEvent2DB(String url) {
		try {
			return request(url, "GET");
		} catch (IOException e) {
			Log.d("HttpJsonHelper", e.toString());
			return "0";
		}
	}

	/** @return 服务器应答的整数（1 为成功），失败返回0 */
	public static int PostResult(String url) {
		try {
			// trim removes spaces or a newline around the number. A body that is not a number is
			// logged and yields 0, just like a network error.
			return Integer.parseInt(request(url, "POST").trim());
		} catch (IOException | NumberFormatException e) {
			Log.d("HttpJsonHelper", e.toString());
			return 0;
		}
	}

	private static <T> List<T> getList(String url, Class<T> cls) {
		try {
			JSONArray array = new JSONArray(request(url, "GET"));
			List<T> list = new ArrayList<T>();
			for (int i = 0; i < array.length(); i++) {
				list.add(fromJson(array.getJSONObject(i), cls));
			}
			return list;
		} catch (Exception e) {
			Log.d("HttpJsonHelper", e.toString());
			return null;
		}
	}

	/** 按字段名从 JSON 对象取值 */
	private static <T> T fromJson(JSONObject obj, Class<T> cls) throws Exception {
		// The class needs a no-argument constructor. Fields whose key is missing or JSON null keep
		// their default values.
		T item = cls.getDeclaredConstructor().newInstance();
		for (Field field : cls.getDeclaredFields()) {
			if (!obj.isNull(field.getName())) {
				field.setAccessible(true);
				field.set(item, value(obj, field.getName(), field.getType()));
			}
		}
		return item;
	}

	private static Object value(JSONObject obj, String name, Class<?> type) throws JSONException {
		// Only int, long, float and byte[] fields are converted. Every other field is given a
		// String, so such fields must be declared as String.
		if (type == int.class)
			return obj.getInt(name);
		if (type == long.class)
			return obj.getLong(name);
		if (type == float.class)
			return (float) obj.getDouble(name);
		// byte[] fields are read from Base64 text in the JSON.
		if (type == byte[].class)
			return Base64.decode(obj.getString(name), Base64.DEFAULT);
		return obj.getString(name);
	}

	private static String request(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if ("POST".equals(method)) {
				conn.setDoOutput(true);
				// Opening and then closing the output stream sends a POST with an empty body, so
				// any parameters travel only in the URL.
				conn.getOutputStream().close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// read returns -1 at end of stream, which ends the loop.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8");
		} finally {
			// Runs even when getInputStream throws, for example on an HTTP error status.
			conn.disconnect();
		}
	}
}
