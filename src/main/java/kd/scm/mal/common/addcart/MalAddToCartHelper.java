/*
 * Manages the current user's rows in mal_shopcartbill: turns a goods row into a GoodsInfo, finds
 * an existing row for the same goods and org, adds quantity to it, or builds a new row. Rows are
 * matched on the user id in RequestContext, so that id must be set first. No method here saves
 * anything; the update and add methods return the changed or new objects for the caller to
 * persist.
 */
package kd.scm.mal.common.addcart;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.ecapi.entity.GoodsInfo;

/**
 * 购物车（mal_shopcartbill）的查询、新增与数量更新
 */
public class MalAddToCartHelper {
    private static final String CART = "mal_shopcartbill";

    /** 商品行或商品池行（别名同商品字段）转为 GoodsInfo，数量 1 */
    public static GoodsInfo getGoodsInfo(DynamicObject prod) {
        GoodsInfo goodsInfo = new GoodsInfo();
        goodsInfo.setProductId(prod.getString("id"));
        goodsInfo.setPrice(prod.getBigDecimal("price"));
        goodsInfo.setTaxPrice(prod.getBigDecimal("taxprice"));
        goodsInfo.setShopPrice(prod.getBigDecimal("shopprice"));
        goodsInfo.setQty(BigDecimal.ONE);
        // Only valid for quantity 1; a caller that changes qty must also set amount.
        goodsInfo.setAmount(goodsInfo.getShopPrice());
        return goodsInfo;
    }

    /** 当前用户购物车是否已有该商品（设置了组织时按该组织） */
    public static boolean isExistNew(GoodsInfo goodsInfo) {
        // Loads every row this user holds for the goods, then applies the same goods and org match
        // as the update.
        return findCart(loadCarts(List.of(goodsInfo)), goodsInfo) != null;
    }

    public static DynamicObject upateCartProdNew(GoodsInfo goodsInfo) {
        // Throws IndexOutOfBoundsException when no row matches, so check isExistNew first.
        return upateCartProdNew(List.of(goodsInfo)).get(0);
    }

    /** 已有购物车行加上数量并重算金额 */
    public static List<DynamicObject> upateCartProdNew(List<GoodsInfo> goodsInfos) {
        // One query for all goods in the batch; goods with no matching row are skipped, so the
        // result can be shorter than the input and its positions need not line up.
        DynamicObject[] carts = loadCarts(goodsInfos);
        List<DynamicObject> updated = new ArrayList<>();
        for (GoodsInfo goodsInfo : goodsInfos) {
            DynamicObject cart = findCart(carts, goodsInfo);
            if (cart != null) {
                // Existing qty 3 plus 2 gives 5; with shopprice 10 the amount becomes 50. The
                // price comes from the row, not from the GoodsInfo. Two GoodsInfos for the same
                // goods and org both add to the same row object, which then appears twice in the
                // result.
                BigDecimal qty = cart.getBigDecimal("qty").add(goodsInfo.getQty());
                cart.set("qty", qty);
                cart.set("amount", qty.multiply(cart.getBigDecimal("shopprice")));
                updated.add(cart);
            }
        }
        return updated;
    }

    private static DynamicObject[] loadCarts(List<GoodsInfo> goodsInfos) {
        Set<Long> goodsIds = new HashSet<>();
        // A set, so repeated goods are queried once; a non-numeric product id throws
        // NumberFormatException here.
        goodsInfos.forEach(goodsInfo -> goodsIds.add(Long.valueOf(goodsInfo.getProductId())));
        return BusinessDataServiceHelper.load(CART, "id,goods,org,qty,shopprice,amount", new QFilter[]{
                new QFilter("person", "=", RequestContext.get().getCurrUserId()), new QFilter("goods", "in", goodsIds)});
    }

    private static DynamicObject findCart(DynamicObject[] carts, GoodsInfo goodsInfo) {
        for (DynamicObject cart : carts) {
            // The goods key is compared as text, so the product id must match its text form
            // exactly. The first matching row wins when several share the goods.
            if (cart.getString("goods.id").equals(goodsInfo.getProductId())
                    && (goodsInfo.getOrgId() == null || cart.getLong("org.id") == goodsInfo.getOrgId())) {
                return cart;
            }
        }
        return null;
    }

    /** 新购物车行：人员、商品、组织、数量、价格、金额 */
    public static DynamicObject addnewCartProd(GoodsInfo goodsInfo) {
        DynamicObject cart = BusinessDataServiceHelper.newDynamicObject(CART);
        cart.set("person_id", RequestContext.get().getCurrUserId());
        cart.set("goods_id", goodsInfo.getProductId());
        // A null org is stored as 0.
        cart.set("org_id", goodsInfo.getOrgId() == null ? 0L : goodsInfo.getOrgId());
        cart.set("qty", goodsInfo.getQty());
        cart.set("price", goodsInfo.getPrice());
        cart.set("taxprice", goodsInfo.getTaxPrice());
        cart.set("shopprice", goodsInfo.getShopPrice());
        // Stored as given, not recomputed from qty times shopprice.
        cart.set("amount", goodsInfo.getAmount());
        return cart;
    }

    public static List<DynamicObject> addnewCartProd(List<GoodsInfo> goodsInfos) {
        List<DynamicObject> carts = new ArrayList<>(goodsInfos.size());
        // One new row per GoodsInfo, with no merging of repeated goods.
        goodsInfos.forEach(goodsInfo -> carts.add(addnewCartProd(goodsInfo)));
        return carts;
    }
}
