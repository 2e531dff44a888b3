/*
 * Extends the shared response fields with an amount, a role code and a transfer amount limit, all
 * kept as strings.
 */
package com.zennolix.ui.account;

import android.text.TextUtils;

import com.zennolix.utils.ResponseEntity;

import java.io.Serializable;

public class RoleResponse extends ResponseEntity implements Serializable {

    public String amount;
    public String role;
    public String transAmoutLimit;

    /**
     * Returns true only when role is exactly "1"; a null or empty role gives false.
     */
    public boolean isdianyuan() {

        if (TextUtils.isEmpty(role)) return false;
        return role.equals("1");
    }


    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTransAmoutLimit() {
        return transAmoutLimit;
    }

    public void setTransAmoutLimit(String transAmoutLimit) {
        this.transAmoutLimit = transAmoutLimit;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
