/*
 * Two-level category browser. initData asks for pid "0" with one set to true, and that reply fills
 * the left list and starts a second query for the selected entry's children, which fill the right
 * grid. Both queries go through SettingCategoryQuery, and only the one flag decides which view is
 * filled. Tapping a left entry records its position in index, rebuilds the left adapter to move
 * the highlight and loads that entry's children.
 */
package com.velmelio.storems.page;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.velmelio.storems.R;
import com.velmelio.storems.adapter.OneClassifyAdapter;
import com.velmelio.storems.adapter.TwoClassifyAdapter;
import com.velmelio.storems.base.BasePage;
import com.velmelio.storems.domain.HttpReqSetCategoryQuery;
import com.velmelio.storems.domain.HttpResSetCategoryQuery;
import com.velmelio.storems.utils.Utils;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 分类页：左边一级分类，右边所选一级分类下的二级分类
 */
public class ClassifyPage extends BasePage {
	// initView 在父类构造方法中执行，所以这些字段不能带初始值
	private ListView liVw_class_one;
	private GridView grdVw_class_two;
	private List<HttpResSetCategoryQuery> oneList;
	private int index; // 选中的一级分类
	/**
	 * Assigned after super(activity) returns, so it is still null inside initView; it is read only
	 * later, in the request callback.
	 */
	private FinalBitmap finalBitmap;

	public ClassifyPage(FragmentActivity activity) {
		super(activity);
		finalBitmap = FinalBitmap.create(activity);
	}

	@Override
	public View initView() {
		View view = View.inflate(activity, R.layout.activity_classify, null);
		liVw_class_one = (ListView) view.findViewById(R.id.liVw_class_one);
		grdVw_class_two = (GridView) view.findViewById(R.id.grdVw_class_two);
		liVw_class_one.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				index = position;
				// A new adapter is built with the new index so the highlight moves to the tapped
				// entry.
				liVw_class_one.setAdapter(new OneClassifyAdapter(activity, oneList, index));
				SettingCategoryQuery(oneList.get(position).getId(), false);
			}
		});
		return view;
	}

	@Override
	public void initData() {
		// pid "0" with one set to true fills the left list and, through the callback, the right
		// grid.
		SettingCategoryQuery("0", true);
	}

	/**
	 * 查询 pid 下的分类；one 为 true 时填一级列表，否则填二级网格
	 */
	private void SettingCategoryQuery(String pid, final boolean one) {
		HttpReqSetCategoryQuery scqBean = new HttpReqSetCategoryQuery();
		scqBean.setPid(pid);
		scqBean.genParams();
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post(scqBean.getFuncName(), scqBean, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// retCode is compared as a string, so only "2000" counts as success; any other
				// code shows msg.
				CategoryList bean = new Gson().fromJson(t.toString(), CategoryList.class);
				if (!"2000".equals(bean.retCode)) {
					Utils.showToast(activity, bean.msg);
				} else if (one) {
					oneList = bean.data;
					// Keeps index in range when the list shrinks on reload; e.g. index 5 with 3
					// entries resets to 0.
					if (index >= oneList.size()) {
						index = 0;
					}
					liVw_class_one.setAdapter(new OneClassifyAdapter(activity, oneList, index));
					// 默认加载选中（首次为第一个）一级分类的二级分类
					if (oneList.size() > 0) {
						// Chains a second request for the children of the selected entry. An empty
						// list leaves the grid unchanged.
						SettingCategoryQuery(oneList.get(index).getId(), false);
					}
				} else {
					grdVw_class_two.setAdapter(new TwoClassifyAdapter(activity, bean.data, finalBitmap));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Utils.showToast(activity, "连接服务器失败...请检查网络");
			}
		});
	}

	/** SettingCategoryQuery 的返回数据 */
	private static class CategoryList {
		/**
		 * Field names must match the JSON keys of the reply for Gson to fill them.
		 */
		String retCode;
		String msg;
		List<HttpResSetCategoryQuery> data;
	}
}
