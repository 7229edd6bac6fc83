/*
 * getView reuses a recycled row together with the holder kept in its tag, and passes
 * getItem(position) to fillView. Here getItem returns null unless a subclass overrides it, so by
 * default a subclass reaches its data through position.
 */
package com.velmelio.storems.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 列表适配器模板. 子类提供条目数(getCount)、条目布局、ViewHolder和填充数据的方法;
 * 条目布局只加载一次, ViewHolder放在tag里复用
 */
public abstract class ListAdapter extends BaseAdapter {

	protected Context context;

	public ListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * An empty base type; subclasses add their row's views to a subtype and return it from
	 * createViewHolder.
	 */
	public static class ViewHolder {
	}

	/** 创建条目的ViewHolder */
	protected abstract ViewHolder createViewHolder(View root);

	/** 给条目填充数据, 每次显示都会调用 */
	protected abstract void fillView(View root, Object item, ViewHolder holder, int position);

	/** 条目的布局id */
	protected abstract int getItemViewId();

	/** 模板不保存数据, 子类自己按position取 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, getItemViewId(), null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// The cast assumes the recycled view came from this adapter, so its tag is a holder
			// made by createViewHolder.
			holder = (ViewHolder) convertView.getTag();
		}
		fillView(convertView, getItem(position), holder, position);
		return convertView;
	}
}
