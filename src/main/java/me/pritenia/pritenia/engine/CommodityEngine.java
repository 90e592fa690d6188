/*
 * Sends commodity, market, unit, category and comment requests to the server, each as one task on
 * the shared pool. A request builds a parameter map and makes a blocking POST through
 * getDataFormSeviceSync. It then parses the reply with fastjson into a typed bean and reports the
 * bean's data, or its result code and message, on the Handler thread. A reply that cannot be
 * parsed yields error code 1, and the raw text goes to error(). Market addresses are cached in a
 * static field after the first success, and cart lookups also refresh matching rows in the local
 * CommodityDao store.
 */
package me.pritenia.pritenia.engine;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pritenia.pritenia.MyApplication;
import me.pritenia.pritenia.bean.Classify1;
import me.pritenia.pritenia.bean.Comment;
import me.pritenia.pritenia.bean.Commodity;
import me.pritenia.pritenia.bean.MarketAddress1;
import me.pritenia.pritenia.bean.MarketAddress2;
import me.pritenia.pritenia.bean.Paging;
import me.pritenia.pritenia.bean.jsonbean.BaseJsonBean;
import me.pritenia.pritenia.bean.jsonbean.ClassifyJson;
import me.pritenia.pritenia.bean.jsonbean.CommentListJson;
import me.pritenia.pritenia.bean.jsonbean.CommodityJson;
import me.pritenia.pritenia.bean.jsonbean.CommodityList2Json;
import me.pritenia.pritenia.bean.jsonbean.CommodityListJson;
import me.pritenia.pritenia.bean.jsonbean.Market2Json;
import me.pritenia.pritenia.bean.jsonbean.MarketJson;
import me.pritenia.pritenia.bean.jsonbean.UnitJson;
import me.pritenia.pritenia.constant.AppState;
import me.pritenia.pritenia.constant.ResultCode;
import me.pritenia.pritenia.dao.CommodityDao;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.T;

/**
 * Static-only: the only state kept here is the markets cache; the pool and Handler are inherited.
 */
public class CommodityEngine extends BaseEngine{
	//缓存
	private static List<MarketAddress1> markets;

	/**
	 * 查询所有市场地址
	 * */
	public static void findMarkets(final CallBack<List<MarketAddress1>> callBack){
		doInBackgroud(new Runnable() {
			@Override
			public void run() {
				// Even on a cache hit the result goes through the Handler, so callers see the same
				// asynchronous delivery either way.
				if(markets!=null)
					callBackSucceed(callBack, markets);
				else{
					Map<String, Object> params = new HashMap<>();
					final String result = getDataFormSeviceSync("supplier", "getarea", params);
					MarketJson jsonBean;
					try{
						// fastjson throws on malformed text; that path reports code 1 and sends
						// the raw reply to error() so the server output is logged.
						jsonBean = JSON.parseObject(result, MarketJson.class);
					}catch(Exception e){
						e.printStackTrace();
						callBackError(callBack, 1, "json无法解析");
						error(result);
						return;
					}
					// Only a SUCCEED code fills the cache; any other code leaves markets null, so
					// the next call asks the server again.
					if(jsonBean.getResultCode()==ResultCode.SUCCEED){
						markets = jsonBean.getData();
						callBackSucceed(callBack, jsonBean.getData());
					}else{	//错误
						callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
					}
				}
			}
		});
	}

