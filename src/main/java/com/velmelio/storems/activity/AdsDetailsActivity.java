/*
 * Shows one advertisement's detail page: a square banner header above a list of items fetched for
 * the ad id passed in the Intent. onCreate binds the annotated views through xUtils. initData then
 * builds the header, reads the extras and starts the POST, whose reply is cached and handed to
 * processData. processData picks one of two ListViews by the ad's type field and attaches the
 * header and adapter there. When the Intent carried a type extra, leaving the page reopens
 * MainActivity first.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velmelio.storems.R;
import com.velmelio.storems.adapter.AdsDetailsAdapter;
import com.velmelio.storems.domain.AdsDetailsBean;
import com.velmelio.storems.domain.HttpGetAdsQureyInfo;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.Utils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 广告详情页
 *
 */
public class AdsDetailsActivity extends Activity {

	private View view;
	private BitmapUtils bitmapUtils;
	private ImageView iv_top_icon;

	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@ViewInject(R.id.lv_ads_details)
	private ListView lv_ads_details;
	@ViewInject(R.id.gv_ads_details)
	private ListView gv_ads_details;

	private AdsDetailsAdapter adapter;
	/**
	 * Holds the type extra; any non-null value makes both the back button and the back key start
	 * MainActivity before finishing.
	 */
	private String type;

	@OnClick(R.id.image_adsdetails_back)
	public void back(View view) {
		if (type != null) {
			Intent intent = new Intent(AdsDetailsActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ads_details);

		// 添加 activity至activitylist
		App.getInstance().addActivity2List(this);

		// Must run after setContentView, because it fills the @ViewInject fields and wires the
		// back click handler from the loaded layout.
		ViewUtils.inject(this);

		initData();
	}

	/******************************************************************
	 * @description : 初始化数据
	 ******************************************************************/
	private void initData() {
		// The header is inflated once here and attached later in processData to whichever list is
		// shown.
		view = View.inflate(AdsDetailsActivity.this,
				R.layout.item_ads_details, null);
		iv_top_icon = (ImageView) view.findViewById(R.id.iv_top_icon);

		// 动态设置iv_top_icon图片的高和宽,为屏幕的宽度

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Width and height both equal the screen width, so on a 1080-pixel-wide screen the banner
		// becomes 1080 by 1080.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				width, width);

		iv_top_icon.setLayoutParams(layoutParams);

		bitmapUtils = new BitmapUtils(this);
		// 配置缓存的格式.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
		// 使用内存缓存: true(默认)
		bitmapUtils.configMemoryCacheEnabled(true);
		// 使用硬盘缓存: true(默认)
		bitmapUtils.configDiskCacheEnabled(true);

		// 获取主页面传递过来的ads_id,进行数据请求时,需要使用,
		Intent intent = getIntent();
		String adsId = intent.getStringExtra("id");

		// 获取主页面传递过来的ads_title,用于页面的显示
		String title = intent.getStringExtra("title");
		type = intent.getStringExtra("type");

		// 设置标题
		if (!TextUtils.isEmpty(title)) {
			tv_title.setText(title);
		}

		// adsId is null when the id extra is absent; it is passed on unchecked.
		getAdQueryInfo(adsId);
	}

	/******************************************************************
	 * @descriptions : 获取广告详情
	 ******************************************************************/
	private void getAdQueryInfo(String adsId) {

		// 开始联网参数组装

		HttpGetAdsQureyInfo getAdsQureyInfo = new HttpGetAdsQureyInfo();

		getAdsQureyInfo.setId(adsId);
		// genParams is called after setId so the request parameters include the id; the same
		// object supplies both the URL through getFuncName and the request body.
		getAdsQureyInfo.genParams();

		// 联网请求类
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post(getAdsQureyInfo.getFuncName(), getAdsQureyInfo,
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						Log.e("TAG", "广告详情--" + t.toString());

						// 缓存数据
						CacheUtils.putString(AdsDetailsActivity.this,
								"GET_ADS_DETAILS", t.toString());

						// The raw reply has already been cached under GET_ADS_DETAILS before
						// parsing, even when its retCode turns out to be an error.
						processData(t.toString());
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Log.e("TAG", "广告详情失败" + strMsg);
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	/******************************************************************
	 * @description : 解析网络请求数据
	 ******************************************************************/
	protected void processData(String json) {
		// Nothing is drawn unless retCode is the string 2000 and data is present; otherwise the
		// server's msg is shown as a toast.
		Gson gson = new Gson();

		// gson解析
		AdsDetailsBean adsDetailBean = gson.fromJson(json,
				AdsDetailsBean.class);

		// 确保请求返回的数据正常
		if ("2000".equals(adsDetailBean.retCode) && adsDetailBean.data != null) {

			// 显示首页Banner图片
			bitmapUtils.display(iv_top_icon, "http://203.0.113.20:90/"
					+ adsDetailBean.data.picture);

			// 1：表示Grid，2：表示List
			if("1".equals(adsDetailBean.data.type)){
				// Type 1 uses the ListView named gv_ads_details with adapter mode 1. The header is
				// added before setAdapter because older Android versions reject headers added
				// afterwards.
				gv_ads_details.addHeaderView(view);
				lv_ads_details.setVisibility(View.GONE);
				gv_ads_details.setVisibility(View.VISIBLE);
				adapter = new AdsDetailsAdapter(adsDetailBean.data, 1, this);
				System.out.println("我的数据"+json);
				gv_ads_details.setAdapter(adapter);
				
			}else if("2".equals(adsDetailBean.data.type)){
				// Type 2 uses lv_ads_details with mode 2; any other type leaves both lists as the
				// layout defines them and sets no adapter.
				lv_ads_details.addHeaderView(view);
				gv_ads_details.setVisibility(View.GONE);
				lv_ads_details.setVisibility(View.VISIBLE);
				adapter = new AdsDetailsAdapter(adsDetailBean.data, 2, this);
				lv_ads_details.setAdapter(adapter);
			}

			Log.e("TAG", "http://203.0.113.10:8080/pictures/ms/" + adsDetailBean.data.picture);

		} else {

			Utils.showToast(AdsDetailsActivity.this, adsDetailBean.msg);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (type != null) {
				Intent intent = new Intent(AdsDetailsActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				finish();
			}
			// The page is already finishing here, and returning false reports the back key as not
			// consumed.
			handled = false;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
