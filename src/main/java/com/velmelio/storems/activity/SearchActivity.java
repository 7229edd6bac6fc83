/*
 * A search screen that sends a keyword to the server as either a goods search or a store search,
 * and shows the parsed results in one ListView. The mode lives in search_tag: the popup opened
 * from rl_option changes it, and each submit uses it to pick the request, the parser, the adapter
 * and the history key. A submit comes from the search icon or the Enter key, and both run the same
 * steps. Each submit also adds the keyword to a history string stored per mode, and tapping the
 * input box shows that history in the same ListView.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velmelio.storems.R;
import com.velmelio.storems.adapter.GoodsListAdapter;
import com.velmelio.storems.adapter.SearchCacheAdapter;
import com.velmelio.storems.adapter.SearchStoreAdapter;
import com.velmelio.storems.domain.GoodsListBean;
import com.velmelio.storems.domain.HttpSearchGoods;
import com.velmelio.storems.domain.HttpSearchStore;
import com.velmelio.storems.domain.SearchStoreBean;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.Utils;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class SearchActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.rl_option)
	private RelativeLayout rl_option;
	@ViewInject(R.id.tv_option)
	private TextView tv_option;
	@ViewInject(R.id.et_search)
	private EditText et_search;
	@ViewInject(R.id.lv_search_list)
	private ListView lv_search_list;

	/**
	 * Built fresh by createPw on each tap of rl_option. The store and goods option views exist
	 * only inside the popup, so their click cases in onClick always run after this field is set.
	 */
	private PopupWindow popupWindow;
	// 1:搜索商品, 2:搜索店铺
	private static int SEARCH_GOODS = 1;
	private static int SEARCH_STORE = 2;
	/**
	 * Starts in goods mode and changes only when an option in the popup is picked.
	 */
	private int search_tag = SEARCH_GOODS;
	/**
	 * Shared with searchGoods and searchStore, which read it, so it must be set before either
	 * request is built.
	 */
	private String keyWord; // 搜索的内容

	@OnClick(R.id.iv_search)
	public void iv_search(View view){
		// Trimming means input made only of spaces counts as empty and shows the toast instead of
		// searching.
		keyWord = et_search.getText().toString().trim();
		if (!TextUtils.isEmpty(keyWord)) {
			if (search_tag == SEARCH_GOODS) {
				// 商品
				searchGoods(); // 获取网络数据
				// The keyword is stored right after the request starts. The request is
				// asynchronous, so the history is saved even if the search later fails.
				putStringCache(SEARCH_GOODS, keyWord);

			} else if (search_tag == SEARCH_STORE) {
				// 店铺
				searchStore(); // 获取网路数据
				putStringCache(SEARCH_STORE, keyWord);
			}
			// 键盘的隐藏
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput flips the keyboard's state, so this hides it when it is showing.
			inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			// 请输入搜索内容
			Utils.showToast(this, "请输入搜索内容");
		}
	}

	// 把搜索的内容存入sp中
	private void putStringCache(int tag, String keyWord) {
		// History is one string with "###" after every entry, for example "shoes###bag###".
		String searchCache = CacheUtils.getString(this,tag+"","");;
		// 先判断标签对应的sp中有没有对应的内容
		if (!("###" + searchCache).contains("###" + keyWord + "###")) {
			searchCache += keyWord + "###"; // 添加到之前的内容后面
			// 根据tag把不同的内容存到sp中
			CacheUtils.putString(this, tag+"", searchCache);
		}
	}

	// 根据tag取出相应的字符串, 从sp中取出保存的搜索字符串
	private String[] getStringCache(int tag) {
		// The null default and TextUtils.isEmpty together treat a missing key and an empty string
		// alike.
		String searchCache = CacheUtils.getString(this, tag+"", null);
		if (!TextUtils.isEmpty(searchCache)){
			// 删除最后一个###,为了防止数组内容有空的
		searchCache = searchCache.substring(0, searchCache.length() - 3);
		String[] splitCaches = searchCache.split("###");
		return splitCaches;
		}else {
			// With null, onClick leaves the ListView's current adapter in place.
			return null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		App.getInstance().addActivity2List(this);
		// Runs after setContentView because the injection in initView looks up views in the
		// inflated layout.
		initView();
	}

	// 搜索商品的请求
	private void searchGoods() {
		HttpSearchGoods httpSearchGoods = new HttpSearchGoods();
		httpSearchGoods.setKeyword(keyWord);
		httpSearchGoods.genParams();
		FinalHttp fh = new FinalHttp();
		// The request object is passed as the post parameters. On success the raw response goes to
		// processData, which replaces the list adapter.
		fh.post(httpSearchGoods.getFuncName(), httpSearchGoods, new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.e("TAG", t.toString());
				processData(t.toString(), SEARCH_GOODS);
			}

			

			// Failure only calls super, so no message is shown and the list keeps whatever it
			// showed before.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});

	}

	// 根据tag,解析相应的json数据
	protected void processData(String json, int tag) {
		// Whichever of goods results, store results or history was set last owns the single
		// ListView.
		if (tag == SEARCH_GOODS) {
			Gson gson = new Gson();
			GoodsListBean goodsListBean = gson.fromJson(json, GoodsListBean.class);
			Log.e("TAG", goodsListBean.retCode);
			// "2000" is the only success code. Any other code shows the server's msg and leaves
			// the list unchanged.
			if ("2000".equals(goodsListBean.retCode)) {
				List<GoodsListBean.DataBean> list = goodsListBean.data;
				GoodsListAdapter glAdapter = new GoodsListAdapter(this, list, "13000000000", "张三");
				lv_search_list.setAdapter(glAdapter);
			} else {
				Utils.showToast(this, goodsListBean.msg);
			}
		} else if (tag == SEARCH_STORE) {
			Gson gson = new Gson();
			SearchStoreBean searchStore = gson.fromJson(json, SearchStoreBean.class);
			if ("2000".equals(searchStore.retCode)) {
				List<SearchStoreBean.DataBean> list = searchStore.data;
				SearchStoreAdapter ssAdapter = new SearchStoreAdapter(this, list);
				lv_search_list.setAdapter(ssAdapter);
			} else {
				Utils.showToast(this, searchStore.msg);
			}
		}
	}

	// 搜索店铺的请求
	private void searchStore() {
		HttpSearchStore httpSearchStore = new HttpSearchStore();
		httpSearchStore.setKeyword(keyWord);
		httpSearchStore.genParams();
		FinalHttp fh = new FinalHttp();
		fh.post(httpSearchStore.getFuncName(), httpSearchStore, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.e("TAG", t.toString());
				processData(t.toString(), SEARCH_STORE);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});

	}

	private void initView() {
		// Fills the @ViewInject fields and binds the @OnClick handler for iv_search. This must run
		// before the listeners below use those fields.
		ViewUtils.inject(this);
		rl_option.setOnClickListener(this);
		// 点击输入框的时候显示搜索的内容
		et_search.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Stays null for every case except et_search.
		String[] caches = null;// 字符串数组暂时是null
		switch (v.getId()) {
		case R.id.rl_option:
			// popupWindow
			createPw();
			// Anchors the new popup just below the option bar.
			popupWindow.showAsDropDown(rl_option);
			break;
		case R.id.tv_option_store:
			// 店铺
			tv_option.setText("店铺");
			// Changing mode only relabels the bar. It does not repeat the search, and the current
			// list stays until the next submit.
			search_tag = SEARCH_STORE;
			popupWindow.dismiss();
			break;
		case R.id.tv_option_goods:
			// 商品
			tv_option.setText("商品");
			search_tag = SEARCH_GOODS;
			popupWindow.dismiss();
			break;
		case R.id.et_search:
			// 搜索的内容
			// 根据tag获取数据
			if (search_tag == SEARCH_GOODS) {
				// Shows history only for the current mode, read from key "1" or "2".
				caches = getStringCache(SEARCH_GOODS);
			} else if (search_tag == SEARCH_STORE) {
				caches = getStringCache(SEARCH_STORE);
			}

			// 如果字符串数组不为null,显示历史搜索内容的listview
			if (caches != null) {
				SearchCacheAdapter scAdapter = new SearchCacheAdapter(this,caches,et_search);
				lv_search_list.setAdapter(scAdapter);
			}

			break;

		default:
			break;
		}

	}

	private void createPw() {
		View popupView = View.inflate(this, R.layout.popup_window_item, null);
		TextView tv_option_store = (TextView) popupView.findViewById(R.id.tv_option_store);
		TextView tv_option_goods = (TextView) popupView.findViewById(R.id.tv_option_goods);
		tv_option_store.setOnClickListener(this);
		tv_option_goods.setOnClickListener(this);

		popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray)));
		// A background drawable is set together with outside-touchable so that a tap outside the
		// popup closes it.
		popupWindow.setOutsideTouchable(true);
	}

	// 回车添加进sp中
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter is taken over here, before any view sees it, and then runs the same submit steps
		// as iv_search.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// isActive 得到输入模式
			if (imm.isActive()) {
				// 强制把当前获得焦点的view的输入法隐藏
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
			keyWord = et_search.getText().toString().trim();
			if (!TextUtils.isEmpty(keyWord)) {
				if (search_tag == SEARCH_GOODS) {
					// 商品
					searchGoods(); // 获取网络数据
					putStringCache(SEARCH_GOODS, keyWord);

				} else if (search_tag == SEARCH_STORE) {
					// 店铺
					searchStore(); // 获取网路数据
					putStringCache(SEARCH_STORE, keyWord);
				}
				// 键盘的隐藏
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				// 请输入搜索内容
				Utils.showToast(this, "请输入搜索内容");
			}
			// Returning true consumes Enter, so the EditText never receives it.
			return true;
		} else {
			// Every other key goes through normal dispatch.
			return super.dispatchKeyEvent(event);
		}
	}

}
