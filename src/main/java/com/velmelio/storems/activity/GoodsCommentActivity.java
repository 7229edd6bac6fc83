/*
 * Lets the user rate and comment on one product of an order, then posts the review. The order id,
 * goods id, name, price and photo name arrive as intent extras; the name and price fill the header
 * and the photo loads through FinalBitmap. The rating listener keeps the latest value in stars and
 * ratingWhole, which UserOrderProductEvaluate reads when the confirm area is tapped. The cached
 * req_token is sent with the request, and an empty token opens LoginActivity instead.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmelio.storems.R;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.Utils;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsCommentActivity extends Activity{
	private RelativeLayout image_goodcomment_back;
	private TextView txt_ordercomm_goods_name,txt_item_ordercomm_goods_price;
	private RatingBar rb_goodscomment_rating_bar;
	private EditText edt_goodcomment_context;
	private RelativeLayout rel_goodscomment_ok;
	private ImageView image_item_order_goods_photo;
	private String order_id;
	private String goods_id;
	private String goods_name;
	private String price;
	/**
	 * The latest rating from the bar, which may be fractional such as 3.5. It stays 0 until the
	 * user moves the bar.
	 */
	private float stars;
	/**
	 * stars truncated to an int, used only to tell whether the rating is below one whole star.
	 */
	private int ratingWhole;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goods_comment);
		App.getInstance().addActivity2List(this);
		Viewinit();
	}
	private void Viewinit() {
		Intent intent=getIntent();
		order_id=intent.getStringExtra("order_id");
		goods_id=intent.getStringExtra("goods_id");
		goods_name=intent.getStringExtra("goods_name");
		price=intent.getStringExtra("price");
		txt_ordercomm_goods_name=(TextView) findViewById(R.id.txt_ordercomm_goods_name);
		txt_item_ordercomm_goods_price=(TextView) findViewById(R.id.txt_item_ordercomm_goods_price);
		image_goodcomment_back=(RelativeLayout) findViewById(R.id.image_goodcomment_back);
		txt_ordercomm_goods_name.setText(goods_name);
		txt_item_ordercomm_goods_price.setText("￥"+price);
		rb_goodscomment_rating_bar=(RatingBar)findViewById(R.id.rb_goodscomment_rating_bar);
		edt_goodcomment_context=(EditText) findViewById(R.id.edt_goodcomment_context);
		rel_goodscomment_ok=(RelativeLayout) findViewById(R.id.rel_goodscomment_ok);
		image_item_order_goods_photo = (ImageView)findViewById(R.id.image_item_order_goods_photo);
		
		FinalBitmap finalBitmap = FinalBitmap.create(this);
		finalBitmap.display(image_item_order_goods_photo, "http://203.0.113.10:8080/pictures/ms/"+intent.getStringExtra("photo"));

		OnRatingBarChangeListener orbcl=new OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// Only this one bar is given the listener, so the switch matches just its id.
				switch (ratingBar.getId()) {
				case R.id.rb_goodscomment_rating_bar:
					stars = rating;
					ratingWhole = (int) stars;
					break;
				}
			}
		};
		rb_goodscomment_rating_bar.setOnRatingBarChangeListener(orbcl);
		rel_goodscomment_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty comment is refused before the token check, so a logged-out user with no
				// text sees the toast rather than the login screen.
				if("".equals(edt_goodcomment_context.getText().toString())){
					Utils.showToast(GoodsCommentActivity.this, "请输入您要评论的内容");
				}else{
					if("".equals(token())){
						// LoginActivity opens on top, and this screen is not finished, so it stays
						// underneath with the typed comment.
						startActivity(new Intent(getApplicationContext(),LoginActivity.class));
					}else{
						UserOrderProductEvaluate();
					}
				}
			}
		});
		image_goodcomment_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	private void UserOrderProductEvaluate(){
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("req_token", token());
		params.put("order_id", order_id);
		params.put("goods_id",goods_id);
		params.put("comment",edt_goodcomment_context.getText().toString()+"");
		System.out.println("a"+ratingWhole);
		// Any rating under one star, including 0 and 0.5, sends "1". For 0.5 this equals the
		// doubled value, and for an untouched bar it replaces 0 with 1.
		if(ratingWhole==0){
			params.put("value","1");
			System.out.println("我的数据");
		}else{			
			// The rating is doubled, then cast. For example, 4.5 stars gives "9", so the values
			// sent are 2 to 10, a half star counting 1.
			params.put("value", String.valueOf((int)(stars*2)));
		}
		// Prints the doubled value even when the branch above sent "1".
		System.out.println("我传过去的值"+String.valueOf((int)(stars*2)));
		finalHttp.post("http://203.0.113.10:8080/ms/"+"UserOrderProductEvaluate", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("我的评论"+t);
				try {
					JSONObject json=new JSONObject((String)t);
					int retCode=json.getInt("retCode");
					// 2000 closes the screen. 4005 is handed to loginInvalid. Other codes leave the
					// screen open with no message; unparsable JSON shows 评论失败.
					if (retCode==2000) {
						Utils.showToast(GoodsCommentActivity.this, "评论成功,谢谢您的评论");
						finish();
					} else if (retCode==4005) {
						Utils.loginInvalid(GoodsCommentActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.showToast(GoodsCommentActivity.this, "评论失败");
				}
				
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				System.out.println("错误"+strMsg);
			}
			
		});
	}

	private String token(){
		// Returns the token cached under req_token, or an empty string when none is stored; the
		// submit handler treats empty as logged out.
		String req_token = CacheUtils.getString(this, "req_token", "");
		return req_token;
	}
}
