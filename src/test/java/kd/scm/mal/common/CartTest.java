/*
 * Exercises MalSelfAddToCart against mal_shopcartbill rows, adding by goods id, by goods id with a
 * quantity, and by goods number plus source. The tests expect goods visible to all orgs to share
 * one cart row with org 0, goods in the current org's pool to take over that row with rows per
 * org, repeated adds to raise the quantity of the existing row, and goods without an on-sale pool
 * to write nothing.
 */
package kd.scm.mal.common;

import java.math.BigDecimal;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.mal.common.addcart.impl.MalSelfAddToCart;

class CartTest extends MallTestCase {
    private final MalSelfAddToCart cart = new MalSelfAddToCart();

    /**
     * Reads one goods number's cart rows afresh from the query service; data is reloaded before
     * each test, so counts start from the loaded records.
     */
    private static DynamicObjectCollection rows(String goodsNumber) {
        return QueryServiceHelper.query("mal_shopcartbill", "id,org,qty,amount",
                new QFilter[]{new QFilter("goods.number", "=", goodsNumber)});
    }

    private static Set<Long> orgs(String goodsNumber) {
        return rows(goodsNumber).stream().map(row -> row.getLong("org")).collect(Collectors.toSet());
    }

    @Test
    void allVisibleGoodsAddsOneOrgZeroRowThenUpdatesIt() {
        assertTrue(cart.addCart(901L));
        assertTrue(cart.addCart(901L));
        DynamicObjectCollection rows = rows("SELF-001");
        assertEquals(1, rows.size());
        assertEquals(0L, rows.get(0).getLong("org"));
        assertAmount("2", rows.get(0).get("qty"));
        // Amount 25.00 for quantity 2 means a shop price of 12.50, the same price behind 37.50 for
        // quantity 3 below.
        assertAmount("25.00", rows.get(0).get("amount"));
    }

    @Test
    void goodsOfTheCurrentOrgsPoolReplaceTheAllVisibleRow() {
        // Before the add SELF-002 has only an org-0 row; afterwards rows exist for orgs 100 and
        // 200 and none for org 0.
        assertEquals(Set.of(0L), orgs("SELF-002"));
        assertTrue(cart.addCart(902L));
        assertEquals(Set.of(100L, 200L), orgs("SELF-002"));
    }

    @Test
    void restrictedGoodsUpdateOnlyTheCurrentOrgsRow() {
        cart.addCart(902L);
        cart.addCart(902L);
        DynamicObjectCollection rows = rows("SELF-002");
        assertEquals(2, rows.size());
        for (var row : rows) {
            // Only the row of org 100, the current org set in MallTestCase, reaches quantity 2;
            // the org-200 row stays at 1.
            assertAmount(row.getLong("org") == 100L ? "2" : "1", row.get("qty"));
        }
    }

    @Test
    void quantityGivesAmountOfQuantityTimesShopPrice() {
        assertTrue(cart.addCart(901L, BigDecimal.valueOf(3)));
        DynamicObjectCollection rows = rows("SELF-001");
        assertAmount("3", rows.get(0).get("qty"));
        assertAmount("37.50", rows.get(0).get("amount"));
    }

    @Test
    void addByNumberAndSource() {
        assertTrue(cart.addCart("XFS-1001", "8"));
        assertTrue(cart.addCart("XFS-1001", "8"));
        DynamicObjectCollection rows = rows("XFS-1001");
        assertEquals(1, rows.size());
        assertAmount("2", rows.get(0).get("qty"));
        // An unknown goods number returns false instead of throwing.
        assertFalse(cart.addCart("NOPE", "8"));
    }

    @Test
    void goodsWithoutOnSalePoolWritesNothing() {
        // Counting every cart row before and after shows neither overload writes anything for
        // goods 903.
        int before = QueryServiceHelper.query("mal_shopcartbill", "id", null).size();
        assertFalse(cart.addCart(903L));
        assertFalse(cart.addCart(903L, BigDecimal.TEN));
        assertEquals(before, QueryServiceHelper.query("mal_shopcartbill", "id", null).size());
    }
}
