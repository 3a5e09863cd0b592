package com.drabeto.incredigame.library;

/**
 * A coin package of the More coins screen.
 */
public class Product {
	public String sku;
	public String name;
	public String price;
	public String oldPrice;

	public Product(String sku, String name, String price, String oldPrice) {
		this.sku = sku;
		this.name = name;
		this.price = price;
		this.oldPrice = oldPrice;
	}
}
