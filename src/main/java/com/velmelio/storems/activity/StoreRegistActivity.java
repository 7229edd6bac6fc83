/*
 * Collects a store registration form, lets the user pick or take two photos, crops each one,
 * uploads it on a background thread and keeps the returned file reference, then posts all fields
 * with the cached token. Tapping either image sets tag to 1 (head image) or 2 (ID card image) and
 * opens the action sheet. onClick(int) starts the gallery or camera, onActivityResult sends both
 * into the crop screen, and the crop result goes to getImageToView. The tag value decides which
 * ImageView shows the crop and whether the upload reply is stored in pic_1 or pic_2. Submission
 * waits for the agreement flag, six non-empty text fields and both references.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velmelio.storems.R;
import com.velmelio.storems.bean.RegistCheckBean;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.ActionSheet;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.SFProgrssDialog;
import com.velmelio.storems.utils.Utils;
import com.velmelio.storems.utils.YCFileUpload;
import com.velmelio.storems.utils.YCUploadCallBack;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreRegistActivity extends Activity implements
		ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener {
	/**
	 * Holds the agreement state. The checkbox listener toggles it and the submit button reads it,
	 * so this bean, not the CheckBox widget, decides whether submission is allowed.
	 */
	private RegistCheckBean cBean;
	private Button btn_storeregist_ok;
	private ImageView iamge_storeregist_head;
	private EditText edt_storeregist_name;
	private EditText edt_storeregist_shenfen;
	private EditText edt_storeregist_storename;
	private EditText edt_storeregist_zhifubao;
	private EditText edt_storeregist_email;
	private EditText edt_storeregist_storeaddr;
	private ImageView iamge_storeregist_idcard;
	private CheckBox cheBox_storeregist_agreement;
	private RelativeLayout image_storeregist_back;

	/* 拍照图片文件名称 */
	private static final String IMAGE_FILE_NAME = "image.jpg";
	/**
	 * These request codes tell onActivityResult which of the three startActivityForResult calls is
	 * returning: gallery, camera or crop.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * Records which image the current pick is for: 1 means the head image and any other value the
	 * ID card. It is set before the action sheet opens and read again when the crop returns and
	 * when the upload replies.
	 */
	private int tag = 0;

	/**
	 * Holds the server reference for the head image, sent as store_photo. It stays null until an
	 * upload succeeds, and while it is null submission is blocked.
	 */
	private String pic_1;
	/**
	 * Holds the server reference for the ID card image, sent as vip_photo. Like pic_1, it must be
	 * non-null before StoreRegist can run.
	 */
	private String pic_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_store_regist);
		App.getInstance().addActivity2List(this);
		cBean = new RegistCheckBean();
		Viewinit();
	}

	/**
	 * The dialog is created lazily by showCustomProgrssDialog and set back to null by
	 * DismissProgressDialog, so every show after a dismiss builds a new dialog.
	 */
	private SFProgrssDialog m_customProgrssDialog;// 进度条

	/**
	 * 显示进度条， 弹出转圈的dialog
	 * 
	 * @param msg
	 *            要显示的文字
	 */
	private final void showCustomProgrssDialog(String msg) {
		if (m_customProgrssDialog == null) {
			m_customProgrssDialog = SFProgrssDialog
					.createProgrssDialog(StoreRegistActivity.this);
		}
		if (m_customProgrssDialog != null) {
			m_customProgrssDialog.setMessage(msg);
			m_customProgrssDialog.show();
			// The dialog cannot be cancelled by the user, so it stays on screen until
			// DismissProgressDialog runs.
			m_customProgrssDialog.setCancelable(false);
		}
	}

	/**
	 * 消除进度条
	 */
	private final void DismissProgressDialog() {
		if (m_customProgrssDialog != null) {
			m_customProgrssDialog.dismiss();
			m_customProgrssDialog = null;
		}
	}

	private void Viewinit() {
		btn_storeregist_ok = (Button) findViewById(R.id.btn_storeregist_ok);
		iamge_storeregist_head = (ImageView) findViewById(R.id.iamge_storeregist_head);
		edt_storeregist_name = (EditText) findViewById(R.id.edt_storeregist_name);
		edt_storeregist_shenfen = (EditText) findViewById(R.id.edt_storeregist_shenfen);
		edt_storeregist_storename = (EditText) findViewById(R.id.edt_storeregist_storename);
		edt_storeregist_zhifubao = (EditText) findViewById(R.id.edt_storeregist_zhifubao);
		edt_storeregist_email = (EditText) findViewById(R.id.edt_storeregist_email);
		edt_storeregist_storeaddr = (EditText) findViewById(R.id.edt_storeregist_storeaddr);
		iamge_storeregist_idcard = (ImageView) findViewById(R.id.iamge_storeregist_idcard);

		cheBox_storeregist_agreement = (CheckBox) findViewById(R.id.cheBox_storeregist_agreement);
		btn_storeregist_ok = (Button) findViewById(R.id.btn_storeregist_ok);
		image_storeregist_back = (RelativeLayout) findViewById(R.id.image_storeregist_back);

		cheBox_storeregist_agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going from checked to unchecked only clears the flag. Going from unchecked to
				// checked opens the agreement screen and marks it read right away. Either way the
				// button is restyled grey or white to match whether submission is allowed.
				if (cBean.isBox_check()) {
					// 当点击状态为点击时执行
					Log.e("点击状态设置为非点击状态", "shi");
					cBean.setBox_check(false);
					// The widget is set explicitly from the bean, so its shown state always
					// matches cBean after the click's own toggle.
					cheBox_storeregist_agreement.setChecked(false);
					btn_storeregist_ok.setBackgroundResource(R.drawable.btn_false_login);
					btn_storeregist_ok.setTextColor(Color.GRAY);
				} else {
					Intent intent = new Intent(StoreRegistActivity.this,
							StoreRegistAgreementActivity.class);
					startActivity(intent);
					Log.e("非点击状态设置为点击状态", "shi");
					cBean.setBox_check(true);
					cheBox_storeregist_agreement.setChecked(true);
					btn_storeregist_ok.setBackgroundResource(R.drawable.btn_login);
					btn_storeregist_ok.setTextColor(Color.WHITE);
				}
			}
		});
		image_storeregist_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iamge_storeregist_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag must be set before the sheet opens, because the later crop and upload
				// steps read it to pick the target image.
				tag = 1;
				ActionSheet.showSheet(StoreRegistActivity.this,
						StoreRegistActivity.this, StoreRegistActivity.this);
			}
		});
		iamge_storeregist_idcard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tag = 2;
				ActionSheet.showSheet(StoreRegistActivity.this,
						StoreRegistActivity.this, StoreRegistActivity.this);
			}
		});
		btn_storeregist_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The agreement is checked first, then every text field and both upload
				// references. Only the empty string is rejected, so text made only of spaces
				// counts as filled.
				if (!cBean.isBox_check()) {
					Utils.showToast(StoreRegistActivity.this, "您还没有阅读注册协议");
				} else if (!edt_storeregist_name.getText().toString()
						.equals("")
						&& !edt_storeregist_storeaddr.getText().toString()
								.equals("")
						&& !edt_storeregist_storename.getText().toString()
								.equals("")
						&& !edt_storeregist_shenfen.getText().toString()
								.equals("")
						&& !edt_storeregist_zhifubao.getText().toString()
								.equals("")
						&& !edt_storeregist_email.getText().toString()
								.equals("") && pic_1 != null && pic_2 != null) {
					StoreRegist();
				} else {
					Utils.showToast(StoreRegistActivity.this, "请您先写完整");
				}

			}
		});
	}

	/**
	 * Posts all form fields plus the two upload references. The token is read from the cache and
	 * is the empty string if nothing is stored.
	 */
	private void StoreRegist() {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("req_token", token());
		params.put("store_name", edt_storeregist_storename.getText().toString());
		params.put("address", edt_storeregist_storeaddr.getText().toString());
		params.put("store_photo", pic_1);
		params.put("email", edt_storeregist_email.getText().toString());
		params.put("alipay", edt_storeregist_zhifubao.getText().toString());
		params.put("vip_photo", pic_2);
		params.put("id_card", edt_storeregist_shenfen.getText().toString());
		params.put("real_name", edt_storeregist_name.getText().toString());
		System.out.println("我绑定的token" + pic_1 + "\n" + pic_2);
		finalHttp.post("http://203.0.113.1:8080/ms/StoreRegist", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						System.out.println("返回数据" + t);
						try {
							// The reply is parsed as JSON with retCode and msg. On 2000 the
							// message is shown, head_portrait is cached as true and the screen
							// closes. Any other code only shows the message and keeps the form. A
							// body that is not JSON is only logged.
							JSONObject json = new JSONObject((String) t);
							int retCode = json.getInt("retCode");
							String msg = json.getString("msg");
							if (retCode == 2000) {
								Utils.showToast(StoreRegistActivity.this, msg);
								CacheUtils.putBoolean(
										getApplicationContext(),
										"head_portrait", true);
								finish();
							} else {
								Utils.showToast(StoreRegistActivity.this, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					};
				});
	}

	/**
	 * Starts the system crop activity with a 1:1 aspect and 340 by 340 output. The cropped bitmap
	 * comes back in the result extras under "data", and the result arrives as RESULT_REQUEST_CODE.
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
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * Shows the cropped bitmap at once in the image chosen by tag, then uploads it on a new
	 * thread. The reply's "data" string goes into pic_1 or pic_2 according to tag when the reply
	 * arrives. Success, unparsable JSON and failure each dismiss the progress dialog that
	 * onActivityResult opened.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(getResources(), photo);
			if (tag == 1) {
				iamge_storeregist_head.setImageDrawable(drawable);
			} else {
				iamge_storeregist_idcard.setImageDrawable(drawable);
			}
			new Thread(new Runnable() {

				@Override
				public void run() {

					try {
						YCFileUpload fileUpload = new YCFileUpload();
						fileUpload.uploadBitmap(
								"http://203.0.113.1:8080/ms/UploadServlet",
								"file", photo, new YCUploadCallBack() {

									@Override
									public void uploadSuccess(Object obj) {
										System.out.println("上传成功" + obj);
										try {
											JSONObject o = new JSONObject(
													(String) obj);
											String filee = o.getString("data");
											if (tag == 1) {
												pic_1 = filee;
											} else {
												pic_2 = filee;
											}
											DismissProgressDialog();
										} catch (JSONException e) {
											e.printStackTrace();
											DismissProgressDialog();
										}
									}

									@Override
									public void uploadFailed(Exception e) {
										DismissProgressDialog();
									}
								});
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode != RESULT_CANCELED) {

			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// The gallery returns the chosen image as a Uri in data, which goes straight to
				// the crop.
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				// 判断存储卡是否可以用，可用进行存储
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					// The camera wrote to the same DCIM/image.jpg path chosen in onClick(int).
					// That path is rebuilt here and handed to the crop; data is not read.
					File path = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					File tempFile = new File(path, IMAGE_FILE_NAME);

					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！",
							Toast.LENGTH_SHORT).show();
				}

				break;
			case RESULT_REQUEST_CODE:
				// The progress dialog opens only once a crop result is present. The upload
				// callbacks inside getImageToView close it.
				if (data != null) {
					showCustomProgrssDialog("");
					getImageToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	/**
	 * Handles the action sheet choice: 0 opens an image picker, 1 opens the camera, and any other
	 * value does nothing.
	 */
	@Override
	public void onClick(int whichButton) {
		switch (whichButton) {
		case 0:
			// 相冊
			// 激活系統圖庫，選擇一張圖片
			Intent intentFromGallery = new Intent();
			// 開啟Pictures畫面Type設定為image
			intentFromGallery.setType("image/*");
			intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
			// 利用startActivityForResult方法開啟Activity
			startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
			break;
		case 1:
			// 拍照
			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 判断存储卡是否可以用，可用进行存储
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// When storage is mounted, the photo is written to DCIM/image.jpg so that
				// onActivityResult can find it. Otherwise the camera starts with no output path.
				File path = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				File file = new File(path, IMAGE_FILE_NAME);
				intentFromCapture
						.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			}
			startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
			break;
		}

	}

	/** 读取缓存的req_token */
	private String token() {
		String req_token = CacheUtils.getString(this, "req_token",
				"");
		return req_token;
	}
}
