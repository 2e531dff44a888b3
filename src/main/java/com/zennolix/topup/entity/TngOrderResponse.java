package com.zennolix.topup.entity;

import com.zennolix.utils.ResponseEntity;

/**
 * Reply of tng_pay: the order id and the TNG gateway's own reply as JSON text (read as TngResult).
 */
public class TngOrderResponse extends ResponseEntity {
    public String orderId;
    private String result;

    public String getResult() {
        return result;
    }
}
