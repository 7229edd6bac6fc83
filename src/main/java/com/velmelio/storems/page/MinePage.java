/*
 * Builds the "mine" screen inside the host activity's content frame and wires each row to open
 * another activity. It also loads the user profile with a POST that carries the cached request
 * token. The response is copied into string fields that the click handlers read later, so a tap
 * before the reply arrives passes nulls or takes another branch. A second path routes gallery,
 * camera and crop results through onActivityResult into startPhotoZoom and then getImageToView,
 * which shows the cropped bitmap on the head image. initData must run before UserQuery, because
 * the network callback writes into the views that initData looks up.
 */
package com.velmelio.storems.page;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velmelio.storems.R;
import com.velmelio.storems.activity.BuyVipActivity;
import com.velmelio.storems.activity.IntegralActivity;
import com.velmelio.storems.activity.ModifyUserinfoActivity;
import com.velmelio.storems.activity.MyCollectionActivity;
import com.velmelio.storems.activity.MyOrderActivity;
import com.velmelio.storems.activity.MyStoreActivity;
import com.velmelio.storems.activity.RefundActivity;
import com.velmelio.storems.activity.SetActivity;
import com.velmelio.storems.activity.ShoppingCartActivity;
import com.velmelio.storems.activity.StoreRegistActivity;
import com.velmelio.storems.activity.TravelActivity;
import com.velmelio.storems.activity.VipActivity;
import com.velmelio.storems.activity.VouchersActivity;
import com.velmelio.storems.activity.WithdrawalsActivity;
import com.velmelio.storems.base.BasePage;
import com.velmelio.storems.domain.UserQuerybean;
import com.velmelio.storems.utils.ActionSheet;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.Utils;
import com.velmelio.storems.view.CircularImage;

import java.io.File;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both listener interfaces are implemented with empty bodies further down.
 */
