/*
 * A drawer entry that passes its title and subtitle unchanged to DrawerItemModel.
 */
package com.garretia.quickshop.model;

public class DrawerImageItem extends DrawerItemModel {

	public DrawerImageItem(String title, String subTitle) {
		super(title, subTitle);
	}

}
