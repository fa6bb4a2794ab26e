/*
 * Reads the drawable and raw nested classes of the generated R class by reflection, once at class
 * load, and keeps each resource ID in three views: a list in the order getFields returns the
 * fields, plus a HashMap and a Hashtable keyed by field name. The single eagerly built instance is
 * shared by all callers. The getters return the internal collections themselves, so any change
 * made through one is seen everywhere.
 */
package com.renralia;

import com.renralia.g.ouji.en.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * リソースファイルのコレクション
 * R(Drawable, Raw)
 * ※使用方法は各getterで情報を取得、R.java上のUI名文字列をkeyとするか、
 * 　インデックス番号を指定して各ドロワブルのリソースIDを取得
 */
public final class RCollection {
	
	private static final RCollection singleton = new RCollection();

	private ArrayList<Integer> drawableList;
	private HashMap<String, Integer> drawableMap;
	private Hashtable<String, Integer> drawableTable;

	private ArrayList<Integer> rawList;
	private HashMap<String, Integer> rawMap;
	private Hashtable<String, Integer> rawTable;
	
	private RCollection() {
		drawableList = new ArrayList<Integer>();
		drawableMap = new HashMap<String, Integer>();
		drawableTable = new Hashtable<String, Integer>();

		rawList = new ArrayList<Integer>();
		rawMap = new HashMap<String, Integer>();
		rawTable = new Hashtable<String, Integer>();
		
		Field[] fields;
		// Nested classes are matched by simple name ignoring case, and any other resource kinds in
		// R are skipped, so a collection stays empty if R has no matching class.
		for(Class<?> c : R.class.getClasses()){
			if(c.getSimpleName().equalsIgnoreCase("drawable")){
				fields = c.getFields();
			        for(Field field : fields){
			           try {
				        String name = field.getName();
				        // The drawable named icon is left out of all three drawable collections,
				        // while every raw field is kept.
				        if(!name.equals("icon")){
				        		// The fields are static, so the argument passed to field.get is
				        		// ignored and the same value is read three times, once per
				        		// collection.
				        		drawableMap.put(name, (Integer) field.get(name));
				        		drawableList.add((Integer) field.get(name));
				        		drawableTable.put(name, (Integer) field.get(name));
				        }
				    }catch (IllegalArgumentException e) {
				        e.printStackTrace();
				    }catch (IllegalAccessException e) {
				        e.printStackTrace();
				    }
			        }
			}else if(c.getSimpleName().equalsIgnoreCase("raw")){
				fields = c.getFields();
			        for(Field field : fields){
			           try {
				        String name = field.getName();
				        	rawMap.put(name, (Integer) field.get(name));
				        	rawList.add((Integer) field.get(name));
				        	rawTable.put(name, (Integer) field.get(name));
				    }catch (IllegalArgumentException e) {
				        e.printStackTrace();
				    }catch (IllegalAccessException e) {
				        e.printStackTrace();
				    }
			        }
			}
		}
	}
	
	public static RCollection getInstance(){
		return singleton;
	}
	
	/**
	 * ドロワブルリソースコレクションをリストで取得
	 * @return ドロワブルリソースコレクション　List<R.drawable.*>
	 */
	public ArrayList<Integer> getDrawableList() {
		return drawableList;
	}

	/**
	 * ドロワブルリソースコレクションをマップ（HashMap）で取得
	 * @return ドロワブルリソースコレクション　Map<R.drawable.*>
	 */
	public HashMap<String, Integer> getDrawableMap() {
		return drawableMap;
	}

	/**
	 * ドロワブルリソースコレクションをマップ（Hashtable）で取得
	 * @return ドロワブルリソースコレクション　Map<R.drawable.*>
	 */
	public Hashtable<String, Integer> getDrawableTable() {
		return drawableTable;
	}
	
	/**
	 * rawリソースコレクションをリストで取得
	 * @return rawリソースコレクション　List<R.raw.*>
	 */
	public ArrayList<Integer> getRawList() {
		return rawList;
	}

	/**
	 * rawリソースコレクションをマップ(HashMap)で取得
	 * @return rawリソースコレクション　Map<R.raw.*>
	 */
	public HashMap<String, Integer> getRawMap() {
		return rawMap;
	}

	/**
	 * rawリソースコレクションをマップ(Hashtable)で取得
	 * @return rawリソースコレクション　Map<R.raw.*>
	 */
	public Hashtable<String, Integer> getRawTable() {
		return rawTable;
	}
}
