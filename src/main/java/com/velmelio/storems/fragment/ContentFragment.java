/*
 * Builds the main screen's five tabs: initData creates five BasePage objects, shows their root
 * views in a NoScrollViewPager and links a RadioGroup to it. Checking a radio button stores "P" as
 * "2", records the tab in index and switches pages without animation. The chat and personal tabs
 * first check the cached req_token and open LoginActivity when it is empty. onPageSelected then
 * calls initData on the page at index, so index must be set before setCurrentItem runs. onResume
 * reads flags shared through CacheUtils to refresh the personal page or go back to the home tab.
 */
package com.velmelio.storems.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelio.storems.R;
import com.velmelio.storems.activity.ConversationListActivity;
import com.velmelio.storems.activity.LoginActivity;
import com.velmelio.storems.base.BaseFragment;
import com.velmelio.storems.base.BasePage;
import com.velmelio.storems.page.ClassifyPage;
import com.velmelio.storems.page.ConversationListPage;
import com.velmelio.storems.page.EarnPage;
import com.velmelio.storems.page.HomePage;
import com.velmelio.storems.page.MinePage;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.view.LazyViewPager;
import com.velmelio.storems.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页面板
 */
public class ContentFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener,
		LazyViewPager.OnPageChangeListener {

	@ViewInject(R.id.rg_content_fragment)
	private RadioGroup radioGroup;

	@ViewInject(R.id.vp_content_fragment)
	private NoScrollViewPager viewPager;
	public FragmentManager fragmentManager;
	public FragmentTransaction mFragmentTransaction;
	private ConversationListActivity myConversationListActivity;
	
	private MinePage minePage;

	public String curFragmentTag = "MinePage";

	private ContentAdapter adapter;

	private List<BasePage> pageList;

	/**
	 * Tab picked by the last radio check, from 0 to 4 in pageList order; onPageSelected reads it
	 * instead of its own argument.
	 */
	private int index = 0;

	@Override
	public View initView() {
		View view = View.inflate(activity, R.layout.fragment_content, null);
		// Fills the @ViewInject fields from the inflated view; initData relies on radioGroup and
		// viewPager being set here.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initData() {
		pageList = new ArrayList<BasePage>();
		HomePage homePage = new HomePage(activity); // 首页
		ClassifyPage classifyPage = new ClassifyPage(activity); // 分类
		EarnPage earnPage = new EarnPage(activity); // 赚钱
		ConversationListPage conversationListPage = new ConversationListPage(activity);
		minePage = new MinePage(activity); // 会员
		pageList.add(homePage);
		pageList.add(classifyPage);
		pageList.add(earnPage);
		pageList.add(conversationListPage);
		pageList.add(minePage);

		adapter = new ContentAdapter();
		// The off-screen limit of 10 set below exceeds the five pages, so every page stays
		// attached once it has been created.
		viewPager.setAdapter(adapter);

		// 此处需要缓存整个界面
		viewPager.setOffscreenPageLimit(10);

		// 默认显示首页界面、初始化数据
		radioGroup.check(R.id.rb_fragment_content_home);
		// The listener is attached only after this check, so onCheckedChanged does not run for the
		// default tab and the home page is initialised directly here.
		pageList.get(0).initData();

		radioGroup.setOnCheckedChangeListener(this); // 改变状态监听
		viewPager.setOnPageChangeListener(this); // 改变页数监听
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		//首页
		case R.id.rb_fragment_content_home:
			CacheUtils.putString(activity, "P", "2");
			System.out.println("首页~~~~~~~~~~");
			index = 0;    	 
			viewPager.setCurrentItem(0, false);
			break;
		//分类
		case R.id.rb_fragment_content_newscenter:
			CacheUtils.putString(activity, "P", "2");
			index = 1;
			viewPager.setCurrentItem(1, false);
			break;
		//赚钱
		case R.id.rb_fragment_content_smartservice:	
			CacheUtils.putString(activity, "P", "2");
			index = 2;
			viewPager.setCurrentItem(2, false);
			break;
		//聊天和消息
		case R.id.rb_fragment_content_govaffairs:
			CacheUtils.putString(activity, "P", "2");
			index = 3;  //聊天界面
			// When login_return is set, the flag is cleared and the pager stays where it is,
			// although index is already 3. Otherwise, an empty token opens LoginActivity with
			// from_home set to true instead of switching pages.
			if (CacheUtils.getBoolean(activity, "login_return", false)) {
				CacheUtils.putBoolean(activity, "login_return", false);
			} else {
				//是否登陆判断
				if (TextUtils.isEmpty(getReq_token())) {
					Intent intent = new Intent(activity, LoginActivity.class);
					intent.putExtra("from_home", true);
					startActivity(intent);
				} else {
					viewPager.setCurrentItem(3, false);
				}
			}
			break;
			//个人
		case R.id.rb_mine:
			CacheUtils.putString(activity, "P", "2");
			index = 4;
			//是否注销
			if (CacheUtils.getBoolean(activity, "is_logout", false)) {
				CacheUtils.putBoolean(activity, "is_logout", false);
			}else {
				if (CacheUtils.getBoolean(activity, "login_return", false)) {
					CacheUtils.putBoolean(activity, "login_return", false);
				}else {
					//是否登录
					if (TextUtils.isEmpty(getReq_token())) {
						Intent intent = new Intent(activity, LoginActivity.class);
						intent.putExtra("from_home", true);
						startActivity(intent);
					}else {				
						viewPager.setCurrentItem(4, false);		
					}
				}
			}
			break;
		default:
			break;
		}
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		System.out.println("我的标记" + P());
		//首页
		if (index == 0) {
			pageList.get(0).initData(); 
		//商品分类
		} else if (index == 1) {
			pageList.get(1).initData();
		//赚取积分
		} else if (index == 2) {
			pageList.get(2).initData();
		//聊天和消息
		} else if (index == 3) {
			pageList.get(3).initData();
		//个人
		} else if (index == 4) {
			pageList.get(4).initData();
		}
	}

	class ContentAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * The page's rootView doubles as the key object, which is why isViewFromObject compares by
		 * identity.
		 */
		@Override //获取组件
		public Object instantiateItem(ViewGroup container, int position) {
			BasePage basePage = pageList.get(position);
			container.addView(basePage.rootView);
			return basePage.rootView;
		}

		@Override //销毁组件
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is detached; the BasePage stays in pageList, so instantiateItem
			// re-adds the same rootView later.
			container.removeView((View) object);
		}


	}

	private String getReq_token() {
		// Returns an empty string when no token is cached, which the tab checks treat as logged
		// out.
		return CacheUtils.getString(activity, "req_token", "");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared right after the refresh, so UserQuery runs once for each time
		// head_portrait is set.
		if (CacheUtils.getBoolean(activity, "head_portrait",false)) {
			minePage.UserQuery();
			CacheUtils.putBoolean(activity, "head_portrait",false);
		}

		if (CacheUtils.getBoolean(activity, "is_logout", false)) {
			// RadioGroup.check fires onCheckedChanged only when the checked id changes, so this
			// switches to home only if another tab was checked.
			radioGroup.check(R.id.rb_fragment_content_home);
		}
		if (CacheUtils.getBoolean(activity, "login_return", false)) {
			radioGroup.check(R.id.rb_fragment_content_home);
		}
	}

	/**
	 * 方法描述：标记
	 */
	private String P() {
		// Returns an empty string when "P" has never been stored.
		String p = CacheUtils.getString(activity, "P", "");
		return p;
	}
}
