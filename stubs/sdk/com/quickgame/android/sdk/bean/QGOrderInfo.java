/* Stand-in for the publisher SDK's order bean (see QuickGameManager). */
package com.quickgame.android.sdk.bean;

public class QGOrderInfo {
    private Float amount;
    private String orderSubject;
    private String productOrderId;
    private String extrasParams;
    private String goodsId;
    private String callbackURL;

    public void setAmount(Float amount) { this.amount = amount; }

    public void setOrderSubject(String orderSubject) { this.orderSubject = orderSubject; }

    public void setProductOrderId(String productOrderId) { this.productOrderId = productOrderId; }

    public String getProductOrderId() { return productOrderId; }

    public void setExtrasParams(String extrasParams) { this.extrasParams = extrasParams; }

    public void setGoodsId(String goodsId) { this.goodsId = goodsId; }

    public void setCallbackURL(String callbackURL) { this.callbackURL = callbackURL; }

    @Override
    public String toString() {
        return "QGOrderInfo{amount=" + amount + ", orderSubject=" + orderSubject + ", productOrderId=" + productOrderId
                + ", extrasParams=" + extrasParams + ", goodsId=" + goodsId + ", callbackURL=" + callbackURL + "}";
    }
}
