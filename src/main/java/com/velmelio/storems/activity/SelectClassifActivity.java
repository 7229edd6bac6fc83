/*
 * Lets the user walk down a category tree one level at a time and returns the last chosen
 * category. It starts by asking for pid "0". Each row tap stores that row's id, appends its title
 * to the path text, and requests the children of that id. classlist is shared by the response
 * callback, the adapter and the click listener, and each successful response replaces it. The OK
 * button returns the last id and the whole path text with result code 20000.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.velmelio.storems.bean.Clissifbean;
import com.velmelio.storems.page.App;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectClassifActivity extends Activity{
	private RelativeLayout image_selectclassif_back;
	private List<Clissifbean.Data> classlist;
	private ListView list_selectclassif;
	private MyAdapter myAdapter;
	private TextView txt_selectclassif_ok;
	private TextView txt_selectclassif_context;
	/**
	 * Holds the id of the last tapped row. It is null until a row is tapped, so pressing OK first
	 * returns a null id.
	 */
	private String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_classif);
		ViewInit();
		App.getInstance().addActivity2List(this);
		SettingCategoryQuery("0");
	}
	
	private void ViewInit() {
		image_selectclassif_back = (RelativeLayout)findViewById(R.id.image_selectclassif_back);
		image_selectclassif_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txt_selectclassif_ok = (TextView) findViewById(R.id.txt_selectclassif_ok);
		list_selectclassif = (ListView) findViewById(R.id.list_selectclassif);
		txt_selectclassif_context = (TextView) findViewById(R.id.txt_selectclassif_context);
		
		list_selectclassif.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Qualified with the class name because the listener's long parameter named id
				// hides this field.
				SelectClassifActivity.this.id = classlist.get(position).id;
				String title = classlist.get(position).title;
				// Each tap adds a space and the title to whatever the text already holds, so two
				// taps on "Clothing" then "Shirts" give "<initial> Clothing Shirts".
				txt_selectclassif_context.setText(txt_selectclassif_context.getText().toString()+" "+title);
				// The child rows appear only when the response arrives. A non-2000 response leaves
				// the previous level on screen even though the path has grown.
				SettingCategoryQuery(SelectClassifActivity.this.id);
			}
			
		});
		
		txt_selectclassif_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				// "title" carries the whole accumulated path, not just the last title.
				bundle.putString("title", txt_selectclassif_context.getText().toString());
				intent.putExtras(bundle);
				// The caller must check for 20000 to read these extras.
				setResult(20000, intent);
				finish();
			}
		});
		
		
	}

	private void SettingCategoryQuery(String pid) {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("pid", pid);
		finalHttp.post("http://203.0.113.1:8080/ms/SettingCategoryQuery", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				System.out.println("我的分类"+t);
				try {
					// org.json reads retCode first. A body that is not JSON, or has no integer
					// retCode, throws JSONException, which is only printed, and the list stays as
					// it was.
					JSONObject json  = new JSONObject((String) t);
					int retCode = json.getInt("retCode");
					if (retCode == 2000) {
						Gson gson = new Gson();
						Clissifbean bean = gson.fromJson((String) t, Clissifbean.class);
						classlist = bean.data;
						
						// A new adapter is made for each response. It reads the classlist field
						// itself rather than a copy.
						myAdapter = new MyAdapter(SelectClassifActivity.this);
						list_selectclassif.setAdapter(myAdapter);
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
		});
	}
	
	public class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		public MyAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// Counts from the current classlist, which at this point is always the list from the
			// response that created this adapter or a later one.
			return classlist.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return no real data. The click listener indexes classlist by
			// position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Inflates a new row on every call and ignores convertView.
			View view = mInflater.inflate(R.layout.item_classif, null);
			TextView item_txt_classif_name = (TextView) view.findViewById(R.id.item_txt_classif_name);
			item_txt_classif_name.setText(classlist.get(position).title);
			return view;
		}
		
	}
	
}
