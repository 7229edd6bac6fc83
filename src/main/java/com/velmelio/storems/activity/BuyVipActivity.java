/*
 * Collects a member's name, phone, payment account, ID number, email and referrer phone, plus an
 * ID-card photo, then registers them as a VIP before starting a payment. The photo is chosen from
 * the gallery or camera through the action sheet, passed to a crop activity, then uploaded on a
 * background thread, and the name the server returns is stored in pic_1. Submitting is refused
 * until that field is set. Submission posts the form with the cached request token, and on retCode
 * 2000 hands off to ZFBPayUtil, whose result comes back through handler.
 */
package com.velmelio.storems.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velmelio.storems.R;
import com.velmelio.storems.alipay.ZFBPayResult;
import com.velmelio.storems.alipay.ZFBPayUtil;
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

public class BuyVipActivity extends Activity implements ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener{
	
	/**
	 * These request codes tell the three startActivityForResult calls apart in onActivityResult:
	 * gallery pick, camera capture and crop.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * The camera writes to this fixed name under the public DCIM folder, and the camera-result
	 * branch rebuilds the same path to find it, so both places must use this constant.
	 */
	private static final String IMAGE_FILE_NAME = "image.jpg";
	private EditText edt_buyvip_name,edt_buyvip_phone,edt_buyvip_alipay,edt_buyvip_id_card,edt_buyvip_email,edt_buyvip_vip_rec_mobile;
	private RelativeLayout image_buyvip_back;
	private Button btn_buyvip_ok;
	private ImageView image_buy_vip_idcard;
	/**
	 * Holds the server-side name of the uploaded ID-card photo. It stays null until an upload
	 * succeeds, and the submit button checks it.
	 */
	private String pic_1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_buy_vip);
		App.getInstance().addActivity2List(this);
		Viewinit();
	}
	
	/**
	 * Created lazily and set back to null on dismiss, so each show after a dismiss builds a fresh
	 * dialog.
	 */
	private SFProgrssDialog m_customProgrssDialog;
	/**
	 * 显示对话框
	 */
	private final void showCustomProgrssDialog(String msg)
	{
		if(m_customProgrssDialog == null)
		{
			m_customProgrssDialog = SFProgrssDialog.createProgrssDialog(this);
		}
		if(m_customProgrssDialog != null)
		{
			
			m_customProgrssDialog.setMessage(msg);
			m_customProgrssDialog.show();
			// The dialog is not cancellable, so the user cannot back out while a photo upload
			// runs; only the upload callbacks dismiss it.
			m_customProgrssDialog.setCancelable(false);
			 
		} 
	}
	/**
	 * 取消进度对话框的显示
	 */
	private final void DismissProgressDialog()
	{
		if(m_customProgrssDialog != null)
		{
			m_customProgrssDialog.dismiss();
			m_customProgrssDialog = null;
		}
	}
	
	private void Viewinit() {
		Intent intent=getIntent();
		edt_buyvip_name=(EditText)findViewById(R.id.edt_buyvip_name);
		edt_buyvip_phone=(EditText)findViewById(R.id.edt_buyvip_phone);
		edt_buyvip_alipay=(EditText)findViewById(R.id.edt_buyvip_alipay);
		edt_buyvip_id_card=(EditText)findViewById(R.id.edt_buyvip_id_card);
		edt_buyvip_email=(EditText)findViewById(R.id.edt_buyvip_email);
		image_buyvip_back=(RelativeLayout)findViewById(R.id.image_buyvip_back);
		image_buy_vip_idcard = (ImageView)findViewById(R.id.image_buy_vip_idcard);
		edt_buyvip_vip_rec_mobile=(EditText)findViewById(R.id.edt_buyvip_vip_rec_mobile);
		btn_buyvip_ok=(Button)findViewById(R.id.btn_buyvip_ok);	
		
		// Prefills from the extras "name", "mobile", "alipay" and "id_card"; email and referrer
		// phone always start empty.
		edt_buyvip_name.setText(intent.getStringExtra("name"));
		edt_buyvip_phone.setText(intent.getStringExtra("mobile"));
		edt_buyvip_alipay.setText(intent.getStringExtra("alipay"));
		edt_buyvip_id_card.setText(intent.getStringExtra("id_card"));
		
		// A field that arrived non-empty is made non-focusable so the prefilled value can't be
		// edited; an empty field stays editable.
		if(!edt_buyvip_name.getText().toString().equals("")){
			edt_buyvip_name.setFocusable(false);
		}
		if(!edt_buyvip_phone.getText().toString().equals("")){
			edt_buyvip_phone.setFocusable(false);
		}
		if(!edt_buyvip_alipay.getText().toString().equals("")){
			edt_buyvip_alipay.setFocusable(false);
		}
		if(!edt_buyvip_id_card.getText().toString().equals("")){
			edt_buyvip_id_card.setFocusable(false);
		}
		image_buyvip_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		image_buy_vip_idcard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The activity is both the selection listener and the cancel listener, and the
				// chosen index comes back in onClick(int).
				ActionSheet.showSheet(BuyVipActivity.this,
						BuyVipActivity.this, BuyVipActivity.this);
			}
		});
		
		btn_buyvip_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// All six text fields must be non-empty, then a photo must be uploaded, then a
				// token must exist. With no cached token the login screen opens instead of
				// submitting.
				if(edt_buyvip_name.getText().toString().equals("")||edt_buyvip_phone.getText().toString().equals("")||edt_buyvip_id_card.getText().toString().equals("")||edt_buyvip_email.getText().toString().equals("")||edt_buyvip_alipay.getText().toString().equals("")||edt_buyvip_vip_rec_mobile.getText().toString().equals("")){
					Utils.showToast(BuyVipActivity.this, "请填写完整");
				}else if(pic_1==null){
					Utils.showToast(BuyVipActivity.this, "请选择身份证照片");
				}else{
					if("".equals(token())) {
						startActivity(new Intent(getApplicationContext(), LoginActivity.class));
					} else {
						UserVipRegist();
 					}
				}
			}
		});
		
		
	}
	
	/**
	 * Posts the form fields along with pic_1, which is the uploaded file's name as returned by the
	 * server, not the image data.
	 */
	private void UserVipRegist() {
		FinalHttp finalHttp =new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("req_token",token());
		params.put("name", edt_buyvip_name.getText().toString());
		params.put("alipay", edt_buyvip_alipay.getText().toString());
		params.put("mobile", edt_buyvip_phone.getText().toString());
		params.put("id_card", edt_buyvip_id_card.getText().toString());
		params.put("vip_rec_mobile", edt_buyvip_vip_rec_mobile.getText().toString());
		params.put("vip_photo", pic_1);
		params.put("email", edt_buyvip_email.getText().toString());
		finalHttp.post("http://203.0.113.10:8080/ms/UserVipRegist", params,new AjaxCallBack<Object>() {
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("我的数据"+t);
				try {
					JSONObject json=new JSONObject((String)t);
					int retCode=json.getInt("retCode");
					String msg=json.getString("msg");
					// retCode 2000 starts the payment with the phone number as the first argument,
					// 4005 goes to Utils.loginInvalid, and any other code shows the server's msg.
					// A JSON parse failure is only printed, so the user sees nothing.
					if(retCode==2000){
						ZFBPayUtil.getPrePay(edt_buyvip_phone.getText().toString(), "699", "MSVIP", BuyVipActivity.this, handler);
					}else if(retCode==4005){
						Utils.loginInvalid(BuyVipActivity.this);
					}else{
						Utils.showToast(BuyVipActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		});
	}
	
	/**
	 * Receives the payment result that ZFBPayUtil posts, with what equal to SDK_PAY_FLAG and the
	 * raw result string in obj.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ZFBPayUtil.SDK_PAY_FLAG:
				ZFBPayResult payResult = new ZFBPayResult((String) msg.obj);
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				System.out.println("resultInfo"+resultInfo);
				
				// Status "9000" is handled as success: the flag "head_portrait" is cached as true
				// and the screen closes. "8000" only reports that the result is pending and leaves
				// the screen open. Every other status is shown as a failure with the status
				// appended.
				if (resultStatus.equals("9000")) {
					Toast.makeText(BuyVipActivity.this, "支付成功",Toast.LENGTH_SHORT).show();
					CacheUtils.putBoolean(getApplicationContext(), "head_portrait", true);
					finish();
					
				} else {
					if (resultStatus.equals("8000")) {				
						Toast.makeText(BuyVipActivity.this, "支付结果确认中",Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
					
						Toast.makeText(BuyVipActivity.this, "支付失败" + resultStatus,Toast.LENGTH_SHORT).show();

					}
				}
				break;

			default:
				break;
			}
		};
	};
	
	
	/**
	 * Sends uri to the system crop action with return-data set to true, so the cropped bitmap
	 * comes back inline in the result extras under "data" rather than as a file. The result
	 * arrives with RESULT_REQUEST_CODE.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 3);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 340);
		intent.putExtra("outputY", 340);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			// The camera output isn't read from data. Instead, the fixed DCIM file written by
			// onClick(1) is cropped, which needs storage to be mounted both times.
			case CAMERA_REQUEST_CODE:
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File path = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					File tempFile = new File(path, IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(getApplicationContext(),
							"未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
				}
				break;
			case RESULT_REQUEST_CODE:
				// 有可能点击舍弃
				if (data != null) {
					showCustomProgrssDialog("");
					getImageToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Shows the cropped bitmap at once, then uploads it on a new thread under the form field
	 * "file"; the "data" string in the reply becomes pic_1. Success, bad JSON, upload failure and
	 * a thrown exception each dismiss the progress dialog.
	 */
	private void getImageToView(Intent data) {
		Bundle extras =data.getExtras();
		
		if (extras != null) {
			 final Bitmap photo = extras.getParcelable("data");
			  Drawable drawable = new BitmapDrawable(getResources(), photo);
			  image_buy_vip_idcard.setImageDrawable(drawable);
			  
			  new Thread(new Runnable() {
					
					@Override
					public void run() {
						try{
							YCFileUpload fileUpload = new YCFileUpload();
							fileUpload.uploadBitmap("http://203.0.113.10:8080/ms/UploadServlet", "file", photo,
							new YCUploadCallBack() {
								
								@Override
								public void uploadSuccess(Object obj) {
									System.out.println("上传成功"+obj);
									try {
										JSONObject jsonObject =new JSONObject((String)obj);
										String filee = jsonObject.getString("data");
										pic_1=filee;
										DismissProgressDialog();
										System.out.println("我的图片"+pic_1);
									} catch (JSONException e) {
										DismissProgressDialog();
										e.printStackTrace();
									}
								
								}
								
								@Override
								public void uploadFailed(Exception e) {
									DismissProgressDialog();
								}
							});
							} catch(Exception e) {
								DismissProgressDialog();
							}
					}
				}).start();
		}
	}
	

	@Override
	public void onCancel(DialogInterface arg0) {
		
	}

	@Override
	public void onClick(int whichButton) {
		// Index 0 opens a gallery picker for any image type. Index 1 opens the camera and directs
		// its output to the DCIM file only when storage is mounted. Any other index does nothing.
		switch (whichButton) {
		case 0:
			// 从图库选择图片
			Intent intentFromGallery = new Intent();
			intentFromGallery.setType("image/*"); // 设置文件类型
			intentFromGallery
					.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intentFromGallery,
					IMAGE_REQUEST_CODE);

			break;
		case 1:
			// 启动相机程序
			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 判断存储卡是否可以用，可用进行存储
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File path = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				File tempFile = new File(path, IMAGE_FILE_NAME);
				intentFromCapture.putExtra(
						MediaStore.EXTRA_OUTPUT,Uri.fromFile(tempFile));
			}
			
			startActivityForResult(intentFromCapture,
					CAMERA_REQUEST_CODE);
			break;
		}
	}
	
	/**
	 * Returns the cached "req_token", or "" when none is stored; callers treat "" as logged out.
	 */
	private String token() {
		String req_token = CacheUtils.getString(BuyVipActivity.this, "req_token", "");
		return req_token;
	}
}
