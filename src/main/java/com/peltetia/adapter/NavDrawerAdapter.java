/*
 * Feeds a drawer list with rows built from DrawerItem objects, reusing recycled row views through
 * a ViewHolder kept in each row's tag. getView inflates drawer_item only when no row is recycled.
 * It then resets every child's visibility from the item, so a reused row carries no state from its
 * previous item.
 */
package com.peltetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltetia.R;
import com.peltetia.model.DrawerItem;

import java.util.ArrayList;

public class NavDrawerAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<DrawerItem> navDrawerItems;

	public NavDrawerAdapter(Context context,ArrayList<DrawerItem> navDrawerItems){
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		if (row == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			row = vi.inflate(R.layout.drawer_item, parent, false);
			holder = new ViewHolder();
			holder.text = row.findViewById(R.id.text);
			holder.icon = row.findViewById(R.id.icon);
			holder.sep= row.findViewById(R.id.seperator);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		
		
		DrawerItem item = navDrawerItems.get(position);
		// Icon visibility is set here first and overridden below for headings; setImageResource(0)
		// clears any image left on a recycled row.
		if (item.isWithIcon()) {
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setImageResource(item.getIcon());
		}
		else {
			holder.icon.setVisibility(View.GONE);
			holder.icon.setImageResource(0);
		}
	
		if(item.isHeading()){
			holder.text.setVisibility(View.GONE);
			holder.icon.setVisibility(View.GONE);
			holder.sep.setVisibility(View.VISIBLE);
			// A heading shows only the separator, its background drawn at alpha 200 of 255; the
			// text is still set below but stays hidden.
			holder.sep.getBackground().setAlpha(200);
		}
		else
		{
			holder.text.setVisibility(View.VISIBLE);
			holder.sep.setVisibility(View.GONE);
		}
		holder.text.setText( item.getName());

		return row;
		
	}

	static class ViewHolder {
		TextView text;
		ImageView icon;
		View sep;
		}

}
