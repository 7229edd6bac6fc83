package com.velmelio.storems.adapter;

/**
 * Row actions an adapter passes to its host. shopPosition indexes a shop, and goodsPosition
 * indexes goods inside that shop.
 */
public interface GoodsOperation {
    void goodsNumberChange(int shopPosition, final int goodsPosition, String goodsId);
    void showDialog(final int shopPosition, final int goodsPosition);
    void goodsCheckClick(int shopPosition, String goodsId);
    void jumpGoodsDetails(String storeId, String goodsId);
    void jumpStoreDetails(String storeId);
    void shopCheckClick(int shopPosition, String storeId);
    void selectCoupons(String storeId, String s, String s1);

}
