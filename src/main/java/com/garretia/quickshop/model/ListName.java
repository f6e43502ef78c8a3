/*
 * A saved shopping list record: name, date, item-count text, display position, database id and the
 * list's items as a JSON string. Both constructors replace a null itemsJson with "[]", so a newly
 * built record holds an empty JSON array instead of null. The first constructor leaves id at 0.
 */
package com.garretia.quickshop.model;

public class ListName {
	private int position;
	private int id;
	private String name;
	private String date;
	/**
	 * Kept as a String, so how the count is formatted is up to the caller.
	 */
	private String nItems;
	private String itemsJson;
	
	public ListName(String name, String date, String nItems, int position, String itemsJson){
		this.name = name;
		this.date = date;
		this.nItems = nItems;
		this.position = position;
		if(itemsJson != null){
			this.itemsJson = itemsJson;
		} else {
			this.itemsJson = "[]";
		}
	}
	/**
	 * Used when the database id is already known; null JSON still falls back to "[]".
	 */
	public ListName(int id, String name, String date, String nItems, int position, String itemsJson){
		this.id = id;
		this.name = name;
		this.date = date;
		this.nItems = nItems;
		this.position = position;
		if(itemsJson != null){
			this.itemsJson = itemsJson;
		} else {
			this.itemsJson = "[]";
		}
	}
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getnItems() {
		return nItems;
	}
	public void setnItems(String nItems) {
		this.nItems = nItems;
	}
	public String getItemsJson() {
		return itemsJson;
	}
	public void setItemsJson(String itemsJson) {
		this.itemsJson = itemsJson;
	}
}
