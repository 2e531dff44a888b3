/*
 * Holds a top-up amount as text plus a count, which stays 0 when the one-argument constructor is
 * used.
 */
package com.zennolix.topup.entity;

public class ItemTopup {

    public String amount;
    public int num;

    public ItemTopup(String amount) {
        this.amount = amount;
    }

    public ItemTopup(String amount, int num) {
        this.amount = amount;
        this.num = num;
    }
}
