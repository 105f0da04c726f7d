/*
 * Feeds the help grid a fixed list of four entries, built in display order in the constructor.
 * Each item's id is its title string resource, which HelpActivity compares against to find the
 * tapped entry. Rows are recycled, and each row keeps its TextView in a view tag so it is looked
 * up only once.
 */
package com.obnebex.v360.activities.help;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnebex.v360.R;

import java.util.ArrayList;
import java.util.List;

final class HelpItemAdapter extends BaseAdapter {
	
	private HelpActivity activity;
	private List<HelpItem> items = new ArrayList<HelpItem>();	

	public HelpItemAdapter(HelpActivity activity) {
		this.activity = activity;
		
		items.add(new HelpItem(this, R.string.help_button_manual, R.drawable.ic_tool_help));
		items.add(new HelpItem(this, R.string.help_button_viewfinder, R.drawable.ic_tool_help));
		items.add(new HelpItem(this, R.string.help_button_setup, R.drawable.ic_tool_help));
		items.add(new HelpItem(this, R.string.help_button_clip, R.drawable.ic_tool_help));
	}

	@Override
	public final int getCount() {
		return items.size();
	}

    @Override
	public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
	public final long getItemId(int position) {
        // For example, position 0 yields R.string.help_button_manual, the id HelpActivity's
        // onItemClick matches to open the manual.
        return items.get(position).titleRes;
    }

    @Override
	public final View getView(int position, View convertView, ViewGroup parent) {
    	TextView itemContainer;
    	if (convertView == null) {
    		convertView = activity.getLayoutInflater().inflate(R.layout.activity_help_item, parent, false);
    		itemContainer = (TextView) convertView.findViewById(R.id.contentDescription);
    		// The TextView is stored under its own view id as the tag key, so a recycled row skips
    		// findViewById.
    		convertView.setTag(R.id.contentDescription, itemContainer);
    	} else {
    		itemContainer = (TextView)convertView.getTag(R.id.contentDescription);
    	}
    	
    	HelpItem item = (HelpItem)getItem(position);
		// A title of -1 leaves the text untouched.
		if (item.titleRes != -1) {
			itemContainer.setText(activity.getString(item.titleRes));
		}
		
    	if (item.iconRes != -1) {
    		// Places the icon in the top slot, above the label; the relative variant follows the
    		// layout direction.
    		itemContainer.setCompoundDrawablesRelativeWithIntrinsicBounds(0, item.iconRes, 0, 0);
    	}
    	
    	return convertView;
    }
}