public class MinePage extends BasePage implements ActionSheet.OnActionSheetSelected,
		SearchManager.OnCancelListener {
	/**
	 * File name that the camera branch of onActivityResult looks for in the public DCIM directory.
	 */
	private static final String IMAGE_FILE_NAME = "image.jpg";
	/**
	 * The three request codes are the case labels that onActivityResult switches on;
	 * RESULT_REQUEST_CODE tags the crop request.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	private RelativeLayout rel_mine_huiyuan, rel_mine_hongbao,
			rel_mine_shopcart, rel_mine_myshop, rel_mine_myorder,
			rel_mine_tixian, rel_mine_shouhou, rel_mine_set, rel_mine_daijin,
			rel_mine_mycollection;
	private ActionSheet.OnActionSheetSelected selecred;
	private SearchManager.OnCancelListener listener;
	private CircularImage image_mine_head;
	private TextView txt_mine_name, txt_mine_phone, txt_mine_price,
			txt_mine_jifen;
	/**
	 * Profile values copied from a successful UserQuery reply; each stays null until then, or if
	 * the server omits it.
	 */
	private String head_pic, type, sid, already_money, may_money, name,
			user_rec, user_rebate, team_count, vip_rec_mobile, email, alipay,
			id_card, mobile, rel_name;
	private Context context;

	public MinePage(FragmentActivity activity) {
		super(activity);
	}

	@Override
	public void initData() {
		// Inflated with no parent, so the layout is attached only by the addView below.
		View view = LayoutInflater.from(activity).inflate(
				R.layout.minepage_view, null);
		// Clearing first means a repeated initData call replaces the page instead of stacking a
		// second copy.
		flContent.removeAllViews();
		flContent.addView(view);
		image_mine_head = (CircularImage) view
				.findViewById(R.id.image_mine_head);
		txt_mine_name = (TextView) view.findViewById(R.id.txt_mine_name);
		txt_mine_phone = (TextView) view.findViewById(R.id.txt_mine_phone);
		txt_mine_price = (TextView) view.findViewById(R.id.txt_mine_price);
		txt_mine_jifen = (TextView) view.findViewById(R.id.txt_mine_jifen);
		rel_mine_huiyuan = (RelativeLayout) view
				.findViewById(R.id.rel_mine_huiyuan);
		rel_mine_hongbao = (RelativeLayout) view
				.findViewById(R.id.rel_mine_hongbao);
		rel_mine_shopcart = (RelativeLayout) view
				.findViewById(R.id.rel_mine_shopcart);
		rel_mine_myshop = (RelativeLayout) view
				.findViewById(R.id.rel_mine_myshop);
		rel_mine_myorder = (RelativeLayout) view
				.findViewById(R.id.rel_mine_myorder);
		rel_mine_tixian = (RelativeLayout) view
				.findViewById(R.id.rel_mine_tixian);
		rel_mine_shouhou = (RelativeLayout) view
				.findViewById(R.id.rel_mine_shouhou);
		rel_mine_set = (RelativeLayout) view.findViewById(R.id.rel_mine_set);
		rel_mine_daijin = (RelativeLayout) view
				.findViewById(R.id.rel_mine_daijin);
		rel_mine_mycollection = (RelativeLayout) view
				.findViewById(R.id.rel_mine_mycollection);

		image_mine_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						ModifyUserinfoActivity.class);
				// The phone extra is read from the label, so it is empty text until the query has
				// filled it.
				intent.putExtra("phone", txt_mine_phone.getText().toString());
				intent.putExtra("head_pic", head_pic);
				// rel_name is null before the reply or when real_name is missing, and the phone
				// text is sent in its place.
				if (rel_name == null) {
					intent.putExtra("rel_name", txt_mine_phone.getText()
							.toString());
				} else {
					intent.putExtra("rel_name", rel_name);
				}
				activity.startActivity(intent);
			}
		});

		rel_mine_shopcart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ShoppingCartActivity.class);
				activity.startActivity(intent);
			}
		});

		rel_mine_set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SetActivity.class);
				activity.startActivity(intent);
			}
		});

		rel_mine_tixian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, WithdrawalsActivity.class);
				// Both amounts are the raw strings from the reply and are null if tapped before it
				// arrives.
				intent.putExtra("already_money", already_money);
				intent.putExtra("may_money", may_money);
				activity.startActivity(intent);
			}
		});

		rel_mine_myorder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, MyOrderActivity.class);
				activity.startActivity(intent);
			}
		});

		rel_mine_shouhou.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, RefundActivity.class);
				activity.startActivity(intent);
			}
		});

		rel_mine_myshop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						MyCollectionActivity.class);
				activity.startActivity(intent);
			}
		});

		// Branches on the membership flag: "1" opens VipActivity with rebate, referral and team
		// data, and "0" opens BuyVipActivity with identity and payment data. Any other value does
		// nothing.
		rel_mine_mycollection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// type stays null until the user query has returned
				if ("1".equals(type)) {
					Intent intent = new Intent(activity, VipActivity.class);
					intent.putExtra("user_rebate", user_rebate);
					intent.putExtra("user_rec", user_rec);
					intent.putExtra("name", name);
					intent.putExtra("vip_rec_mobile", mobile);
					intent.putExtra("team_count", team_count);
					activity.startActivity(intent);
				} else if ("0".equals(type)) {
					Intent intent = new Intent(activity, BuyVipActivity.class);
					intent.putExtra("name", name);
					intent.putExtra("mobile", mobile);
					intent.putExtra("id_card", id_card);
					intent.putExtra("alipay", alipay);
					activity.startActivity(intent);
				}
			}
		});

		rel_mine_daijin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, VouchersActivity.class);
				activity.startActivity(intent);
			}
		});

		rel_mine_hongbao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, TravelActivity.class);
				activity.startActivity(intent);
			}
		});

		// A non-null sid means the user already has a store and MyStoreActivity opens. Otherwise,
		// including before the reply, the store registration screen opens.
		rel_mine_huiyuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sid != null) {
					Intent intent = new Intent(activity, MyStoreActivity.class);
					intent.putExtra("email", email);
					intent.putExtra("id_card", id_card);
					intent.putExtra("alipay", alipay);
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(activity,
							StoreRegistActivity.class);
					activity.startActivity(intent);
				}
			}
		});

		txt_mine_jifen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, IntegralActivity.class);
				activity.startActivity(intent);
			}
		});

		selecred = new ActionSheet.OnActionSheetSelected() {

			@Override
			public void onClick(int whichButton) {

				switch (whichButton) {
				case 0:
					break;
				case 1:
					break;
				}

			}
		};

		// Called last, after every view field is assigned, because the success callback writes
		// into those views.
		UserQuery();
	}

	/**
	 * Sends the cached token to the user query endpoint. It fills the profile fields and labels on
	 * success, or hands off to the login-invalid handler on code 4005.
	 */
	public void UserQuery() {

		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		// token() falls back to an empty string when no token is cached, so the request is still
		// sent.
		params.put("req_token", token());
		finalHttp.post("http://203.0.113.10:8080/ms/UserQuery", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.println("用户信息" + t);
						try {
							// The reply is parsed twice: once as a JSONObject to read retCode,
							// then by Gson into the bean. A missing retCode makes getInt throw,
							// and the catch below only prints it, leaving every field unchanged.
							JSONObject args = new JSONObject((String) t);
							int retCode = args.getInt("retCode");
							// 2000 is treated as success and 4005 as an expired login. Any other
							// code is ignored with no message to the user.
							if (retCode == 2000) {
								Gson gson = new Gson();
								UserQuerybean bean = gson.fromJson((String) t,
										UserQuerybean.class);
								head_pic = bean.data.head_pic;
								rel_name = bean.data.real_name;
								// Without a picture name the default head drawable is used as the
								// background. Otherwise the name is appended to the picture base
								// URL, so "a.jpg" becomes the base path plus "a.jpg".
								if (head_pic == null) {
									image_mine_head
											.setBackgroundResource(R.drawable.head);
								} else {
									FinalBitmap finalBitmap = FinalBitmap
											.create(activity);
									finalBitmap.display(
											image_mine_head,
											"http://203.0.113.10:8080/pictures/ms/" + head_pic);
									System.out.println("图片路径http://203.0.113.10:8080/pictures/ms/"
											+ head_pic);
								}
								// These assignments and the label updates run on the callback, so
								// the click handlers see new values only after this point.
								already_money = bean.data.already_money;
								type = bean.data.type;
								may_money = bean.data.may_money;
								team_count = bean.data.team_count;
								vip_rec_mobile = bean.data.vip_rec_mobile;
								email = bean.data.email;

								txt_mine_name.setText(bean.data.real_name);
								txt_mine_phone.setText(bean.data.mobile);
								// The balance label shows may_money, the same value passed to the
								// withdrawals screen.
								txt_mine_price.setText(bean.data.may_money);
								// Points are shown with the suffix 分 appended, so 120 displays as
								// "120分".
								txt_mine_jifen.setText(bean.data.points + "分");
								sid = bean.data.sid;
								System.out.println("我的商店名称" + sid);
								alipay = bean.data.alipay;
								name = bean.data.name;
								id_card = bean.data.id_card;
								mobile = bean.data.mobile;
								user_rec = bean.data.user_rec;
								user_rebate = bean.data.user_rebate;
								// alipay and name are also saved through CacheUtils under those
								// two keys, so they outlast this page.
								CacheUtils.putString(activity, "alipay", alipay);
								CacheUtils.putString(activity, "name", name);
							} else if (retCode == 4005) {
								Utils.loginInvalid(activity, true);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onClick(int whichButton) {

	}

	/**
	 * Reads the token under "req_token", defaulting to an empty string.
	 */
	private String token() {
		String req_token = CacheUtils.getString(activity, "req_token", "");
		return req_token;
	}

	/**
	 * Asks a crop activity for a square 1:1 crop scaled to 340 by 340. return-data true makes it
	 * return the bitmap in the result extras under "data", which getImageToView reads.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 340);
		intent.putExtra("outputY", 340);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * Cancelled results are skipped entirely. The others are routed by request code, and unknown
	 * codes fall to the default case and do nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode != activity.RESULT_CANCELED) {

			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// A gallery pick returns the chosen image URI in data, which is handed straight to
				// the crop step.
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				// The camera branch expects the photo already saved as image.jpg in DCIM. It crops
				// that file only when external storage is mounted and shows a toast otherwise.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File path = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					File tempFile = new File(path, IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(activity, "未找到存储卡，无法存储照片！",
							Toast.LENGTH_SHORT).show();
				}

				break;
			case RESULT_REQUEST_CODE:
				// The crop result is used only when an Intent came back with it.
				if (data != null) {
					getImageToView(data);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Turns the cropped bitmap from the extras into a drawable and sets it as the head image. The
	 * picture is only shown on screen here and is not sent anywhere.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(activity.getResources(),
					photo);
			image_mine_head.setImageDrawable(drawable);
		}
	}
}
