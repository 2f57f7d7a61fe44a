/*
 * Supplies Chal entries to a list view, showing "id name" on each row and reusing row views
 * through ViewHolder. With more than eight entries, the reported count is eight times the real
 * size. Every position is reduced modulo the real size, so the rows repeat the entries in a cycle.
 */
package com.solnenix.utils;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnenix.R;

import java.util.ArrayList;
import java.util.List;

public class ChalAdapter extends BaseAdapter {
	private final static String TAG = "ChalAdapter";
	private LayoutInflater inflater;
	/**
	 * The constructor fills its own copy, but setList stores the caller's list directly without
	 * copying it.
	 */
	private List<Chal> list;
	private Context ctx;
	
	public ChalAdapter(Context ctx, List<Chal> list) {
		this.ctx = ctx;
		this.inflater = LayoutInflater.from(this.ctx);
		this.list = new ArrayList<Chal>();
		this.list.addAll(list);
	}

	@Override
	public int getCount() {
		// For example, 5 entries give 5 rows, and 10 entries give 80 rows; with 10 entries,
		// position 23 maps to entry 23 % 10 = 3.
		return list == null ? 0 : list.size() <= 8 ? list.size() : list.size() * 8;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position % list.size());
	}

	@Override
	public long getItemId(int position) {
		return position % list.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Log.d(TAG, "getView " + convertView);
		if(convertView == null) {
            holder = new ViewHolder();  
            convertView = inflater.inflate(R.layout.chal_list_item, null);
            holder.titleText = (TextView) convertView.findViewById(R.id.chal_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		Chal chal = list.get(position % list.size());
		holder.titleText.setText(chal.id + " " + chal.name);
		return convertView;
	}
	
	public void setList(List<Chal> list) {
        this.list = list;
    }
	
	/**
	 * The position argument is ignored; this only triggers the normal data-changed refresh.
	 */
	public void notifyDataSetChanged(int position) {
		super.notifyDataSetChanged();
	}
	
	/**
	 * After this, getCount returns 0, and no other method may be used, because they all read list
	 * and inflater.
	 */
	public void destroy() {
		inflater = null;
		ctx = null;
		list = null;
	}

	private static class ViewHolder {
		public TextView titleText;  
	}    
}
