/*
 * Immutable record of one purchase attempt, passed to the reporter. JCwanCore fills it for both
 * paid and failed orders.
 */
package com.jc.msdk.api;

public class PurchaseReportBean {
    private String mProductType;
    private String mProductName;
    /**
     * JCwanCore passes the price name here, not a separate product id.
     */
    private String mProductId;
    private int mCount;
    private String mChannel;
    private String mCurrency;
    /**
     * False for a failed or unpaid order, which is still reported.
     */
    private boolean isSuccess;
    /**
     * Whole currency units: JCwanCore truncates a float price, so 6.9 becomes 6.
     */
    private int mPrice;
    private String mOrderId;

    public PurchaseReportBean(String productType, String productName, String productId, int count,
                              String channel, String currency, boolean isSuccess, int price, String orderId) {
        mProductType = productType;
        mProductName = productName;
        mProductId = productId;
        mCount = count;
        mChannel = channel;
        mCurrency = currency;
        this.isSuccess = isSuccess;
        mPrice = price;
        mOrderId = orderId;
    }

    public String getProductType() {
        return mProductType;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getProductId() {
        return mProductId;
    }

    public int getCount() {
        return mCount;
    }

    public String getChannel() {
        return mChannel;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public int getPrice() {
        return mPrice;
    }

    public String getOrderId() {
        return mOrderId;
    }
}
