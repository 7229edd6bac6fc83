/*
 * Holds one shopping-cart line: a single good with its shop's name, ID and checkbox state, plus
 * the shop's coupon data and the item's own selection flag. Every field is read and written
 * through plain getters and setters with no checks, so null or inconsistent values pass straight
 * through. Prices, quantities and coupon amounts are strings, while amount and limitAmount are
 * doubles, and the class never keeps the two forms in step. Serializable works here because every
 * field is a String or a primitive.
 */
package com.velmelio.storems.domain;

import java.io.Serializable;

/**
 * Fields without an access modifier are package-private, so other classes in
 * com.velmelio.storems.domain can read or change them directly, bypassing the accessors.
 */
public class Shoppings implements Serializable {

	/**
	 * 商城购物车
	 */

	// 店铺名称
	String shopName;
	// 店铺的编号
	String shopID;
	// 店铺商铺checkbox设置
	boolean shopChecked;
	// 商品名
	String goodName;
	// 商品价格
	String goodPrice;
	// 商品图片
	String goodLogo;
	// 商品数量
	String goodNumber;
	// 商品属性
	String specification;

	// 商品编号
	String goodID;
	// 在本店商品中的序号
	int current;
	// 本店商品条数
	int max;
	// 购物车id
	String cartId;

	// ----------------------------
	// 红包
	private boolean couponsHad;// 是否有红包
	private String couponsID;// 红包编号
	private String couponsAmount;// 红包金额
	private String couponsLimitAmount;// 红包使用要求（满多少可用）

	// 购物车商品选或不选
	boolean goodsChecked;
	
	/**
	 * Numeric counterpart of the string couponsAmount. The two are independent: setAmount leaves
	 * couponsAmount unchanged, and setCouponsAmount leaves this unchanged.
	 */
	private double amount;// 红包金额（用于选中结账）
	
	// 是否选择了红包
	private boolean couponsSelected; //是否选择了这个店铺的这个红包
	
	// 所选红包的使用门槛（满多少可用）
	private double limitAmount;
	//红包的类型即判断是否为空
	private String couponsType;
	
	private String spe;

	
	

	public String getSpe() {
		return spe;
	}

	public void setSpe(String spe) {
		this.spe = spe;
	}

	public String getCouponsType() {
		return couponsType;
	}

	public void setCouponsType(String couponsType) {
		this.couponsType = couponsType;
	}

	public double getLimitAmount() {
		return limitAmount;
	}

	public void setLimitAmount(double limitAmount) {
		this.limitAmount = limitAmount;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public boolean isCouponsSelected() {
		return couponsSelected;
	}

	public void setCouponsSelected(boolean couponsSelected) {
		this.couponsSelected = couponsSelected;
	}
	
	public boolean isCouponsHad() {
		return couponsHad;
	}

	public void setCouponsHad(boolean couponsHad) {
		this.couponsHad = couponsHad;
	}

	public String getCouponsID() {
		return couponsID;
	}

	public void setCouponsID(String couponsID) {
		this.couponsID = couponsID;
	}

	public String getCouponsAmount() {
		return couponsAmount;
	}

	public void setCouponsAmount(String couponsAmount) {
		this.couponsAmount = couponsAmount;
	}

	public String getCouponsLimitAmount() {
		return couponsLimitAmount;
	}

	public void setCouponsLimitAmount(String couponsLimitAmount) {
		this.couponsLimitAmount = couponsLimitAmount;
	}

	public String getCartId() {
		return cartId;
	}

	public void setCartId(String cartId) {
		this.cartId = cartId;
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public String getGoodID() {
		return goodID;
	}

	public void setGoodID(String goodID) {
		this.goodID = goodID;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public boolean isShopChecked() {
		return shopChecked;
	}

	public void setShopChecked(boolean shopChecked) {
		this.shopChecked = shopChecked;
	}

	public String getGoodName() {
		return goodName;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public String getGoodPrice() {
		return goodPrice;
	}

	public void setGoodPrice(String goodPrice) {
		this.goodPrice = goodPrice;
	}

	public String getGoodLogo() {
		return goodLogo;
	}

	public void setGoodLogo(String goodLogo) {
		this.goodLogo = goodLogo;
	}

	public String getGoodNumber() {
		return goodNumber;
	}

	public void setGoodNumber(String goodNumber) {
		this.goodNumber = goodNumber;
	}

	public boolean isGoodsChecked() {
		return goodsChecked;
	}

	public void setGoodsChecked(boolean goodsChecked) {
		this.goodsChecked = goodsChecked;
	}

	public String getShopID() {
		return shopID;
	}

	public void setShopID(String shopID) {
		this.shopID = shopID;
	}
	
	/**
	 * Leaves every String null, every boolean false and every number zero, so a new object reports
	 * no coupon, nothing selected and current and max both 0.
	 */
	public Shoppings() {
		super();	
	}
	
	@Override
	public String toString() {
		// Prints the shop, good, cart and string coupon fields but not amount, couponsSelected,
		// limitAmount, couponsType or spe, so log output does not show those values.
		return "Shoppings [shopName=" + shopName + ", shopID=" + shopID
				+ ", shopChecked=" + shopChecked + ", goodName=" + goodName
				+ ", goodPrice=" + goodPrice + ", goodLogo=" + goodLogo
				+ ", goodNumber=" + goodNumber + ", specification="
				+ specification + ", goodID=" + goodID + ", current="
				+ current + ", max=" + max + ", cartId=" + cartId
				+ ", couponsHad=" + couponsHad + ", couponsID=" + couponsID
				+ ", couponsAmount=" + couponsAmount + ", couponsLimitAmount="
				+ couponsLimitAmount + ", goodsChecked=" + goodsChecked + "]";
	}
}
