/*
 * The order_list reply, parsed by Gson in OrderManagementActivity: errcode and errmsg come from
 * ResponseEntity and the orders from here, each order nesting its items and each item one goods
 * entry.
 */
package com.zennolix.ui.market;

import com.zennolix.utils.ResponseEntity;

import java.util.List;

/**
 * Reply of order_list: the account's paid orders, each with its goods and receiver.
 */
public class OrderInfoResp extends ResponseEntity {
    private List<OrderListBean> orderList;

    public List<OrderListBean> getOrderList() {
        return orderList;
    }

    /**
     * Gson matches JSON keys to these field names, so renaming a field silently leaves it at its
     * default value.
     */
    public static class OrderListBean {
        private int id;
        private int total;
        private String name;
        private String phone;
        private String address;
        private List<ItemListBean> itemList;

        public int getId() {
            return id;
        }

        public int getTotal() {
            return total;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
        }

        public List<ItemListBean> getItemList() {
            return itemList;
        }
    }

    public static class ItemListBean {
        /**
         * The goods of an item sit under the key good.
         */
        private GiftListsResponse.GoodsListBean good;

        public GiftListsResponse.GoodsListBean getGood() {
            return good;
        }
    }
}
