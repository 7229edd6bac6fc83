/*
 * Shows a member's name, rebate, recommendation count, team count and referrer phone, all taken
 * from Intent extras. It also lets the user share a download link through the WeChat SDK. The
 * share text opens a popup menu, and itemsOnClick maps its two buttons to a chat share or a
 * timeline share. The SDK handle is created and registered in onCreate, before Viewinit, so that
 * it exists before any share.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmelio.storems.R;
import com.velmelio.storems.page.App;
import com.velmelio.storems.view.MoreWindow;
import com.velmelio.storems.view.SelectPicPopupWindow;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class VipActivity extends Activity {
	private TextView txt_vip_user_rec;
	private TextView txt_vip_user_name;
	private TextView txt_vip_team_count;
	private TextView txt_vip_rec_mobile;
	private TextView txt_vip_user_rebate;
	private RelativeLayout image_vip_back;
	private TextView txt_vip_share;
	private SelectPicPopupWindow menuWindow;
	MoreWindow mMoreWindow;
	private IWXAPI wxApi;
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vip);
		App.getInstance().addActivity2List(this);
		wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
		wxApi.registerApp(WX_APP_ID);
		Viewinit();
	}

	private void Viewinit() {
		Intent intent = getIntent();
		txt_vip_user_rebate = (TextView) findViewById(R.id.txt_vip_user_rebate);
		txt_vip_team_count = (TextView) findViewById(R.id.txt_vip_team_count);
		txt_vip_rec_mobile = (TextView) findViewById(R.id.txt_vip_rec_mobile);
		txt_vip_user_name = (TextView) findViewById(R.id.txt_vip_user_name);
		txt_vip_user_rec = (TextView) findViewById(R.id.txt_vip_user_rec);
		image_vip_back = (RelativeLayout) findViewById(R.id.image_vip_back);
		txt_vip_share = (TextView) findViewById(R.id.txt_vip_share);

		String vip_rec_mobile = intent.getStringExtra("vip_rec_mobile");
		// A missing "vip_rec_mobile" extra shows "无" instead, and that label is also what
		// wechatShare puts into the message title.
		if (vip_rec_mobile == null) {
			txt_vip_rec_mobile.setText("无");
		} else {
			txt_vip_rec_mobile.setText(intent.getStringExtra("vip_rec_mobile"));
		}

		txt_vip_user_rebate.setText(intent.getStringExtra("user_rebate"));
		txt_vip_user_rec.setText(intent.getStringExtra("user_rec"));
		txt_vip_user_name.setText(intent.getStringExtra("name"));
		txt_vip_team_count.setText(intent.getStringExtra("team_count"));

		image_vip_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		txt_vip_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 实例化SelectPicPopupWindow
				menuWindow = new SelectPicPopupWindow(VipActivity.this, itemsOnClick);
				// 显示窗口
				menuWindow.showAtLocation((View) VipActivity.this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
		});
	}

	/**
	 * Builds and inits the MoreWindow only on the first call and reuses it afterwards.
	 */
	private void showMoreWindow(View view) {
		if (mMoreWindow == null) {
			mMoreWindow = new MoreWindow(this);
			mMoreWindow.init();
		}
		int action = 100;
		mMoreWindow.showMoreWindow(view, action);
	}

	/**
	 * Dismisses the popup first and then picks the share scene: btn_take_photo sends flag 0 and
	 * btn_pick_photo sends flag 1.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
				case R.id.btn_take_photo:
					wechatShare(0);
					break;
				case R.id.btn_pick_photo:
					wechatShare(1);
					break;
				default:
					break;
			}

		}
	};

	/**
	 * Wraps a fixed webpage link in a media message whose title ends with the displayed referrer
	 * phone text. The current time in milliseconds serves as the request's transaction id. A flag
	 * of 0 targets a chat session, and any other value targets the timeline.
	 */
	private void wechatShare(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.pgyer.com/msclient";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "100元红包已到账,下载查看。vip推荐码:" + txt_vip_rec_mobile.getText().toString();
		msg.mediaObject = webpage;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);

	}

}
