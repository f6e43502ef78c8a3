/*
 * A serializable shopping item that holds a name, count, unit price, total price, unit text, price
 * type, category and checked flag, plus data for ordering the list. ListItemsHelper.startSaveSort
 * writes position, and the position comparators read it. ListItemsHelper.sortContent fills
 * posSortFrom and posSortTo, and SectionController reads them to keep a drag inside one category.
 * Equality and hash depend only on the name, so two items with the same name count as one in
 * removeAll, contains and hash sets.
 */
package com.garretia.quickshop.model;

import java.io.Serializable;

public class ItemModel implements Serializable{
	private static final long serialVersionUID = 562354035721501444L;
	private String name;
	private double count;
	private double prise;
	private double totalPrise;
	private String type;
	/**
	 * Holds the category id, not a color. It is read and written only through getCategoryId and
	 * setCategoryId.
	 */
	private int color;
	private String categoryName;
	private boolean checked;
	private int position;
	private int posSortFrom;
	private int posSortTo;
	private int priceType;
	private String barcode;
	/**
	 * The category's display color, kept apart from the id and set only through setCategoryColor.
	 */
	private int categoryColor;
	
	/**
	 * Checked starts false and barcode starts empty; categoryColor, position and the sort bounds
	 * stay 0 until set.
	 */
	public ItemModel(String name, double count, double prise, double totalPrise, String type, int priceType, int categoryId, String categoryName){
		this.name = name;
		this.count = count;
		this.prise = prise;
		this.totalPrise = totalPrise;
		this.type = type;
		this.priceType = priceType;
		this.color = categoryId;
		this.categoryName = categoryName;
		barcode = "";
	}
	
	/**
	 * Same as the constructor above, but takes the checked state.
	 */
	public ItemModel(String name, double count, double prise, double totalPrise, String type, int priceType, int categoryId, String categoryName, boolean checked){
		this.name = name;
		this.count = count;
		this.prise = prise;
		this.totalPrise = totalPrise;
		this.type = type;
		this.priceType = priceType;
		this.checked = checked;
		this.color = categoryId;
		this.categoryName = categoryName;
		barcode = "";
	}

	/**
	 * Takes the barcode as given; checked starts false.
	 */
	public ItemModel(String name, double count, double prise, double totalPrise, String type, int priceType, int categoryId, String categoryName, String barcode){
		this.name = name;
		this.count = count;
		this.prise = prise;
		this.totalPrise = totalPrise;
		this.type = type;
		this.priceType = priceType;
		this.color = categoryId;
		this.categoryName = categoryName;
		this.barcode = barcode;
	}
	
	public int getCategoryColor() {
		return categoryColor;
	}

	public void setCategoryColor(int color) {
		this.categoryColor = color;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
	}

	public int getPosSortFrom() {
		return posSortFrom;
	}
	
	public void setPosSortFrom(int posSortFrom) {
		this.posSortFrom = posSortFrom;
	}
	
	public int getPosSortTo() {
		return posSortTo;
	}
	
	public void setPosSortTo(int posSortTo) {
		this.posSortTo = posSortTo;
	}
	
	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public int getCategoryId() {
		return color;
	}

	public void setCategoryId(int categoryId) {
		this.color = categoryId;
	}

	public int getPosition() {
		return position;
	}
	
	public void setPosition(int pos) {
		this.position = pos;
	}
	
	public double getTotalPrice() {
		return totalPrise;
	}
	public void setTotalPrice(double totalPrise) {
		this.totalPrise = totalPrise;
	}
	public String getUnit() {
		return type;
	}
	public void setUnit(String type) {
		this.type = type;
	}

	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getCount() {
		return count;
	}
	public void setCount(double count) {
		this.count = count;
	}
	public double getPrice() {
		return prise;
	}
	public void setPrice(double prise) {
		this.prise = prise;
	}

	/**
	 * Compares names only, case-sensitively, and ignores count, price, category and checked state.
	 * E.g. two "Milk" items with different counts are equal, so ArrayList.removeAll drops every
	 * item that shares a name with any argument item.
	 */
	@Override
	public boolean equals(Object v) {
		boolean retVal = false;

		if (v instanceof ItemModel){
			ItemModel item = (ItemModel) v;
			retVal = item.name.equals(this.name);
		}

		return retVal;
	}
	
	/**
	 * Uses only the name, so equal items hash alike; a null name contributes 0, which gives 17 * 7
	 * = 119.
	 */
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 17 * hash + (this.name != null ? this.name.hashCode() : 0);
		return hash;
	}
}
