/*
 * Loads the list of logistics companies and shows each company name as a row. A tap stores the
 * chosen name in the cache under "logis_company" and closes the screen without setting a result,
 * so the opener must read the choice from the cache. The list field is filled by the request
 * callback and read by both the adapter and the click listener.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmelio.storems.R;
import com.velmelio.storems.domain.Logisbean;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.CacheUtils;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class Select_LogisticsActivity extends Activity {


	/**
	 * Null until a 2000 response arrives, and the adapter is created only after it is set.
	 */
	private List<Logisbean.Data> list;
	private ListView list_selectlogistics;
	private MyAdapter myadapter;
	private RelativeLayout image_selectlogistics_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select__logistics);
		App.getInstance().addActivity2List(this);
		Viewinit();
		LogisListQuery();
	}

	private void Viewinit() {
		list_selectlogistics = (ListView) findViewById(R.id.list_selectlogistics);
		// 返回
		image_selectlogistics_back = (RelativeLayout) findViewById(R.id.image_selectlogistics_back);
		image_selectlogistics_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		list_selectlogistics.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				String logis_company = list.get(position).logis_company;
				// Overwrites any earlier choice stored under the same key.
				CacheUtils.putString(Select_LogisticsActivity.this, "logis_company", logis_company);
				finish();
			}
		});
	}

	private void LogisListQuery() {
		FinalHttp finalHttp = new FinalHttp();
		// Posts with no parameters and handles only success, so a failure leaves the list empty
		// and shows nothing.
		finalHttp.post("http://203.0.113.1:8080/ms/LogisListQuery", new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
			System.out.println("我的物流"+t);
				try {
					// A body without an integer retCode throws JSONException, which is only
					// printed, and the list stays empty.
					JSONObject json = new JSONObject((String)t);
					int retCode = json.getInt("retCode");
					
					if (retCode == 2000) {
						Gson gson = new Gson();
						Logisbean bean = gson.fromJson((String) t, Logisbean.class);
						list = bean.data;
						myadapter = new MyAdapter(Select_LogisticsActivity.this);
						list_selectlogistics.setAdapter(myadapter);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Counts from the field at call time, which is always set by the time this adapter
			// exists.
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself, boxed, not the company data.
			return arg0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the TextView cached in the tag, so each row is inflated and
			// looked up only once.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_select_logistice, null);
				holder = new ViewHolder();
				holder.item_txt_secect_wuliu = (TextView) convertView.findViewById(R.id.item_txt_secect_wuliu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.item_txt_secect_wuliu.setText(list.get(position).logis_company);

			return convertView;
		}

	}

	/**
	 * Holds the single TextView of a row, stored as the row view's tag.
	 */
	public final class ViewHolder {
		public TextView item_txt_secect_wuliu;
	}
}
