/*
 * Routes a tapped push notification to an ad screen. On the opened-notification action it takes
 * the alert text, merges the two cached ad lists, and picks the first ad whose title appears
 * inside the alert. The matched ad's type, url, id and title decide which activity starts, and the
 * main screen opens when nothing usable matches. Other broadcast actions only log the alert.
 */
package com.velmelio.storems.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.velmelio.storems.domain.MiddleAdsBean;
import com.velmelio.storems.utils.CacheUtils;

import java.util.ArrayList;
import java.util.List;

public class TestReciever extends BroadcastReceiver {
	Context context;
	List<MiddleAdsBean.Data> list1;
	List<MiddleAdsBean.Data> list2;
	List<String> list3 = new ArrayList<>();
	boolean titleMatched;
	String title;
	String id;
	String type;
	String url;
	String titlee;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Bundle bundle = intent.getExtras();
		System.out.println("推送的数据"+bundle.get(JPushInterface.EXTRA_ALERT));
		// String concatenation makes title non-null, and a missing alert becomes the text "null".
		title=""+(bundle.get(JPushInterface.EXTRA_ALERT));
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			if (bundle.get(JPushInterface.EXTRA_ALERT) != null) {
				System.out.println("我的数据"+bundle.get(JPushInterface.EXTRA_ALERT));
			}
			
			//聚合数据
			if (title!=null) {			
			
			
			Gson gson = new Gson();
			String intoffer = top();
			MiddleAdsBean top = gson.fromJson(intoffer.toString(), MiddleAdsBean.class);
			
			list1= top.data;
			
			String inAds = loadInAds();
			MiddleAdsBean loadInAds = gson.fromJson(inAds.toString(), MiddleAdsBean.class);
			list2 = loadInAds.data;
			
			// addAll appends to the list parsed from GET_ADS_1, so those ads are checked before
			// the ones from GET_ADS_0.
			list1.addAll(list2);
			
			
			
				for (int i = 0; i < list1.size(); i++) {
					System.out.println("数组最大值" + list1.size());
					// Substring test: an alert "New: Spring sale" matches an ad titled "Spring
					// sale".
					titleMatched = title.contains(list1.get(i).title);
					System.out.println("我的A" + titleMatched);
					if (titleMatched == true) {
						titlee = list1.get(i).title;
						id = list1.get(i).id;
						url=list1.get(i).url;
						type=list1.get(i).type;
						System.out.println("我的id"+id+"~!~!~!~!~!~~~~~~~~"+titlee);
						break;
						
					}
				}
			}
			// A null type, from no match or from a matched ad without one, opens MainActivity.
			// Otherwise url chooses between the details screen (by id) and the web view (by url).
			// FLAG_ACTIVITY_NEW_TASK is required because a receiver's Context is not an activity.
			if (type!=null && url==null) {
				Intent mainIntent = new Intent(context, AdsDetailsActivity.class);
				mainIntent.putExtra("id", id);
				mainIntent.putExtra("title", titlee);
				mainIntent.putExtra("type", "1");
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mainIntent);
				System.out.println("1");
			}else if (type!=null && url!=null) {
				Intent mainIntent = new Intent(context, AdsWebViewActivity.class);
				mainIntent.putExtra("url", url);
				mainIntent.putExtra("title", titlee);
				mainIntent.putExtra("type", "1");
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mainIntent);
				System.out.println("2");
			}else if (type==null) {
				Intent mainIntent = new Intent(context, MainActivity.class);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mainIntent);
			}

		}
	}
	
	private String top() {
		String top = CacheUtils.getString(context, "GET_ADS_1","{\"data\":[]}");//没有缓存时当作没有广告
		return top;
	}

	private String loadInAds() {
		String loadInAds = CacheUtils.getString(context, "GET_ADS_0","{\"data\":[]}");//没有缓存时当作没有广告
		return loadInAds;
	}

}
