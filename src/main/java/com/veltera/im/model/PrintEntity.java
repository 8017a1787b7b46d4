/*
 * Holds one receipt as Gson fills it from the page's print JSON: shop name, time, order id, the
 * ordered items, postage, total and receiver details. Every value is kept as a string, and the
 * class has only getters.
 */
package com.veltera.im.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 小票 (the page's NativePrint PrintText), read by Gson: the JSON keys are the field names.
 */
public class PrintEntity {

    private String sName;
    private String time;
    private String id;
    /**
     * A missing key leaves this empty list in place, because Gson builds the object through its
     * no-argument constructor. An explicit null in the JSON replaces it with null.
     */
    private List<OrderInfoBean> orderInfo = new ArrayList<>();
    private String postagePrice;
    private String totalPrice;
    private String receiverAddress;
    private String receiverPhone;
    private String receiverName;

    public String getSName() {
        return sName;
    }

    public String getTime() {
        return time;
    }

    public String getId() {
        return id;
    }

    public List<OrderInfoBean> getOrderInfo() {
        return orderInfo;
    }

    public String getPostagePrice() {
        return postagePrice;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public String getReceiverName() {
        return receiverName;
    }

    /**
     * One receipt line: item title, spec, quantity and original price, each kept as the text the
     * JSON carries.
     */
    public static class OrderInfoBean {
        private String title;
        private String specs;
        private String num;
        private String originalPrice;

        public String getTitle() {
            return title;
        }

        public String getSpecs() {
            return specs;
        }

        public String getNum() {
            return num;
        }

        public String getOriginalPrice() {
            return originalPrice;
        }
    }
}
