/*
 * Adds goods to the mall cart, looking them up either by goods id or by number and source. The
 * id-based overloads fetch on-sale pool rows through getProdPoolDyo, turn each into a GoodsInfo
 * tagged with organization 0 or its pool organization, and pass the list to the multi-item
 * doAddCart. The number and source overload uses getProdDyo and the single-item doAddCart instead.
 */
package kd.scm.mal.common.addcart.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.scm.common.ecapi.entity.GoodsInfo;
import kd.scm.mal.common.addcart.AbstractMalAddToCart;
import kd.scm.mal.common.addcart.MalAddToCartHelper;

/**
 * 
 * 功能描述：商城加入购物车服务实现类
 * 
 */
public class MalSelfAddToCart extends AbstractMalAddToCart {

	/**
	 * @see kd.scm.mal.common.addcart.MalAddToCartService#addCart(java.lang.Long)
	 */
	@Override
	public boolean addCart(Long pkId) {
		// 根据pkId, 从数据库中得到商品数据，然后再调用加入购物车
		QFilter filter = new QFilter("goods.id", "=", pkId);
		// Status B is the same on-sale filter that doAddCart applies to its own pool lookup.
		filter.and(new QFilter("mallstatus", "=", "B"));
		List<DynamicObject> pools = getProdPoolDyo(new QFilter[] { filter });
		// No on-sale pool holds the goods, so nothing is written.
		if(pools.size()==0){
			return false;
		}
		return doAddCart(getGoodsInfos(pools));
	}

	private List<GoodsInfo> getGoodsInfos(List<DynamicObject> pools) {
		List<GoodsInfo> goodsInfos  = new ArrayList<GoodsInfo>(1024);
		for (DynamicObject info : pools) {
			GoodsInfo goodsInfo = MalAddToCartHelper.getGoodsInfo(info);
			boolean isgoodvisible =info.getBoolean("isgoodvisible");
			// Organization 0 marks goods visible to all organizations, and doAddCart reads it from
			// the first item to choose its branch.
			if(isgoodvisible){
				goodsInfo.setOrgId(0l);
			}else{
				long poolOrgId = info.getLong("entryentity.orgname");				
				goodsInfo.setOrgId(poolOrgId);
			}
			goodsInfos.add(goodsInfo);
		}	
		return goodsInfos;
	}

	/**
	 * @see kd.scm.mal.common.addcart.MalAddToCartService#addCart(java.lang.Long,
	 *      java.math.BigDecimal)
	 */
	@Override
	public boolean addCart(Long pkId, BigDecimal addqty) {
		// 根据pkId, 从数据库中得到商品数据，然后再调用加入购物车
		QFilter filter = new QFilter("goods.id", "=", pkId);
		filter.and(new QFilter("mallstatus", "=", "B"));
		List<DynamicObject> pools = getProdPoolDyo(new QFilter[] { filter });
		if(pools.size()==0){
			return false;
		}
		List<GoodsInfo> goodsInfos =getGoodsInfos(pools);
		for (GoodsInfo goodsInfo : goodsInfos) {
			goodsInfo.setQty(addqty);
			// The given quantity replaces whatever getGoodsInfo set, and the amount is quantity
			// times shop price, e.g. 3 × 12.50 = 37.50.
			goodsInfo.setAmount(goodsInfo.getQty().multiply(goodsInfo.getShopPrice()));
		}
		return doAddCart(goodsInfos);
	}

	/**
	 * @see kd.scm.mal.common.addcart.MalAddToCartService#addCart(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public boolean addCart(String number, String source) {
		// 根据number, source 从数据库中得到商品数据，然后再调用加入购物车
		QFilter sourceFilter = new QFilter("source", "=", source);
		QFilter goodsFilter = new QFilter("goods.number", "=", number);
		// This lookup reads the product table rather than the pools, so no organization is set on
		// the resulting GoodsInfo.
		DynamicObject dyo = getProdDyo(new QFilter[] { sourceFilter, goodsFilter });
		if (dyo == null) {
			return false;
		} else {
			return doAddCart(MalAddToCartHelper.getGoodsInfo(dyo));
		}
	}
}
