/*
 * A plain holder with no logic; nothing in the class ties price, tax, taxPrice and taxRate to one
 * another.
 */
package kd.scm.common.ecapi.entity;

import java.math.BigDecimal;

/**
 * 电商平台报价：不含税价、含税价、税额、税率(%)
 */
public class PriceInfo {
    private BigDecimal price;
    private BigDecimal taxPrice;
    private BigDecimal tax;
    /**
     * A percent, so 13 stands for 13%, the same scale Cal4DynamicObj uses for taxrate before
     * dividing it by 100.
     */
    private BigDecimal taxRate;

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

    public BigDecimal getTax() {
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }
}
