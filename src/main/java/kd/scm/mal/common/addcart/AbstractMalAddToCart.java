/*
 * Adds goods to the current user's mall shopping cart. The single-item path updates or creates one
 * cart row through MalAddToCartHelper and saves it. The list path first reads the user's existing
 * cart rows for those goods, then reads the on-sale product pools to learn which organizations
 * each restricted goods item belongs to. It then sorts the input into rows to add, rows to update
 * and cart ids to delete, and applies them in that order. getProdPoolDyo supplies the pool rows
 * that subclasses turn into GoodsInfo before calling doAddCart, with organization 0 standing for
 * goods visible to every organization.
 */
package kd.scm.mal.common.addcart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ecapi.entity.GoodsInfo;
import kd.scm.mal.common.util.MalProductUtil;

/**
 * 功能描述：抽象的商城加入购物车
 * 
 */
public abstract class AbstractMalAddToCart implements MalAddToCartService {
	/**
	 * 单个商品加入购物车：购物车已存在则更新，否则新增
	 */
	public boolean doAddCart(GoodsInfo goodsInfo) {
		DynamicObject cartDyObject =null;
		// Whichever helper runs, it returns a cart object that is saved below, so an existing row
		// is updated in place rather than duplicated.
		if (MalAddToCartHelper.isExistNew(goodsInfo)) {
		   cartDyObject =MalAddToCartHelper.upateCartProdNew(goodsInfo);
		}
		else {
		   cartDyObject =MalAddToCartHelper.addnewCartProd(goodsInfo);
		}
		SaveServiceHelper.save(cartDyObject.getDataEntityType(), new DynamicObject[]{cartDyObject});
		return true;
	}

	/**
	 * 多个商品加入购物车：按权限控制组织新增、更新或删除购物车数据
	 */
	public boolean doAddCart(List<GoodsInfo> goodsInfos) {
		// Product ids arrive as strings, and a non-numeric id throws NumberFormatException here.
		Set<Long> prodIds = new HashSet<Long>(1024);
		for (GoodsInfo info : goodsInfos) {
			prodIds.add(Long.parseLong(info.getProductId()));
		}
		// Only the first item's organization picks the branch for the whole list, so an empty list
		// throws IndexOutOfBoundsException.
		boolean isgoodvisible = goodsInfos.get(0).getOrgId().longValue() == 0;
		QFilter personFilter = new QFilter("person", "=", RequestContext.get().getCurrUserId());
		QFilter goodsFilter = new QFilter("goods", "in", prodIds);
		DynamicObjectCollection shopCarts = QueryServiceHelper.query("mal_shopcartbill", "id,goods,org",
				new QFilter[] { personFilter, goodsFilter });
		// The map is keyed by cart organization only, so when several rows share an organization
		// the last one read is kept, while cartIds still collects every row id.
		Map<Long, DynamicObject> orgCartMap = new HashMap<Long, DynamicObject>(1024);
		List<Long> deleteIds = new ArrayList<Long>(1024);
		List<GoodsInfo> addGoodInfos = new ArrayList<GoodsInfo>(1024);
		List<GoodsInfo> updateGoodInfos = new ArrayList<GoodsInfo>(1024);
		List<Long> cartIds = new ArrayList<Long>(1024);
		for (DynamicObject cart : shopCarts) {
			Long orgId = cart.getLong("org");
			cartIds.add(cart.getLong("id"));
			orgCartMap.put(orgId, cart);
		}
		QFilter filter = new QFilter("goods.id", "in", prodIds);
		filter.and(new QFilter("mallstatus", "=", "B"));
		String selectFields = "goods.id,isgoodvisible,entryentity.orgname";
		List<DynamicObject> prodPools = MalProductUtil.getProdPools(filter.toArray(), selectFields, false);
		Map<Long, Set<Long>> goodsOrgSets = new HashMap<Long, Set<Long>>(1024);
		// Only pools restricted to particular organizations are recorded, giving each goods id the
		// set of organizations whose cart rows may stay during the cleanup below.
		for (DynamicObject pool : prodPools) {
			boolean isPoolVisible = pool.getBoolean("isgoodvisible");
			Long org = pool.getLong("entryentity.orgname");
			Long goodId = pool.getLong("goods.id");
			if (!isPoolVisible) {
				Set<Long> orgSet = new HashSet<Long>(1024);
				if (null != goodsOrgSets.get(goodId)) {
					orgSet = goodsOrgSets.get(goodId);
				}
				orgSet.add(org);
				goodsOrgSets.put(goodId, orgSet);
			}
		}
		Long orgId = RequestContext.get().getOrgId();
		if (isgoodvisible) { // 权限可见的
			// An organization-0 cart row means an all-visible entry already exists, so every input
			// item updates it.
			if (null != orgCartMap.get(0l)) {
				// 加入购物车全部为权限可见，购物车全部为权限可见=》加入购物车增量更新
				updateGoodInfos.addAll(goodsInfos);
			} else {
				// 全部权限不可见=》先删除购物车=》加入购物车全量新增
				if (orgCartMap.size() > 0) {
					// Existing organization-specific rows for these goods are removed and replaced
					// by fresh all-visible rows.
					deleteIds.addAll(cartIds);
				}
				addGoodInfos.addAll(goodsInfos);
			}
		} else { // 权限不可见的
			// Restricted input with an all-visible row in the cart: that row is deleted and every
			// item is added anew.
			if (null != orgCartMap.get(0l)) {
				// 先删除购物车 -》全量新增
				deleteIds.add(orgCartMap.get(0l).getLong("id"));
				addGoodInfos.addAll(goodsInfos);
			} else {
				// 加入购物车有当前登录组织的增量更新，加入购物车-先删除购物车，——》增量新增
				Set<Long> orgIds = new HashSet<Long>(1024);
				for (GoodsInfo info : goodsInfos) {
					Long poolOrgId = info.getOrgId();
					// Example: current organization 100, input items for 100 and 200, cart rows
					// for both. The 100 item is updated, the 200 item is neither added nor updated
					// but its organization is kept in orgIds so its row survives, and an input
					// organization with no cart row is added.
					if (null != orgCartMap.get(poolOrgId) && poolOrgId.equals(orgId)) {
						updateGoodInfos.add(info);
						orgIds.add(poolOrgId);
					} else if (null == orgCartMap.get(poolOrgId)) {
						addGoodInfos.add(info);
					} else {
						orgIds.add(poolOrgId);
					}
				}
				// 购物车 去重 根据商品和权限控制组织
				for (DynamicObject cart : shopCarts) {
					Long carOrgId = cart.getLong("org");
					Long goodsID = cart.getLong("goods");
					long id = cart.getLong("id");
					// A cart row whose organization was not in the input is deleted unless the
					// pool data still lists that organization for the same goods.
					if (!orgIds.contains(carOrgId)) {
						if (null != goodsOrgSets.get(goodsID)) {
							Set<Long> orgSet = goodsOrgSets.get(goodsID);
							if (orgSet.contains(carOrgId)) {
								continue;
							} else {
								deleteIds.add(id);
							}
						} else {
							deleteIds.add(id);
						}
					}
				}
			}
		}
		
		// Each list is written only when it is non-empty; the delete uses the shopping cart entity
		// type taken from a blank new object.
		if (addGoodInfos.size() > 0) {
			SaveServiceHelper.save(MalAddToCartHelper.addnewCartProd(addGoodInfos).toArray(new DynamicObject[0]));
		}
		if (updateGoodInfos.size() > 0) {
			SaveServiceHelper.save(MalAddToCartHelper.upateCartProdNew(updateGoodInfos).toArray(new DynamicObject[0]));
		}
		if (deleteIds.size() > 0) {
			DeleteServiceHelper.delete(BusinessDataServiceHelper.newDynamicObject("mal_shopcartbill").getDataEntityType(),
					deleteIds.toArray());
		}
		return true;
	}

