/*
 * Fills a grid of second-level category cells, each with a title and an icon loaded through the
 * FinalBitmap the caller supplies. getView reuses recycled cells through a ViewHolder tag. It sets
 * the title, starts the icon load from a fixed host plus the category's icon path, and attaches a
 * click listener to the picture. Tapping the picture starts ClassifGoodsActivity with the
 * category's id and title as extras.
 */
package com.velmelio.storems.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmelio.storems.R;
import com.velmelio.storems.activity.ClassifGoodsActivity;
import com.velmelio.storems.domain.HttpResSetCategoryQuery;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

// 商品分类二级页面
public class TwoClassifyAdapter extends BaseAdapter {
	private List<HttpResSetCategoryQuery> tCQList;
	private Context context;
	private FinalBitmap bt;

	LayoutInflater inflater;

	public TwoClassifyAdapter(Context context,
			List<HttpResSetCategoryQuery> tCQList, FinalBitmap bt) {
		this.tCQList = tCQList;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.bt = bt;
	}

	@Override
	public int getCount() {
		return tCQList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return tCQList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// 利用view对象重用的机制来进行页面加载优化
		if (convertView == null) {

			// With a null root the inflated cell is not attached here; the grid adds it itself
			// once getView returns.
			convertView = inflater.inflate(R.layout.item_classifygridview, null);

			holder = new ViewHolder();
			/* 得到各个控件的对象 */
			holder.txt_itcg_describe = (TextView) convertView
					.findViewById(R.id.txt_itcg_describe);
			holder.img_itcg_picture = (ImageView) convertView
					.findViewById(R.id.img_itcg_picture);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/* 设置文字和图片。 */
		holder.txt_itcg_describe.setText(tCQList.get(position).getTitle());
		// The loader fetches and caches the image asynchronously, so the cell returns before the
		// picture is shown.
		bt.display(holder.img_itcg_picture,
				"http://203.0.113.20:90/" + tCQList.get(position).getIcon());
		holder.img_itcg_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, ClassifGoodsActivity.class);
				// The listener reads tCQList when the picture is tapped, not when the cell is
				// bound, so it uses whichever entry is at that position at tap time.
				intent.putExtra("id", tCQList.get(position).getId());
				intent.putExtra("title", tCQList.get(position).getTitle());
				// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
				// which this intent does not set. The context passed to the constructor is
				// therefore expected to be an Activity.
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	public static class ViewHolder {
		public TextView txt_itcg_describe;// 图片描述
		public ImageView img_itcg_picture;// 图片
	}
}
