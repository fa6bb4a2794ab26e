/*
 * Opens the app's SQLite database through one SQLiteOpenHelper instance and wraps it in
 * string-based helpers. The public insertData and updateData first fill the shared values field
 * and then call the private insert or update, which run the write in a transaction and clear
 * values afterwards. Each operation stores its handle in the static db field and closes it before
 * returning. The tables exist only after createDataBase has copied the bundled asset into the
 * database directory, because onCreate builds nothing.
 */
package com.renralia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SQLite extends SQLiteOpenHelper{	
	private static SQLiteDatabase db = null;
	private Context context;
	private static SQLite sqlite = null;
	private ContentValues values;
	
	/**
	 * シングルトンパターン
	 * @param context　Activity
	 */
	private SQLite(Context context) {
		super(context, SQLiteDef.DB_NAME, null, SQLiteDef.DB_VERSION);
		this.context = context;
	}
	
	/**
	 * インスタンスを取得する。
	 * @param context
	 * @return
	 */
	public synchronized static SQLite getInstance(Context context) {
		// Lazy creation under the class lock; the application context is stored, so the singleton
		// does not keep the Activity that was passed in.
		if(sqlite == null){
			sqlite = new SQLite(context.getApplicationContext());
		}
		return sqlite;
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * テーブル削除
	 * @param tbl 対象テーブル
	 */
	public void dropTable(String tbl){
		AndroidSystem.LogV("SQLite", "dropTable");	
		db = this.getWritableDatabase();
		// The table name is concatenated straight into the SQL, and DROP TABLE without IF EXISTS
		// makes execSQL throw when the table is missing.
		db.execSQL("DROP TABLE " + tbl);
		db.close();
	}

	
	private long insert(String tbl){
		AndroidSystem.LogV("SQLite", "insert");
		// Returns -1 when the database cannot be opened, 0 when the insert throws, and otherwise
		// the new row ID from insertOrThrow.
		long rtn = -1;
		try{
			db = this.getWritableDatabase();
		}catch(SQLiteException e){
			return rtn;
		}
		// トランザクション開始
		db.beginTransaction();
		rtn = 0;
		try{
			// インサート実行
			rtn = db.insertOrThrow(tbl, null, values);
				// トランザクション成功
				db.setTransactionSuccessful();
		}catch (Exception e) {
			// Returning from the catch still runs the finally block, and endTransaction without
			// setTransactionSuccessful rolls the insert back.
			return rtn;
		}finally{
			db.endTransaction();
			db.close();
			values = null;
		}
		return rtn;
	}
	
	/**
	 * インサート実行　ContentValuesにデータをセット。
	 * @param tbl　テーブル名
	 * @param columns カラム列
	 * @param data 値
	 */
	public void insertData(String tbl,String[] columns, String[] data){
		AndroidSystem.LogV("SQLite", "insertData");
		values = new ContentValues();
		if(columns == null || data == null)return;
			// Columns drive the loop: a missing or null data entry becomes SQL NULL and extra data
			// entries are ignored, e.g. columns {a,b,c} with data {"1",null} stores a="1", b=NULL,
			// c=NULL.
			for (int i = 0; i < columns.length; i++) {
				if(i < data.length && data[i] != null){
						values.put(columns[i], data[i]);
				}else{
					values.putNull(columns[i]);
				}
			}
			insert(tbl);
	}

	
	private void update(String tbl, String where){
		AndroidSystem.LogV("SQLite", "update");
		try{
			db = this.getWritableDatabase();
		}catch(SQLiteException e){
			return;
		}
		// トランザクション開始
		db.beginTransaction();
		try{
			// アップデート実行
			db.update(tbl, values, where, null);
				// トランザクション成功
				db.setTransactionSuccessful();
		}catch (Exception e) {
			return;
		}finally{
			db.endTransaction();
			db.close();
			values = null;
		}
	}

	
	/**
	 * アップデートデータ　ContentValuesにデータをセット。
	 * @param tbl テーブル名
	 * @param columns カラム列
	 * @param data 値
	 * @param where where条件
	 */
	public void updateData(String tbl,String[] columns, String[] data, String where){
		AndroidSystem.LogV("SQLite", "updateData");
		values = new ContentValues();
		if(columns == null || data == null)return;
			for (int i = 0; i < columns.length; i++) {
				if(i < data.length && data[i] != null){
						values.put(columns[i], data[i]);
				}else{
					values.putNull(columns[i]);
				}
			}
			update(tbl,where);
	}
	
	private void delete(String tbl, String whereClause){
		AndroidSystem.LogV("SQLite", "delete");
		try{
			db = this.getWritableDatabase();
		}catch(SQLiteException e){
			return;
		}
		// トランザクション開始
		db.beginTransaction();
		try{
			// デリート実行
			db.delete(tbl, whereClause, null);
				// トランザクション成功
				db.setTransactionSuccessful();
		}catch (Exception e) {
			return;
		}finally{
			db.endTransaction();
			db.close();
			values = null;
		}
	}
	
	/**
	 * デリート実行
	 * @param tbl
	 * @param where
	 */
	public void deleteData(String tbl, String where){
		AndroidSystem.LogV("SQLite", "deleteData");
		delete(tbl,where);
	}

	/**
	 * データをselect
	 * @param sql　発行したいSQL文
	 * @param param プレースホルダーを使用する場合は、パラメタを指定。しない場合はnullを指定。
	 * @return 発行結果の多次元配列
	 * @throws Exception select失敗の場合、例外を発行
	 */
	public String[][] getDataArray(String sql, String[] param) throws Exception {
		AndroidSystem.LogV("SQL", ""+sql);
			if(param != null){
				for(int i = 0; i < param.length; i++){
					AndroidSystem.LogV("BIND ["+i+"]", ""+param[i]);
				}
			}
		db = this.getReadableDatabase();
		Cursor cursor = null;
		String[][] tmp = null;
		// 汎用的にする為、単一行以上が返る事を前提にする。
		int count = 0;
		int colum = 0;
			cursor = db.rawQuery(sql, param);
			count = cursor.getCount();
			colum = cursor.getColumnCount();
			// Sized from the row and column counts up front, so zero rows yields a zero-length
			// outer array rather than null; SQL NULL cells stay null through getString.
			tmp = new String[count][colum];
			if (cursor.moveToFirst()){
				for (int i = 0; i < count; i++) {
					for (int j = 0; j < colum; j++) {
						tmp[i][j] = cursor.getString(j);
					}
					cursor.moveToNext();	
				}	
			}
			cursor.close();
			db.close();
		return tmp;
	}	
	
	
	/**
	 * DB作成（onCreateの代替）。アセットのDBをコピーする。
	 * @throws IOException DB作成失敗
	 */
	public void createDataBase() throws IOException{
		AndroidSystem.LogV("SQLite", "createMasterDB");
		boolean dbExist = isExsistDataBase();
		AndroidSystem.LogV("SQLite", "dbExist = "+dbExist);
		if(!dbExist){
			// Opening the helper once creates the database file and its directory, so the
			// FileOutputStream below has a folder to write into.
			this.getReadableDatabase();
		}
		try {
			// The copy runs whether or not the file already existed, so the asset replaces the
			// stored database each time this method is called.
			copyDataBaseFromAsset();
		} catch (IOException e) {
			throw new Error("Error copy asset File!!");
		}
	}
    
	/**
	 * 既にDBが作成されているかのチェック
	 * @return true 作成済み false 未作成
	 */
    private boolean isExsistDataBase(){
    	boolean rtn = true;
    	try{
    		db = SQLiteDatabase.openDatabase(SQLiteDef.DB_PATH + SQLiteDef.DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
    	}catch(SQLiteException e){
    		AndroidSystem.LogE("isExsistDataBase", e.toString());
    		return !rtn;
    	}

    	if(db != null){
    		db.close();
    	}
    	
    	if(db == null){
    		rtn = !rtn;
    	}
    	return rtn;

    }
    
    /**
     * アセットのDBをDBパスへコピー
     * @throws IOException
     */
    private void copyDataBaseFromAsset() throws IOException{
    	InputStream input = context.getAssets().open(SQLiteDef.DB_FILE_NAME);
    	OutputStream output = new FileOutputStream(SQLiteDef.DB_PATH + SQLiteDef.DB_NAME);

    	try {
    		// The buffer is sized from input.available() and refilled until read returns no bytes,
    		// and each chunk is written as it is read.
    		byte[] buffer = new byte[input.available()];
    		int len = 0;
    		while ((len = input.read(buffer)) > 0) {
    			output.write(buffer, 0, len);
    		}
    	} finally {
    		output.flush();
    		output.close();
    		input.close();
    	}
    	AndroidSystem.LogV("SQLite", "DB Copy OK!");
    }
}
