/*
 * Lets the user rate and comment on an order and posts the result to the UserOrderEvaluate
 * service. order_id comes from the launching intent, and the rating bar listener records the
 * chosen stars. The confirm button checks that a comment was typed and that a cached req_token
 * exists; only then does UserOrderEvaluate send the token, order id, comment and a score. A 2000
 * reply closes the screen with a thank-you toast, 4005 goes to Utils.loginInvalid, and any other
 * code or an unparsable reply shows a failure toast.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;

import com.velmelio.storems.R;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.Utils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCommentActivity extends Activity {

	private RelativeLayout rel_ordercomment_ok, image_ordercomment_back;
	private RatingBar rb_ordercomment_rating_bar;
	private EditText edt_ordercomment_context;
	/**
	 * Holds the last rating reported by the bar; intRating is its whole-star part and is used only
	 * to decide how the submitted value is computed.
	 */
	private float stars;
	private String order_id;

	private int intRating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_comment);
		App.getInstance().addActivity2List(OrderCommentActivity.this);
		viewinit();
	}

	private void viewinit() {
		order_id = getIntent().getStringExtra("order_id");
		image_ordercomment_back = (RelativeLayout) findViewById(R.id.image_ordercomment_back);
		rb_ordercomment_rating_bar = (RatingBar) findViewById(R.id.rb_ordercomment_rating_bar);
		edt_ordercomment_context = (EditText) findViewById(R.id.edt_ordercomment_context);
		rel_ordercomment_ok = (RelativeLayout) findViewById(R.id.rel_ordercomment_ok);
		rel_ordercomment_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The checks run in order: an empty comment first, then a missing session; the
				// request is sent only when both pass.
				if (edt_ordercomment_context.getText().toString().equals("")) {
					Utils.showToast(OrderCommentActivity.this, "请填写您的评论内容");
				} else if ("".equals(token())) {
					startActivity(new Intent(getApplicationContext(),
							LoginActivity.class));
				} else {
					UserOrderEvaluate();
				}
			}
		});
		image_ordercomment_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		OnRatingBarChangeListener orbcl = new OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar arg0, float arg1,
					boolean arg2) {

				// The listener matches on the bar's id, so only this rating bar updates stars.
				switch (arg0.getId()) {
				case R.id.rb_ordercomment_rating_bar:
					stars = arg1;
					intRating = (int) stars;
					break;
				default:
					break;
				}

			}
		};

		rb_ordercomment_rating_bar.setOnRatingBarChangeListener(orbcl);
	}

	private void UserOrderEvaluate() {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("req_token", token());
		params.put("order_id", order_id);
		params.put("comment", edt_ordercomment_context.getText().toString());
		// The score sent is stars times two, truncated, so 3.5 stars gives "7"; below one whole
		// star, including a bar that was never touched, "1" is sent instead.
		if (intRating == 0) {
			params.put("value", "1");
		} else {
			params.put("value", String.valueOf((int) (stars * 2)));
		}
		finalHttp.post("http://203.0.113.10:8080/ms/UserOrderEvaluate",
				params, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							int retCode = new JSONObject((String) t)
									.getInt("retCode");
							if (retCode == 2000) {
								Utils.showToast(OrderCommentActivity.this,
										"评论成功,谢谢您的评论");
								finish();
							} else if (retCode == 4005) {
								Utils.loginInvalid(OrderCommentActivity.this);
							} else {
								Utils.showToast(OrderCommentActivity.this,
										"评论失败");
							}
						} catch (JSONException e) {
							// A reply that is not JSON, or that lacks an integer retCode, is
							// reported to the user as a failed comment.
							e.printStackTrace();
							Utils.showToast(OrderCommentActivity.this,
									"评论失败");
						}
					}
				});
	}

	private String token() {
		String req_token = CacheUtils.getString(this, "req_token", "");
		return req_token;
	}
}
