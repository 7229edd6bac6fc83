/*
 * Lists search history keywords and, when one is tapped, copies it into the given EditText with
 * the cursor at its end. Empty entries are dropped once in the constructor, so getCount and
 * positions refer to the filtered list.
 */
package com.velmelio.storems.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.velmelio.storems.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史. 点击一条把关键字填进搜索框
 */
public class SearchCacheAdapter extends BaseAdapter {

	private Context context;
	private List<String> caches = new ArrayList<String>();
	private EditText et;

	public SearchCacheAdapter(Context context, String[] caches, EditText et) {
		this.context = context;
		this.et = et;
		// 空的关键字不显示
		for (String cache : caches) {
			if (!TextUtils.isEmpty(cache)) {
				this.caches.add(cache);
			}
		}
	}

	@Override
	public int getCount() {
		return caches.size();
	}

	@Override
	public Object getItem(int position) {
		return caches.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_search_cache, null);
		}
		TextView tv_cache = (TextView) convertView.findViewById(R.id.tv_cache);
		final String keyWord = caches.get(position);
		tv_cache.setText(keyWord);
		// The listener is set again on every bind so a recycled row copies its current keyword,
		// not the one it first showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et.setText(keyWord);
				// Puts the cursor after the inserted keyword.
				et.setSelection(keyWord.length());
			}
		});
		return convertView;
	}
}
