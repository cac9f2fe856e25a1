/*
 * Holds seven public string fields for one product, with the price kept as text beside its
 * currency code; toString prints every field in declaration order.
 */
package com.solvotec.nccs.bean;

public class Product {
	public String currencyCode;
	public String productId;
	public String productName;
	public String productShortDesc;
	public String productLongDesc;
	public String productPrice;
	public String time;
	
	@Override
	public String toString() {
		return "Product [currencyCode=" + currencyCode + ", productId="
				+ productId + ", productName=" + productName
				+ ", productShortDesc=" + productShortDesc
				+ ", productLongDesc=" + productLongDesc + ",productPrice="
				+ productPrice + ", time=" + time + "]";
	}
	
	
}
