/*
 * Reads the province, city and region tables of location.db in the app's files directory as a
 * three-level lookup, where a province id selects cities and a city id selects regions. On a
 * DbException each method returns an empty list. Unlike CommodityDao, a null result from findAll
 * is returned as is.
 */
package me.pritenia.pritenia.dao;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import me.pritenia.pritenia.MyApplication;
import me.pritenia.pritenia.bean.LocationCity;
import me.pritenia.pritenia.bean.LocationProvince;
import me.pritenia.pritenia.bean.LocationRegion;

/**
 * 地址数据库
 */
public class LocationDao {
	
	/**
	 * 查询所有省
	 * @return
	 */
	public static List<LocationProvince> findAllProvince() {
		DbUtils db = DbUtils.create(MyApplication.getApplication(), MyApplication.getApplication()
				.getFilesDir().getAbsolutePath(), "location.db");
		List<LocationProvince> findAll = null;
		try {
			// Sorted by id, so the order is stable between calls.
			findAll = db.findAll(Selector.from(LocationProvince.class).orderBy("id"));
		} catch (DbException e) {
			findAll = new ArrayList<>();
			e.printStackTrace();
		}
		
		return findAll;
	}
	
	/**
	 * 通过省id  查询对应市
	 * @param id
	 * @return
	 */
	public static List<LocationCity> findCityByProvinceId(int id) {
		DbUtils db = DbUtils.create(MyApplication.getApplication(), MyApplication.getApplication()
				.getFilesDir().getAbsolutePath(), "location.db");
		List<LocationCity> findAll = null;
		try {
			// Matches on the province_id column, not on the city's own id.
			findAll = db.findAll(Selector.from(LocationCity.class).where("province_id","=",id));
		} catch (DbException e) {
			findAll = new ArrayList<>();
			e.printStackTrace();
		}
		
		return findAll;
	}
	
	/**
	 * 通过市id  查询对应区域
	 * @param id
	 * @return
	 */
	public static List<LocationRegion> findRegionByCityId(int id) {
		DbUtils db = DbUtils.create(MyApplication.getApplication(), MyApplication.getApplication()
				.getFilesDir().getAbsolutePath(), "location.db");
		List<LocationRegion> findAll = null;
		try {
			// Matches on the city_id column of the region table.
			findAll = db.findAll(Selector.from(LocationRegion.class).where("city_id","=",id));
		} catch (DbException e) {
			findAll = new ArrayList<>();
			e.printStackTrace();
		}
		
		return findAll;
	}
}
