/*
 * Plain mutable record for one side-menu row: its label, numeric id, selected flag and icon
 * resource, all read and changed by the menu fragment and its adapter.
 */
package com.sf.myhome.slidingmenu;

public class SlidingMenuItem {

	private String name;
	
	private int id;
	
	private boolean selected;
	
	private int icon;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
	
}
