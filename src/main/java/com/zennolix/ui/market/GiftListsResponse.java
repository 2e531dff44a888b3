/*
 * Holds one page of goods from the goods_list reply; each GoodsListBean is also the goods entry
 * nested inside an order of OrderInfoResp.
 */
package com.zennolix.ui.market;

import com.zennolix.utils.ResponseEntity;

import java.io.Serializable;
import java.util.List;

/**
 * One page of goods_list. A goods item travels to GiftDetailsActivity as a Serializable extra.
 */
public class GiftListsResponse extends ResponseEntity {
    private List<GoodsListBean> goodsList;

    public List<GoodsListBean> getGoodsList() {
        return goodsList;
    }

    /**
     * Serializable with only int and String fields, so a whole item can go into an Intent extra;
     * the fields have no setters and are filled only by deserialization.
     */
    public static class GoodsListBean implements Serializable {
        private int id;
        private String name;
        private String intro;
        private int price;
        private String image1;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIntro() {
            return intro;
        }

        public int getPrice() {
            return price;
        }

        public String getImage1() {
            return image1;
        }
    }
}
