/*
 * Static helpers that wrap Android services: logging, drawable decoding with a cache keyed by
 * resource ID, whole-file reads and writes in app-private storage, HTTP GET, and key/value
 * persistence to and from GameDataMan's static fields. Most helpers read the static con, so the
 * constructor must run first with a live Context. Load and save methods come in pairs over one
 * preference file and shared key names. Most failures are swallowed and come back as null, 0 or ""
 * instead of exceptions.
 */
package com.renralia;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.renralia.g.ouji.en.GameDataMan;
import com.renralia.g.ouji.en.R;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Android依存処理の共通クラス
 * (ログ、画像、端末内ファイル、HTTP通信、保存データ)
 * コンストラクタ以外はすべてstatic。
 */
public class AndroidSystem {

	/** 起動中のActivity(コンストラクタで設定) */
	public static Context con;

	/** 保存データ(SharedPreferences)のファイル名 */
	private static final String PREF_NAME = "AndroidSystem";

	/** HTTP接続・読込タイムアウト(ms) */
	private static final int HTTP_TIMEOUT = 30000;

	/** getBitmapのキャッシュ(リソースID -> Bitmap) */
	private static final HashMap<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();

	public AndroidSystem(Context aCon) {
		// Stores the Context in a field shared by every later static call; constructing again
		// replaces it for all callers.
		con = aCon;
	}

	//--------------------------------------------------
	// ログ(conなしで使用可、例外は投げない)
	//--------------------------------------------------
	public static void LogD(String tag, String msg) {
		try {
			// Concatenating with "" turns a null msg into the text "null" rather than passing null
			// on, and the catch keeps logging from ever throwing to the caller.
			Log.d(tag, "" + msg);
		} catch (Exception e) {
		}
	}

	public static void LogV(String tag, String msg) {
		try {
			Log.v(tag, "" + msg);
		} catch (Exception e) {
		}
	}

	public static void LogE(String tag, String msg) {
		try {
			Log.e(tag, "" + msg);
		} catch (Exception e) {
		}
	}

	//--------------------------------------------------
	// 画像
	//--------------------------------------------------
	/**
	 * drawableを原寸(密度による拡大縮小なし)で読み込む。結果はキャッシュし同じものを返す。
	 * 呼出し側は編集前にcopyし、recycleしないこと。
	 * @return 0や不正なIDの場合はnull
	 */
	public static Bitmap getBitmap(int resId) {
		// 0 is what getDrawableRId returns for an unknown name, so it returns here without a
		// decode or a cache entry.
		if (resId == 0) {
			return null;
		}
		// The lock covers lookup, decode and insert, so two threads asking for the same uncached
		// ID decode it once; a slow decode blocks other callers meanwhile.
		synchronized (bitmapCache) {
			Bitmap bmp = bitmapCache.get(resId);
			if (bmp == null) {
				try {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					// Without density scaling the bitmap's pixel size matches the image file on
					// any screen.
					opt.inScaled = false;
					bmp = BitmapFactory.decodeResource(con.getResources(), resId, opt);
				} catch (Exception e) {
					LogE("getBitmap", resId + " " + e.toString());
				}
				// A failed decode is not cached, so a bad ID is decoded again on each call.
				if (bmp != null) {
					bitmapCache.put(resId, bmp);
				}
			}
			// Every caller gets the same cached instance, so editing or recycling it affects all
			// later callers.
			return bmp;
		}
	}

	/**
	 * R.drawableの名前からリソースIDを取得
	 * @return 存在しない名前や""の場合は0
	 */
	public static int getDrawableRId(String name) {
		try {
			// Reflection on the generated R.drawable class; any failure, including a null or
			// unknown name, yields 0.
			return R.drawable.class.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * バイト列の一部(off から len バイト)を画像にする
	 * @return 失敗時はnull
	 */
	public static Bitmap getBitmapForFile(byte[] b, int off, int len) {
		try {
			// An undecodable range makes the decoder return null itself; the catch covers an off
			// or len outside the array.
			return BitmapFactory.decodeByteArray(b, off, len);
		} catch (Exception e) {
			LogE("getBitmapForFile", e.toString());
			return null;
		}
	}

	/**
	 * 押下時の画像を作成(TopMenu.loadMenuIconと同じ処理)。srcは変更しない。
	 * 不透明度0x80以上の画素を暗色にした複製を、元画像の上に重ねる。
	 */
	public static Bitmap convertGrayOutBmp(Bitmap src) {
		// A mutable ARGB_8888 copy, so setPixels is allowed and src stays unchanged.
		Bitmap copy_bmp_on = src.copy(Bitmap.Config.ARGB_8888, true);
		int width = src.getWidth();
		int height = src.getHeight();
		int pixels[] = new int[width * height];
		copy_bmp_on.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int pixel = pixels[width * y + x];
				if (Color.alpha(pixel) >= 0x80) {
					// Alpha is scaled to 51/255, e.g. 0xFF becomes 51 and 0x80 becomes 25, giving
					// a faint near-black tint; pixels under 0x80 keep their color and alpha.
					pixels[width * y + x] = Color.argb(Color.alpha(pixel) * 51 / 255, 8, 8, 8);
				}
			}
		}
		copy_bmp_on.setPixels(pixels, 0, width, 0, 0, width, height);
		// src is drawn first and the tinted copy over it, which darkens the opaque areas while
		// src's image still shows through.
		Bitmap create_bmp_on = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(create_bmp_on);
		cv.drawBitmap(src, 0, 0, null);
		cv.drawBitmap(copy_bmp_on, 0, 0, null);
		return create_bmp_on;
	}

