/*
 * SQLite cache with two tables. goods_class stores the class and area trees flattened: each row is
 * tagged with its kind and points to its parent through pid, and top-level rows use pid "". goods
 * stores plain goods rows. A save replaces everything of one kind, or all goods when clear is set.
 * Reads rebuild the tree through recursive queries. The public methods are synchronized on the
 * helper, so reads and writes from pool threads don't interleave.
 */
package com.renrorio.ysy.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrorio.ysy.beans.ClassBeans;
import com.renrorio.ysy.beans.GoodsListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线缓存：最近一次联网加载的商品、分类（kind "class"）和区域（kind "area"）
 */
public class GoodsSqliteHelper extends SQLiteOpenHelper {

	public GoodsSqliteHelper(Context context) {
		// Database version 1; raising it runs onUpgrade, which drops both tables and recreates
		// them empty.
		super(context, "goods.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is text and there is no key, so duplicate rows are stored as given.
		db.execSQL("create table goods_class (kind text, pid text, id text, name text, count text)");
		db.execSQL("create table goods (id text, name text, price text, area text, time text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists goods_class");
		db.execSQL("drop table if exists goods");
		onCreate(db);
	}

	public List<ClassBeans> getGoodsClass() {
		return getClassList("class", "");
	}

	public List<ClassBeans> getArea() {
		return getClassList("area", "");
	}

	/**
	 * Runs one query per node: it reads the rows under pid, then calls itself with each row's id
	 * to fill that row's subclass. For example, class id "5" gets its children from rows with kind
	 * "class" and pid "5".
	 */
	private synchronized List<ClassBeans> getClassList(String kind, String pid) {
		List<ClassBeans> list = new ArrayList<ClassBeans>();
		Cursor cursor = getReadableDatabase().rawQuery("select id, name, count from goods_class where kind = ? and pid = ?",
				new String[] { kind, pid });
		while (cursor.moveToNext()) {
			ClassBeans beans = new ClassBeans();
			beans.setId(cursor.getString(0));
			beans.setName(cursor.getString(1));
			beans.setCount(cursor.getString(2));
			list.add(beans);
		}
		// Closed before the recursion starts, so at most one cursor is open at a time.
		cursor.close();
		for (ClassBeans beans : list) {
			beans.getSubclass().addAll(getClassList(kind, beans.getId()));
		}
		return list;
	}

	/** 替换 kind 下缓存的分类或区域（含子分类） */
	public synchronized void saveClassList(String kind, List<ClassBeans> list) {
		// Deletes every row of the kind at all depths before inserting, so the table holds only
		// the last list saved.
		getWritableDatabase().delete("goods_class", "kind = ?", new String[] { kind });
		insertClass(kind, "", list);
	}

	private void insertClass(String kind, String pid, List<ClassBeans> list) {
		for (ClassBeans beans : list) {
			getWritableDatabase().execSQL("insert into goods_class (kind, pid, id, name, count) values (?, ?, ?, ?, ?)",
					new Object[] { kind, pid, beans.getId(), beans.getName(), beans.getCount() });
			// Goes depth first: each row is written with its parent's id as pid, and then its
			// children are written.
			insertClass(kind, beans.getId(), beans.getSubclass());
		}
	}

	public synchronized List<GoodsListBean> getGoodsList() {
		List<GoodsListBean> list = new ArrayList<GoodsListBean>();
		Cursor cursor = getReadableDatabase().rawQuery("select id, name, price, area, time from goods", null);
		while (cursor.moveToNext()) {
			list.add(new GoodsListBean(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
					cursor.getString(4)));
		}
		cursor.close();
		return list;
	}

	/** 保存一页商品，clear 为 true 时先清空之前的缓存 */
	public synchronized void saveGoodsList(List<GoodsListBean> list, boolean clear) {
		if (clear) {
			// With clear set to false the rows are appended to the cached list; with true the
			// cache starts over.
			getWritableDatabase().delete("goods", null, null);
		}
		for (GoodsListBean bean : list) {
			getWritableDatabase().execSQL("insert into goods (id, name, price, area, time) values (?, ?, ?, ?, ?)",
					new Object[] { bean.getId(), bean.getName(), bean.getPrice(), bean.getArea(), bean.getTime() });
		}
	}
}