	/**
	 * 根据条件，查询商品相关数据
	 * @param filters 查询条件
	 * @return 查询到的商品
	 */
	@Deprecated
	public DynamicObject getProdDyo(QFilter[] filters) {
		final String selectFields = "id,number,thumbnail,name,description,model,remark,source,"
				+ "supplier,unit,taxrate,curr,price,taxprice,shopprice";
		// queryOne returns null when no product matches, and addCart(String, String) checks for
		// that.
		return QueryServiceHelper.queryOne("pmm_prodmanage", selectFields, filters);
	}

	/**
	 * 根据条件，查询商品相关数据
	 * @param filters 查询条件
	 * @return 查询到的商品
	 */
	public List<DynamicObject> getProdPoolDyo(QFilter[] filters) {
		//多组织改造  按加入购物时 存在当前所属组织数据优先的原则 同一个商品有多个组织价保处理
		final String selectFields = "id poolid,isgoodvisible,mallstatus,entryentity.orgname,protocol.purmode,goods.id id,goods.number number,goods.thumbnail thumbnail,"
				+ "goods.name name,goods.description description,goods.model model,"
				+ "goods.remark remark,goods.source source,"
				+ "goods.supplier supplier,goods.unit unit,goods.taxrate taxrate,goods.curr curr,"
				+ "goods.price,goods.taxprice,goods.shopprice shopprice,taxprice,price";
		// The aliases make pool rows read like product rows for MalAddToCartHelper.getGoodsInfo,
		// and the pool's own taxprice and price are selected as well.
		List<DynamicObject> prodPools = MalProductUtil.getProdPools(filters, selectFields, false);
		List<DynamicObject> newProdPools = new ArrayList<DynamicObject>(1024);
		Long orgId = RequestContext.get().getOrgId();
		Long poolId = null;
		// Looks for a pool restricted to the current organization; if several match, the last one
		// read wins.
		for (DynamicObject info : prodPools) {
			boolean isgoodvisible = info.getBoolean("isgoodvisible");
			Long org = info.getLong("entryentity.orgname");
			if (!(isgoodvisible) && org.equals(orgId)) {
				poolId = info.getLong("poolid");
			}
		}
		// When such a pool exists only its rows are kept; otherwise every row is returned.
		// Example: pool A visible to all and pool B restricted to the current organization and 200
		// gives only B's two rows.
		for (DynamicObject info : prodPools) {
			if (null != poolId) {
				long id = info.getLong("poolid");
				if (id == poolId.longValue()) {
					newProdPools.add(info);
				}

			} else {
				newProdPools.add(info);
			}
		}
		return newProdPools;
	}
}
