/*
 * Recomputes a bill's entry prices and amounts from the tax-inclusive total, then sums them to the
 * header. Both public entry points end in the same per-row split of taxamount into amount and tax
 * and the same header sum. They differ only in direction: calByTaxAmount derives taxprice from
 * taxamount, and reCalBill derives taxamount from taxprice.
 */
package kd.scm.common.util.cal;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 单据价格金额计算。分录：qty 数量、price 单价、taxprice 含税单价、taxrate 税率(%)、amount 金额、
 * tax 税额、taxamount 价税合计；表头：totalamount、totaltax、totaltaxamount
 */
public class Cal4DynamicObj {
    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    /** 由价税合计算含税单价、单价、金额、税额，再汇总表头 */
    public static void calByTaxAmount(DynamicObject bill, String entryKey) {
        for (DynamicObject row : bill.getDynamicObjectCollection(entryKey)) {
            BigDecimal qty = row.getBigDecimal("qty");
            // A zero quantity leaves taxprice as it was instead of dividing by zero, which would
            // throw ArithmeticException.
            if (qty.signum() != 0) {
                // Six decimals: a taxamount of 100.00 over qty 3 gives 33.333333.
                row.set("taxprice", row.getBigDecimal("taxamount").divide(qty, 6, RoundingMode.HALF_UP));
            }
            calByRowTaxAmount(row);
        }
        calSum(bill, entryKey);
    }

    /** 由含税单价和数量重算价税合计，再同上 */
    public static void reCalBill(DynamicObject bill, String entryKey) {
        for (DynamicObject row : bill.getDynamicObjectCollection(entryKey)) {
            // Rounded to cents: taxprice 11.30 times qty 3 gives 33.90.
            row.set("taxamount", row.getBigDecimal("taxprice").multiply(row.getBigDecimal("qty"))
                    .setScale(2, RoundingMode.HALF_UP));
            calByRowTaxAmount(row);
        }
        calSum(bill, entryKey);
    }

    /** 分录金额、税额、价税合计汇总到表头 */
    public static void calSum(DynamicObject bill, String entryKey) {
        // Totals start from zero each time, so the header values are replaced, not added to.
        BigDecimal amount = BigDecimal.ZERO, tax = BigDecimal.ZERO, taxAmount = BigDecimal.ZERO;
        for (DynamicObject row : bill.getDynamicObjectCollection(entryKey)) {
            amount = amount.add(row.getBigDecimal("amount"));
            tax = tax.add(row.getBigDecimal("tax"));
            taxAmount = taxAmount.add(row.getBigDecimal("taxamount"));
        }
        bill.set("totalamount", amount);
        bill.set("totaltax", tax);
        bill.set("totaltaxamount", taxAmount);
    }

    private static void calByRowTaxAmount(DynamicObject row) {
        BigDecimal qty = row.getBigDecimal("qty");
        BigDecimal taxAmount = row.getBigDecimal("taxamount");
        // Exact division, since dividing by 100 always ends: 13 becomes 0.13.
        BigDecimal rate = row.getBigDecimal("taxrate").divide(HUNDRED);
        // 113.00 over 1.13 gives amount 100.00 and tax 13.00; 100.00 over 1.13 gives 88.50 and tax
        // 11.50. Tax is taken as the remainder, so amount plus tax always equals taxamount
        // exactly.
        BigDecimal amount = taxAmount.divide(BigDecimal.ONE.add(rate), 2, RoundingMode.HALF_UP);
        row.set("amount", amount);
        row.set("tax", taxAmount.subtract(amount));
        if (qty.signum() != 0) {
            // Same zero guard as above; 88.50 over qty 3 gives 29.500000.
            row.set("price", amount.divide(qty, 6, RoundingMode.HALF_UP));
        }
    }
}