	/**
	 * 查询是否开通下级市场
	 * */
	public static void findMarkets2(final String address, final CallBack<MarketAddress2> callBack){
		doInBackgroud(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<>();
				// buyer/get is shared with the cart lookup below, and the action value tells the
				// two requests apart.
				params.put("action", "market");
				params.put("address", address);
				final String result = getDataFormSeviceSync("buyer", "get", params);
				Market2Json jsonBean;
				try{
					jsonBean = JSON.parseObject(result,Market2Json.class);
				}catch(Exception e){
					e.printStackTrace();
					callBackError(callBack, 1, "json无法解析");
					error(result);
					return;
				}
				if(jsonBean.getResultCode()==ResultCode.SUCCEED){
					// Posted directly rather than through callBackSucceed, so a non-empty server
					// message can be toasted right after onSuccess on the same thread. Unlike the
					// helpers, this path calls callBack without a null check, so callBack must be
					// non-null.
					doInForeground(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(jsonBean.getData());
							if(!TextUtils.isEmpty(jsonBean.getMsg()))
								T.show(MyApplication.getApplication(), jsonBean.getMsg());
						}
					});
				}else{	//错误
					callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
				}
			}
		});
	}
	
	/**
	 * 查询所有商品单位
	 * */
	public static void findUnits(final CallBack<List<String>> callBack){
		// Unlike findMarkets, units are fetched anew on every call and nothing is cached.
		doInBackgroud(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<>();
				final String result = getDataFormSeviceSync("supplier", "getunit", params);
				UnitJson jsonBean;
				try{
					jsonBean = JSON.parseObject(result, UnitJson.class);
				}catch(Exception e){
					e.printStackTrace();
					callBackError(callBack, 1, "json无法解析");
					error(result);
					return;
				}
				if(jsonBean.getResultCode()==ResultCode.SUCCEED){
					callBackSucceed(callBack, jsonBean.getData());
				}else{	//错误
					callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
				}
			}
		});
	}	
	
	/**
	 * 查询所有分类
	 * */
	public static void findClassify(final CallBack<List<Classify1>> callBack){
		// Categories are also fetched on every call and not cached.
		doInBackgroud(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<>();
				final String result = getDataFormSeviceSync("supplier", "getgoodscate", params);
				ClassifyJson jsonBean;
				try{
					jsonBean = JSON.parseObject(result, ClassifyJson.class);
				}catch(Exception e){
					e.printStackTrace();
					callBackError(callBack, 1, "json无法解析");
					error(result);
					return;
				}
				if(jsonBean.getResultCode()==ResultCode.SUCCEED){
					callBackSucceed(callBack, jsonBean.getData());
				}else{	//错误
					callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
				}
			}
		});
	}	
	
	
	/**
	 * 添加/修改商品
	 * @param id:商品id 当id>0时修改商品;否则为添加商品
	 * @param imgs:有原图路径,也有网络路径,只上传原图路径的图片
	 * */
	public static void addCommodity(final long id, final String name, final long type, final String count, final double cost, final String unit, final String instro, final int show_com, final List<String> imgs, final CallBack callBack){
		doInBackgroud(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<>();
				// AppState's user must be set, since its phone is read before any request is made.
				params.put("phone", AppState.getInstance().user.getPhone());
				params.put("name", name);
				params.put("type", type);
				params.put("count", count);
				params.put("cost", cost);
				params.put("unit", unit);
				params.put("instro", instro);
				// Only an update carries goodsid and show_com. With id 0 or below, show_com is not
				// sent and the request goes to addgoods.
				if(id>0){
					params.put("goodsid", id);
					params.put("show_com", show_com);
				}
				for(int i=0;i<imgs.size();i++){
					if(!imgs.get(i).startsWith("http://"))
						params.put("img"+(i+1),new File(imgs.get(i)));
				}
				String result;
				// Uses the same id>0 test as the goodsid branch above, so id decides both the
				// parameters and the endpoint.
				if(id>0)
					result = getDataFormSeviceSync("supplier", "updategoods", params);
				else
					result = getDataFormSeviceSync("supplier", "addgoods", params);
				BaseJsonBean jsonBean;
				try{
					jsonBean = JSON.parseObject(result, BaseJsonBean.class);
				}catch(Exception e){
					e.printStackTrace();
					callBackError(callBack, 1, "json无法解析");
					error(result);
					return;
				}
				if(jsonBean.getResultCode()==ResultCode.SUCCEED){
					callBackSucceed(callBack, jsonBean.getData());
				}else{	//错误
					callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
				}
			}
		});
	}

	/**
	 * 求供应中的商品列表
	 * */
	public static void findCommodityList(final int page, final String goodsname, final Long typeid, final String addressid, final int rank, final CallBack<Paging<List<Commodity>>> callBack){
		doInBackgroud(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<>();
				// typeid is boxed and may be null; it is stored in the map as given, as are
				// goodsname and addressid.
				params.put("page", page);
				params.put("goodsname", goodsname);
				params.put("cateid", typeid);
				params.put("addressid", addressid);
				// rank is sent under the key sort.
				params.put("sort", rank);
				final String result = getDataFormSeviceSync("buyer", "goodslist", params);
				CommodityListJson jsonBean;
				try{
					jsonBean = JSON.parseObject(result, CommodityListJson.class);
				}catch(Exception e){
					e.printStackTrace();
					callBackError(callBack, 1, "json无法解析");
					error(result);
					return;
				}
				if(jsonBean.getResultCode()==ResultCode.SUCCEED){
					callBackSucceed(callBack, jsonBean.getData());
				}else{	//错误
					callBackError(callBack,jsonBean.getResultCode(),jsonBean.getMsg());
				}
			}
		});
	}

	/**
	 * 购物车列表
	 * */
	public static void findCommodityList(final String ids, final CallBack<List<Commodity>> callBack){
		doInBackgroud(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<>();
				params.put("action", "shoppingcar");
				// ids is sent unchanged as one string under goods.
				params.put("goods", ids);
				final String result = getDataFormSeviceSync("buyer", "get", params);
				CommodityList2Json jsonBean;
				try{
					jsonBean = JSON.parseObject(result, CommodityList2Json.class);
				}catch(Exception e){
					e.printStackTrace();
					callBackError(callBack, 1, "json无法解析");
					error(result);
					return;
				}
				if(jsonBean.getResultCode()==ResultCode.SUCCEED){
					// This runs on the pool thread, so the database reads and writes below stay
					// off the Handler thread.
					List<Commodity> list = jsonBean.getData();
					for(Commodity commodity:list){
						//保存到本地数据库
						Commodity cd = CommodityDao.findCommodity(commodity.getId());
						// The server values are copied onto the stored object, and that object is
						// what gets saved, so fields not copied here, including the id, keep their
						// local values.
						if(cd!=null){
							cd.setAddress(commodity.getAddress());
							cd.setCost(commodity.getCost());
							cd.setCount(commodity.getCount());
							cd.setCreatetime(commodity.getCreatetime());
							cd.setGoodcomment(commodity.getGoodcomment());
							cd.setImg(commodity.getImg());
							cd.setInstro(commodity.getInstro());
							cd.setMonthCount(commodity.getMonthCount());
							cd.setName(commodity.getName());
							cd.setSalecount(commodity.getSalecount());
							cd.setSupplier(commodity.getSupplier());
							cd.setTypeid(commodity.getTypeid());
							cd.setUnit(commodity.getUnit());
							cd.setUpdatetime(commodity.getUpdatetime());
							CommodityDao.saveCommodity(cd);
						}
					}
					// The callback receives the server's list, not the refreshed local objects.
					callBackSucceed(callBack, jsonBean.getData());
				}else{	//错误
					callBackError(callBack,jsonBean.getResultCode(),jsonBean.getMsg());
				}
			}
		});
	}	
	

	
	/**
	 * 查询某一个商品的详细信息
	 * */
	public static void findCommodityInfo(final long id, final CallBack<Commodity> callBack){
		doInBackgroud(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<>();
				// AppState's user must be set, because its phone is read here.
				params.put("phone", AppState.getInstance().user.getPhone());
				params.put("goodsid", id);
				final String result = getDataFormSeviceSync("supplier", "getgoods", params);
				CommodityJson jsonBean;
				try{
					jsonBean = JSON.parseObject(result, CommodityJson.class);
				}catch(Exception e){
					e.printStackTrace();
					callBackError(callBack, 1, "json无法解析");
					error(result);
					return;
				}
				if(jsonBean.getResultCode()==ResultCode.SUCCEED){
					callBackSucceed(callBack, jsonBean.getData());
				}else{	//错误
					callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
				}
			}
		});
	}
	
	/**
	 * 修改商品状态
	 * @param id:商品id
	 * */
	public static void commodityShow(final long id,final int show_com,final CallBack callBack){
		doInBackgroud(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<>();
				params.put("phone", AppState.getInstance().user.getPhone());
				params.put("goodsid", id);
				params.put("show_com", show_com);
				// Sends show_com unchanged for goods id under the current user's phone, and
				// reports only the parsed result.
				final String result = getDataFormSeviceSync("supplier", "goodsshow", params);
				BaseJsonBean jsonBean;
				try{
					jsonBean = JSON.parseObject(result, BaseJsonBean.class);
				}catch(Exception e){
					e.printStackTrace();
					callBackError(callBack, 1, "json无法解析");
					error(result);
					return;
				}
				if(jsonBean.getResultCode()==ResultCode.SUCCEED){
					callBackSucceed(callBack, jsonBean.getData());
				}else{	//错误
					callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
				}
			}
		});
	}	
	
	/**
	 * 商品删除接口
	 * @param id:商品id
	 * */
	public static void commodityDelete(final long id,final CallBack callBack){
		doInBackgroud(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<>();
				params.put("phone", AppState.getInstance().user.getPhone());
				params.put("goodsid", id);
				// The reply's data is still handed to onSuccess for a delete, in the same way as
				// for the other writes.
				final String result = getDataFormSeviceSync("supplier", "delgoods", params);
				BaseJsonBean jsonBean;
				try{
					jsonBean = JSON.parseObject(result, BaseJsonBean.class);
				}catch(Exception e){
					e.printStackTrace();
					callBackError(callBack, 1, "json无法解析");
					error(result);
					return;
				}
				if(jsonBean.getResultCode()==ResultCode.SUCCEED){
					callBackSucceed(callBack, jsonBean.getData());
				}else{	//错误
					callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
				}
			}
		});
	}
	
	/**
	 * 留言列表
	 * */
	public static void findCommentList(final long id,final int pager,final CallBack<Paging<List<Comment>>> callBack){
		doInBackgroud(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<>();
				params.put("phone", AppState.getInstance().user.getPhone());
				// pager selects the page of comments for goods id and is sent under the key page.
				params.put("page", pager);
				params.put("goodsid", id);
				final String result = getDataFormSeviceSync("supplier", "getask", params);
				CommentListJson jsonBean;
				try{
					jsonBean = JSON.parseObject(result, CommentListJson.class);
				}catch(Exception e){
					e.printStackTrace();
					callBackError(callBack, 1, "json无法解析");
					error(result);
					return;
				}
				if(jsonBean.getResultCode()==ResultCode.SUCCEED){
					callBackSucceed(callBack, jsonBean.getData());
				}else{	//错误
					callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
				}
			}
		});
	}	
	

}
