package com.zennolix.ui.market;

import com.zennolix.utils.ResponseEntity;

/**
 * Reply of buy_goods: the id of the new, still unpaid order.
 */
public class GoodsOrderResponse extends ResponseEntity {
    private int orderId;

    public int getOrderId() {
        return orderId;
    }
}
