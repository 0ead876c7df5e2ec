/*
 * Base adapter that keeps a list of items and an inflater for subclasses, which only need to build
 * row views. It has one view type, null for out-of-range positions, and the list size as every row
 * id.
 */
package com.sf.myhome.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract  class BaseListAdapter<T> extends BaseAdapter{
    protected Context context;
    protected LayoutInflater inflater;
    protected ArrayList<T> items;
    
    /**
     * The list is kept by reference, so changes made to it by the caller are what the adapter
     * reports.
     */
    public BaseListAdapter(Activity activity, ArrayList<T> data){
        this.context = activity;
        this.inflater = LayoutInflater.from(activity);
        this.items = data;
    }
    
    public ArrayList<T > getItems() {
        return items;
    }
    
    public void setItems(ArrayList<T> data){
        this.items = data;
    }
    
    @Override
    public int getCount() {
        // The list must be non-null, or this throws.
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions return null instead of throwing, so subclasses must handle null
        // in getView.
        if(position >= 0 && position < items.size()){
            return items.get(position);
        }else{
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every position returns the same id, the current item count, so ids do not tell rows
        // apart.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
    
    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent) ;

}