	//--------------------------------------------------
	// 端末内ファイル(アプリ専用領域)
	//--------------------------------------------------
	/**
	 * ファイルを全部読み込む
	 * @return ファイルがない場合やエラー時はnull
	 */
	public static byte[] loadFileData(String name) {
		InputStream in = null;
		// A missing file throws and comes back as null; the finally closes the stream on every
		// path, and close accepts null when the open failed.
		try {
			in = con.openFileInput(name);
			return readAll(in);
		} catch (Exception e) {
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * ファイルに書き込む(MODE_PRIVATE)。dataがnullの場合は何もしない。
	 */
	public static void saveFileData(String name, byte[] data) {
		if (data == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			// Without MODE_APPEND the file is truncated, so each save replaces the whole content;
			// a failure is only logged.
			out = con.openFileOutput(name, Context.MODE_PRIVATE);
			out.write(data);
		} catch (Exception e) {
			LogE("saveFileData", name + " " + e.toString());
		} finally {
			close(out);
		}
	}

	//--------------------------------------------------
	// HTTP通信
	//--------------------------------------------------
	/**
	 * HTTP GETで本文を取得する。UIスレッドから呼ばれた場合は
	 * ワーカースレッドで通信し、その終了を待つ。
	 * @param flag 使用しない
	 * @return 本文(空ならbyte[0])、失敗時はnull
	 */
	public static byte[] httpGetData(final String url, boolean flag) {
		// Android forbids network access on the main thread, so only a main-thread call moves the
		// request to a worker; other threads run it inline.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			return httpGet(url);
		}
		// A one-element array carries the worker's result out, since the Runnable can only capture
		// effectively final locals.
		final byte[][] ret = new byte[1][];
		Thread th = new Thread(new Runnable() {
			public void run() {
				ret[0] = httpGet(url);
			}
		});
		th.start();
		try {
			// join blocks the UI thread until the request ends, bounded by the connect and read
			// timeouts, and makes the worker's write to ret[0] visible here.
			th.join();
		} catch (InterruptedException e) {
			// On interrupt the worker keeps running and its result is dropped.
			return null;
		}
		return ret[0];
	}

	/**
	 * httpGetDataと同じ
	 */
	public static byte[] httpGetData_ret(String url, boolean flag) {
		return httpGetData(url, flag);
	}

	private static byte[] httpGet(String url) {
		HttpURLConnection http = null;
		InputStream in = null;
		try {
			// Escaping happens before the URL is parsed, so spaces or non-ASCII text are
			// percent-encoded first.
			http = (HttpURLConnection) new URL(escape(url)).openConnection();
			http.setConnectTimeout(HTTP_TIMEOUT);
			http.setReadTimeout(HTTP_TIMEOUT);
			in = http.getInputStream();
			return readAll(in);
		} catch (Exception e) {
			LogE("httpGetData", url + " " + e.toString());
			return null;
		} finally {
			// Closing the body and then disconnecting releases the connection even when the read
			// failed.
			close(in);
			if (http != null) {
				http.disconnect();
			}
		}
	}

	/**
	 * URLに使えない文字(空白、引用符、括弧、非ASCII等)を、Androidの通信処理と同じく
	 * UTF-8の%XXにする。既にある%XXはそのまま。
	 */
	private static String escape(String url) {
		StringBuilder sb = new StringBuilder();
		// Works on UTF-8 bytes, so one non-ASCII character becomes several escapes, e.g. é (C3 A9)
		// becomes %C3%A9.
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			char c = (char) (b & 0xff);
			// Keeps printable ASCII except the listed characters; '%' passes through, which is why
			// existing %XX stays intact, while space, control bytes and bytes from 0x7F up are
			// encoded.
			if (c > ' ' && c < 0x7f && "\"<>\\^`{|}[]".indexOf(c) < 0) {
				sb.append(c);
			} else {
				// %% writes a literal percent, followed by two uppercase hex digits, e.g. a space
				// becomes %20.
				sb.append(String.format("%%%02X", b & 0xff));
			}
		}
		return sb.toString();
	}

