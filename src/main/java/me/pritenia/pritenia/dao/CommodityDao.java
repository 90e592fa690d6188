/*
 * Stores shopping-cart items as Commodity rows in shopping.db under the app's files directory,
 * through the xUtils DbUtils mapping layer. Each method opens the database itself with
 * DbUtils.create, so callers need no setup or call order. Database errors are caught and printed.
 * Saves and deletes then return false, the lookup by id returns null, and list queries return an
 * empty list.
 */
package me.pritenia.pritenia.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import me.pritenia.pritenia.MyApplication;
import me.pritenia.pritenia.bean.Commodity;

/**
 * 购物车数据库
 */
public class CommodityDao {
	
	public static String dataName = "shopping.db";
	private static int databaseVersion = 1;
	/**
	 * Performs no migration step when databaseVersion rises above the stored version.
	 */
	private static DbUtils.DbUpgradeListener updateListener = new DbUtils.DbUpgradeListener() {
		public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
		}
	};
	
	
	
	/**
	 * 保存产品
	 * @param commodity
	 * @return
	 */
	public static boolean saveCommodity(Commodity commodity) {
		DbUtils db = DbUtils.create(MyApplication.getApplication(), MyApplication.getApplication()
				.getFilesDir().getAbsolutePath(), dataName, databaseVersion,
				updateListener);
		boolean result = false;
		try {
			// A quantity of zero or less removes the item instead of storing it; for example,
			// lowering a count from 1 to 0 deletes the row.
			if(commodity.getShoppingNum() <= 0){
				db.delete(commodity);
			}else{
				// saveOrUpdate inserts a new row or overwrites the row with the same id.
				db.saveOrUpdate(commodity);
			}
			result = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 查询所有产品
	 * @return
	 */
	public static List<Commodity> findAllCommodity() {
		DbUtils db = DbUtils.create(MyApplication.getApplication(), MyApplication.getApplication()
				.getFilesDir().getAbsolutePath(), dataName, databaseVersion,
				updateListener);
		List<Commodity> findAll = null;
		try {
			findAll = db.findAll(Selector.from(Commodity.class).orderBy("address"));
			// Normalised to an empty list so callers can iterate without a null check.
			if(findAll == null){
				findAll = new ArrayList<>();
			}
		} catch (DbException e) {
			findAll = new ArrayList<>();
			e.printStackTrace();
		}
		
		return findAll;
	}
	
	
	/**
	 * 查询对应id的产品
	 * @param id
	 * @return
	 */
	public static Commodity findCommodity(long id) {
		DbUtils db = DbUtils.create(MyApplication.getApplication(), MyApplication.getApplication()
				.getFilesDir().getAbsolutePath(), dataName, databaseVersion,
				updateListener);
		Commodity commodity = null;
		try {
			// Null when no row has this id or when the query fails.
			commodity = db.findById(Commodity.class, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return commodity;
	}
	
	
	/**
	 * 查询对应ids的产品
	 * @param ids
	 * @return
	 */
	public static List<Commodity> findCommodityByIds(long... ids) {
		List<Commodity> findAll = null;
		// With no ids the loop below would add no condition and the query would return every row,
		// so an empty list is returned before the database is opened.
		if(ids.length == 0){
			findAll = new ArrayList<>();
			return findAll;
		}
		
		DbUtils db = DbUtils.create(MyApplication.getApplication(), MyApplication.getApplication()
				.getFilesDir().getAbsolutePath(), dataName, databaseVersion,
				updateListener);
		try {
			Selector selector = Selector.from(Commodity.class);
			List<WhereBuilder> wheres = new ArrayList<>();
			for(int i = 0;i < ids.length;i++){
				wheres.add(WhereBuilder.b("id", "=", ids[i]));
			}
			// Chains the conditions with OR; for example, ids 3 and 7 give where id = 3 or id = 7.
			for (int i = 0; i < wheres.size(); i++) {
				if(i == 0){
					selector.where(wheres.get(i));
				}else{
					selector.or(wheres.get(i));
				}
			}
			selector.orderBy("address");
			findAll = db.findAll(selector);
			
			if(findAll == null){
				findAll = new ArrayList<>();
			}
		} catch (DbException e) {
			findAll = new ArrayList<>();
			e.printStackTrace();
		}
		
		
		return findAll;
	}
	
	/**
	 * 删除指定产品
	 * @param id
	 * @return
	 */
	public static boolean deleteCommodity(long id) {
		// Opens the database with the overload that takes no version or upgrade listener.
		DbUtils db = DbUtils.create(MyApplication.getApplication(), MyApplication.getApplication()
				.getFilesDir().getAbsolutePath(), dataName);
		
		boolean result = false;
		try {
			db.deleteById(Commodity.class, id);
			// True whenever deleteById throws no DbException.
			result = true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}
}
