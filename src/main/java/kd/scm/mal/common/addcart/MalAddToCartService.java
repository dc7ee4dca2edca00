/*
 * Adds goods to the cart by key, by key with quantity, or by number and source code, returning
 * success.
 */
package kd.scm.mal.common.addcart;

import java.math.BigDecimal;

/**
 * 加入购物车服务
 */
public interface MalAddToCartService {
    boolean addCart(Long pkId);

    boolean addCart(Long pkId, BigDecimal addqty);

    boolean addCart(String number, String source);
}