	//--------------------------------------------------
	// 保存データ(SharedPreferences)
	//--------------------------------------------------
	private static SharedPreferences pref() {
		// Every load and save goes through this one named file, so all keys below share it.
		return con.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** ユーザID等を読込 */
	public static void loadData() {
		SharedPreferences sp = pref();
		// subScriberId reads null when never saved, while resversion reads "".
		GameDataMan.subScriberId = sp.getString("subScriberId", null);
		GameDataMan.uidType = sp.getInt("uidType", 0);
		GameDataMan.resversion = sp.getString("resversion", "");
	}

	/** ユーザID等を保存 */
	public static void saveData() {
		// All three values go in one edit; commit writes synchronously on the calling thread and
		// its result is ignored.
		pref().edit()
			.putString("subScriberId", GameDataMan.subScriberId)
			.putInt("uidType", GameDataMan.uidType)
			.putString("resversion", GameDataMan.resversion)
			.commit();
	}

	/** オプション(音量、バイブ、メッセージ速度)を読込 */
	public static void loadOption() {
		SharedPreferences sp = pref();
		GameDataMan.op_volume = sp.getInt("op_volume", 0);
		GameDataMan.op_vibration = sp.getInt("op_vibration", 0);
		GameDataMan.op_msg_speed = sp.getInt("op_msg_speed", 0);
	}

	/** オプションを保存 */
	public static void saveOption() {
		pref().edit()
			.putInt("op_volume", GameDataMan.op_volume)
			.putInt("op_vibration", GameDataMan.op_vibration)
			.putInt("op_msg_speed", GameDataMan.op_msg_speed)
			.commit();
	}

	/** 起動時ダウンロードのフォルダ毎フラグをGameDataMan.dlfileに読込 */
	public static void loadDlData() {
		SharedPreferences sp = pref();
		// Keys are "dlfile" plus the index, e.g. dlfile0, dlfile1, so how many are read follows
		// dlfile's current length, and unsaved slots read 0.
		for (int i = 0; i < GameDataMan.dlfile.length; i++) {
			GameDataMan.dlfile[i] = sp.getInt("dlfile" + i, 0);
		}
	}

	/** GameDataMan.dlfile[index]を保存 */
	public static void saveDlData(int index) {
		// Only this slot is written; an index outside dlfile makes the array access throw.
		pref().edit().putInt("dlfile" + index, GameDataMan.dlfile[index]).commit();
	}

	/** スチルフォルダnoのダウンロード済みフラグ(0:未) */
	public static int loadStillDlListFlag(int no) {
		// Keys are "still_dl_list" plus no, e.g. still_dl_list3; saveStillDlListFlag only ever
		// writes 1.
		return pref().getInt("still_dl_list" + no, 0);
	}

	/** スチルフォルダnoをダウンロード済みにする */
	public static void saveStillDlListFlag(int no) {
		pref().edit().putInt("still_dl_list" + no, 1).commit();
	}

	/** メルマガ受信フラグを読込(初期値true) */
	public static void loadMailmag() {
		GameDataMan.mail_mag_flag = pref().getBoolean("mail_mag_flag", true);
	}

	/** メルマガ受信フラグを保存 */
	public static void saveMailmag() {
		pref().edit().putBoolean("mail_mag_flag", GameDataMan.mail_mag_flag).commit();
	}

	/** 初回の起動時ダウンロード完了フラグ(0:未) */
	public static int loadDialog() {
		return pref().getInt("dialog", 0);
	}

	/** 初回の起動時ダウンロード完了を保存 */
	public static void saveDialog() {
		pref().edit().putInt("dialog", 1).commit();
	}

	/** 起動回数(未保存は0) */
	public static int loadAppLunchNum() {
		return pref().getInt("lunch_num", 0);
	}

	/** 起動回数を1増やす。versionCodeが変わった場合は1に戻す。 */
	public static void updateAppVersionAndLunchNum() {
		SharedPreferences sp = pref();
		// getVersionCode returns 0 on failure, while the stored default is -1, so a first run
		// never matches and starts at 1.
		int code = getVersionCode();
		int num = 1;
		// Example: stored code 5 and count 3 with code still 5 saves 4; after an update to code 6
		// it saves 1.
		if (sp.getInt("version_code", -1) == code) {
			num = sp.getInt("lunch_num", 0) + 1;
		}
		// Code and count are committed together, so the count always belongs to the stored code.
		sp.edit().putInt("version_code", code).putInt("lunch_num", num).commit();
	}

	//--------------------------------------------------
	// その他
	//--------------------------------------------------
	/** @return versionName、失敗時は"" */
	public static String getVersionName() {
		try {
			return con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** @return versionCode、失敗時は0 */
	public static int getVersionCode() {
		try {
			return con.getPackageManager().getPackageInfo(con.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/** @return スチル最大数、-1は不明 */
	public static int getMaxStillNum() {
		return -1;
	}

	/**
	 * ユーザIDをサポートメール用に変換する(UTF-8のBase64)
	 * @return nullの場合は""
	 */
	public static String pass(String plain) {
		if (plain == null) {
			return "";
		}
		// NO_WRAP leaves out line breaks so the result stays on one line, e.g. "ab" becomes
		// "YWI=".
		return Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	//--------------------------------------------------
	// 内部処理
	//--------------------------------------------------
	/** ストリームを最後まで読む。エラー時はnull */
	private static byte[] readAll(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 8 KB chunks until -1 and keeps everything in memory; an empty stream gives
			// byte[0], while a read error gives null, the same as a missing file.
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Accepts null so finally blocks can call it whether or not the open succeeded; errors on
	 * close are dropped.
	 */
	private static void close(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
		}
	}
}
