/*
 * Gson model of the DID list response. It adds a total and the list of DID entries to the shared
 * ResponseEntity fields, whose errcode the rent screen checks against "0". Each entry carries an
 * id, the number text and weekly and monthly fees. Gson fills the private fields by name, so
 * renaming a field breaks the mapping from the JSON key.
 */
package com.zennolix.ui.did;

import com.zennolix.utils.ResponseEntity;

import java.util.List;

public class DidNumbersListResponse extends ResponseEntity {
    /**
     * The rent screen does not read the total, since it loads a single page.
     */
    private int total ;
    private List<DidListBean> didList;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<DidListBean> getDidList() {
        return didList;
    }

    public void setDidList(List<DidListBean> didList) {
        this.didList = didList;
    }

    public static class DidListBean {
        /**
         * The adapter compares this id to find the checked row, and the activity posts it as
         * didId.
         */
        private int didId;
        private String didnumber;
        private double rentFeeWeek;
        private double rentFeeMouth;

        public int getDidId() {
            return didId;
        }

        public void setDidId(int didId) {
            this.didId = didId;
        }

        public String getDidnumber() {
            return didnumber;
        }

        public void setDidnumber(String didnumber) {
            this.didnumber = didnumber;
        }

        public double getRentFeeWeek() {
            return rentFeeWeek;
        }

        public void setRentFeeWeek(double rentFeeWeek) {
            this.rentFeeWeek = rentFeeWeek;
        }

        public double getRentFeeMouth() {
            return rentFeeMouth;
        }

        public void setRentFeeMouth(double rentFeeMouth) {
            this.rentFeeMouth = rentFeeMouth;
        }
    }


}
