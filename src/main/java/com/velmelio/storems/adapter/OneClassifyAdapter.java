/*
 * Lists category titles and highlights the row at the index given at construction with a visible
 * vertical bar, a white background and pink text.
 */
package com.velmelio.storems.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmelio.storems.R;
import com.velmelio.storems.domain.HttpResSetCategoryQuery;

import java.util.List;

public class OneClassifyAdapter extends BaseAdapter {
	private int index;
	private List<HttpResSetCategoryQuery> setCQList;

	LayoutInflater inflater;
	public OneClassifyAdapter(Context context,
			List<HttpResSetCategoryQuery> setCQList, int index)
	{
		inflater = LayoutInflater.from(context);
		// Fixed at construction; no setter changes it, so moving the highlight needs a new
		// adapter.
		this.index = index;
		this.setCQList= setCQList;
	}

	@Override
	public int getCount() {
		return setCQList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return setCQList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so rows other than the
		// selected one need no reset of bar, background or text color.
		View view = inflater.inflate(R.layout.item_classifylist, null);

		TextView txt_itcl_title = (TextView) view
				.findViewById(R.id.txt_itcl_title);
		ImageView img_itcl_verticalbar = (ImageView) view
				.findViewById(R.id.img_itcl_verticalbar);
		LinearLayout lLay_itcl_item = (LinearLayout) view
				.findViewById(R.id.lLay_itcl_item);

		txt_itcl_title.setText(setCQList.get(position).getTitle());
		if (index == position) {
			img_itcl_verticalbar.setVisibility(View.VISIBLE);
			lLay_itcl_item.setBackgroundColor(Color.WHITE);
			txt_itcl_title.setTextColor(Color.rgb(254, 117, 148));
		}

		return view;
	}
}
