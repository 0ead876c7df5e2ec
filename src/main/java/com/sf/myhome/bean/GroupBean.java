/*
 * Group for a grouped list, holding a title, a raw child list, an optional payload object and a
 * view type. getSize reports one row when isSigleView is set and the child count otherwise.
 */
package com.sf.myhome.bean;

import java.util.ArrayList;

public class GroupBean {
	private String title="";
	private ArrayList childrenList= new ArrayList();
	private Object obj;
	public String viewType;
	public boolean isSigleView=false;
	public GroupBean() {
		super();
	}
	public GroupBean(String title) {
		super();
		this.title = title;
	}
	/**
	 * Stores the caller's list object itself, so clear() also empties that same list.
	 */
	public GroupBean(String title, ArrayList childrenList) {
		super();
		this.title = title;
		this.childrenList = childrenList;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public ArrayList getChildrenList() {
		return childrenList;
	}
	public void setChildrenList(ArrayList childrenList) {
		this.childrenList = childrenList;
	}
	public Object getObj() {
		return obj;
	}
	public void setObj(Object obj) {
		this.obj=obj;
	}
	public void clear(){
		this.childrenList.clear();
		obj=null;
	}
	public int getSize(){
		if(isSigleView){
			return 1;
		}else{
			return childrenList.size();
		}
	}
}
