/*
 * Edits a list of at most six product specification strings and hands it back to the caller. The
 * list starts from the comma-separated "spe" extra and is shown in a grid by the inner adapter,
 * which reads the shared list field directly. Changes go through dialogs: a tap edits an entry, a
 * long press deletes it, and the add row appends one. Confirming returns the list with result code
 * 20000 under the key "list". The single builder field holds the most recently shown dialog, and
 * each dialog's buttons dismiss it.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmelio.storems.R;
import com.velmelio.storems.utils.BaseDialog;
import com.velmelio.storems.utils.Utils;

import java.util.ArrayList;

/**
 * 产品规格
 */
public class SpecificationsActivity extends Activity implements
		OnClickListener {
	private RelativeLayout rel_spec_add;
	private RelativeLayout txt_spec_ok;
	private MyAdapter mAdapter;
	private GridView grid_spec;
	/**
	 * Backing data for both the grid and the returned result. MyAdapter reads it directly, so
	 * every change must be followed by notifyDataSetChanged.
	 */
	private ArrayList<String> list;
	/**
	 * Shared by all three dialogs, and replaced each time one is opened.
	 */
	private Dialog builder;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_specifications);
		Viewinit();
	}

	private void Viewinit() {
		list = new ArrayList<String>();
		grid_spec = (GridView) findViewById(R.id.grid_spec);
		String spe = getIntent().getStringExtra("spe");
		System.out.println("我的数据" + spe);
		// The adapter is attached here only when the extra exists; otherwise it stays null until
		// the first add creates it. Splitting keeps empty pieces except trailing ones: "S,,M,"
		// yields S, empty, M, and an empty string yields a single empty entry.
		if (spe != null) {
			String[] ss = spe.split(",");
			for (int i = 0; i < ss.length; i++) {
				list.add(ss[i]);
			}
			System.out.println("我的数组长度" + list.size());
			mAdapter = new MyAdapter(this);
			grid_spec.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		}

		rel_spec_add = (RelativeLayout) findViewById(R.id.rel_spec_add);
		txt_spec_ok = (RelativeLayout) findViewById(R.id.txt_spec_ok);
		rel_spec_add.setOnClickListener(SpecificationsActivity.this);
		txt_spec_ok.setOnClickListener(SpecificationsActivity.this);
		grid_spec.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				LayoutInflater inflater = LayoutInflater
						.from(SpecificationsActivity.this);
				View view1 = inflater.inflate(R.layout.dialog_spe, null);
				final EditText edt_item_spe_content = (EditText) view1
						.findViewById(R.id.dialog_spe_content);
				final TextView dialog_spe_diss = (TextView) view1
						.findViewById(R.id.dialog_spe_diss);
				final TextView dialog_spe_ok = (TextView) view1
						.findViewById(R.id.dialog_spe_ok);
				// The edit dialog is prefilled with the current text at the tapped position.
				edt_item_spe_content.setText(list.get(position));
				builder = new BaseDialog(SpecificationsActivity.this);
				builder.setContentView(view1);
				builder.show();

				dialog_spe_diss.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						builder.dismiss();
					}
				});
				dialog_spe_ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Empty text is rejected with a toast and the dialog stays open. Otherwise
						// the entry at position is replaced in place.
						if (edt_item_spe_content.getText().toString()
								.equals("")) {
							Utils.showToast(SpecificationsActivity.this, "请您填写规格");
						} else {
							list.set(position, edt_item_spe_content.getText()
									.toString());
							mAdapter.notifyDataSetChanged();
							builder.dismiss();
						}

					}
				});

			}
		});
		grid_spec.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				LayoutInflater inflater = LayoutInflater
						.from(SpecificationsActivity.this);
				View view1 = inflater.inflate(R.layout.dialog_spe_delete, null);
				final TextView dialog_spe_delete_diss = (TextView) view1
						.findViewById(R.id.dialog_spe_delete_diss);
				final TextView dialog_spe_delete_ok = (TextView) view1
						.findViewById(R.id.dialog_spe_delete_ok);
				builder = new BaseDialog(SpecificationsActivity.this);
				builder.setContentView(view1);
				builder.show();
				dialog_spe_delete_diss.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						builder.dismiss();
					}
				});
				dialog_spe_delete_ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the entry at the position captured when the long press opened
						// this dialog.
						list.remove(position);
						mAdapter.notifyDataSetChanged();
						builder.dismiss();
					}
				});
				// Returning true consumes the long press, so the tap handler does not also open
				// the edit dialog.
				return true;
			}
		});

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_spec_add:
			// Adding is allowed while the list holds five or fewer entries. From five entries a
			// sixth can still be added, but with six already present the limit toast appears.
			if (list.size() <= 5) {
				LayoutInflater inflater = LayoutInflater.from(this);
				View view = inflater.inflate(R.layout.dialog_spe, null);
				final EditText edt_item_spe_content = (EditText) view
						.findViewById(R.id.dialog_spe_content);
				final TextView dialog_spe_diss = (TextView) view
						.findViewById(R.id.dialog_spe_diss);
				final TextView dialog_spe_ok = (TextView) view
						.findViewById(R.id.dialog_spe_ok);
				builder = new BaseDialog(this);
				builder.setContentView(view);
				builder.show();
				dialog_spe_diss.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						builder.dismiss();
					}
				});
				dialog_spe_ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (edt_item_spe_content.getText().toString()
								.equals("")) {
							Utils.showToast(SpecificationsActivity.this,
									"请您填写规格");
						} else {
							list.add(edt_item_spe_content.getText().toString());

							// When no "spe" extra was passed the grid has no adapter yet, so the
							// first successful add creates and attaches it.
							if (mAdapter == null) {
								mAdapter = new MyAdapter(
										SpecificationsActivity.this);
								grid_spec.setAdapter(mAdapter);
								mAdapter.notifyDataSetChanged();
								builder.dismiss();
							} else {
								mAdapter.notifyDataSetChanged();
								builder.dismiss();
							}
						}
					}
				});
			} else {
				Utils.showToast(SpecificationsActivity.this, "规格最多只能增加6条");
			}
			break;
		case R.id.txt_spec_ok:
			// An empty list cannot be confirmed; at least one entry must be added first.
			if (list.size() < 1) {
				Utils.showToast(SpecificationsActivity.this, "请您添加规格");
			} else {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("list", list);
				intent.putExtras(bundle);
				// The caller receives result code 20000 and reads the list from the extras bundle
				// under "list".
				setResult(20000, intent);
				finish();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Renders each entry of the outer list as one item_spe row. getCount follows list.size(), so
	 * the grid always shows exactly what the list holds.
	 */
	private class MyAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public MyAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call instead of reusing convertView.
			View view = inflater.inflate(R.layout.item_spe, null);
			TextView txt_item_spe;
			txt_item_spe = (TextView) view.findViewById(R.id.txt_item_spe);
			txt_item_spe.setText(list.get(position));
			return view;
		}
	}

}
