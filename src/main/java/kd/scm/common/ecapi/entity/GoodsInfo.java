/*
 * Carries one goods line being added to the cart: its product id, org, quantity, three prices and
 * amount. MalAddToCartHelper.getGoodsInfo fills it from a goods row with quantity 1, and
 * addnewCartProd copies each field onto a new mal_shopcartbill row.
 */
package kd.scm.common.ecapi.entity;

import java.math.BigDecimal;

/**
 * 加入购物车的商品信息
 */
public class GoodsInfo {
    /**
     * Must hold a numeric id as text, because MalAddToCartHelper.loadCarts runs Long.valueOf on it
     * and throws NumberFormatException otherwise.
     */
    private String productId;
    /**
     * Null means any org matches in MalAddToCartHelper.findCart, and addnewCartProd stores it as
     * 0.
     */
    private Long orgId;
    private BigDecimal qty;
    private BigDecimal price;
    private BigDecimal taxPrice;
    private BigDecimal shopPrice;
    private BigDecimal amount;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(BigDecimal taxPrice) {
        this.taxPrice = taxPrice;
    }

    public BigDecimal getShopPrice() {
        return shopPrice;
    }

    public void setShopPrice(BigDecimal shopPrice) {
        this.shopPrice = shopPrice;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
