/*
 * Lists strings as selectable rows and highlights at most one of them, keeping a per-row flag in a
 * Vector that is sized to the list at construction. The overrides supply the row layout, build a
 * holder from it and fill it for each position; changeState updates the flags and refreshes the
 * list.
 */
package com.velmelio.storems.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmelio.storems.R;

import java.util.ArrayList;
import java.util.Vector;

public class MyAdapter extends ListAdapter{

	private Activity activity;
	ArrayList<String> spequesrlist;
	private LayoutInflater inflater;

	private int lastPosition = -1;
	private int pos;

	/**
	 * One flag per row, filled at construction, so the list must not grow afterwards or elementAt
	 * fails for the new positions.
	 */
	private Vector<Boolean> vector = new Vector<Boolean>();
	

	public MyAdapter(Activity activity, ArrayList<String> spequesrlist) {
		super(activity);
		this.activity = activity;
		this.spequesrlist = spequesrlist;
		inflater = LayoutInflater.from(activity);
		
		for (int i = 0; i < spequesrlist.size(); i++) {
			vector.add(false);
		}
	}

	@Override
	public int getCount() {
		return spequesrlist.size();
	}

	@Override
	protected ViewHolder createViewHolder(View root) {
		demodelHolder hold = new demodelHolder();
		hold.txt_item_spe = (TextView) root.findViewById(R.id.txt_item_spe);
		hold.rel_item_spe = (RelativeLayout) root
				.findViewById(R.id.rel_item_spe);
		return hold;
	}

	@Override
	protected void fillView(View root, Object item, ViewHolder holder,
			int position) {
				
				demodelHolder hold = (demodelHolder) holder;
				hold.spequesrlist = spequesrlist.get(position);
				if( !"".equals(spequesrlist.get(position)))
				{
					hold.txt_item_spe.setText(spequesrlist.get(position));
				}
				
				if(vector.elementAt(position))
				{
					hold.rel_item_spe.setBackgroundDrawable( activity.getResources()
									.getDrawable(R.drawable.bg_selected));
				}
				else
				{
					hold.rel_item_spe.setBackgroundDrawable( activity.getResources()
							.getDrawable(R.drawable.bg_default));
				}
				
			}

	@Override
	protected int getItemViewId() {
		return R.layout.item_spe;
	}

	private class demodelHolder extends ViewHolder {
		private TextView txt_item_spe;
		private RelativeLayout rel_item_spe;
		private String spequesrlist;
		
	}

	/**
	 * Clears the previous selection, then toggles the given row, so after any call exactly that
	 * row is selected. For example, select 2, then tap 2 again: flag 2 is cleared and toggled back
	 * to true. Tap 5: flag 2 becomes false and flag 5 true.
	 */
	public void changeState(int position)
	    {
	        
	        if (lastPosition != -1)
	        {
	            vector.setElementAt(false, lastPosition);
	        }
	        vector.setElementAt(!vector.elementAt(position), position);
	        
	        lastPosition = position;
	        notifyDataSetChanged();
	    }
}
