package com.velmelio.storems.adapter;

/**
 * Row actions an adapter passes to its host. position is the row's index in the adapter's list,
 * and storeId is the store of that row.
 */
public interface GoodsOperation {
    void goodsNumberChange(int number, final int position, String storeId);
    void showDialog(final int count, final int position);
    void goodsCheckClick(int position, String storeId);
    void jumpGoodsDetails(String goodsId, String storeId);
    void jumpStoreDetails(String storeId);
    void shopCheckClick(int position, String storeId);
    void selectCoupons(String price, String storeId, String couponsType);

}
