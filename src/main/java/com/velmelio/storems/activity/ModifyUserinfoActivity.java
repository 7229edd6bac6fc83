/*
 * Lets the user change their display name and avatar. The phone, name and current avatar file name
 * arrive as intent extras. Tapping the avatar opens an ActionSheet for gallery or camera. Either
 * result is passed through the system crop activity to get a 100×100 bitmap, which is shown and
 * then uploaded on a background thread. The file name the server returns replaces pic_1. The OK
 * button sends the token, pic_1 and the name. On retCode 2000 it sets the "head_portrait" cache
 * flag and closes the screen.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velmelio.storems.R;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.ActionSheet;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.SFProgrssDialog;
import com.velmelio.storems.utils.Utils;
import com.velmelio.storems.utils.YCFileUpload;
import com.velmelio.storems.utils.YCUploadCallBack;

import java.io.File;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyUserinfoActivity extends Activity implements ActionSheet.OnActionSheetSelected,android.content.DialogInterface.OnCancelListener {
	private RelativeLayout iamge_modeuserinfo_back;
	private EditText edt_userinfo_name,edt_userinfo_phone;
	private Button btn_userinfo_ok;
	private ImageView iamge_userinfo;

	/* 用来标识请求照相功能的activity */
	private static final int CAMERA_REQUEST_CODE = 1;
	/* 用来标识请求gallery的activity */
	private static final int IMAGE_REQUEST_CODE = 0;
	/* 用来标识请求裁剪图片后的activity */
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * The camera request and the camera result handler both build DCIM/image.jpg from this name,
	 * so the result side finds the file the camera wrote.
	 */
	private static final String IMAGE_FILE_NAME = "image.jpg";
	/**
	 * pic_1 starts as the incoming head_pic and is replaced after each successful upload. It is
	 * the value sent by UserUpdatePhoto. Until uploadSuccess runs, it still holds the previous
	 * file name.
	 */
	private String head_pic,photo,pic_1;
	private SFProgrssDialog m_customProgrssDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modify_userinfo);
		App.getInstance().addActivity2List(this);
		Viewinit();
	}
	private void Viewinit() {
		iamge_modeuserinfo_back = (RelativeLayout) findViewById(R.id.iamge_modeuserinfo_back);
		iamge_modeuserinfo_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		FinalBitmap finalBitmap = FinalBitmap.create(this);
		Intent intnet = getIntent();
		head_pic = intnet.getStringExtra("head_pic");
		System.out.println("我的头像"+head_pic);
		pic_1 = head_pic;
		edt_userinfo_name = (EditText) findViewById(R.id.edt_userinfo_name);
		edt_userinfo_phone = (EditText) findViewById(R.id.edt_userinfo_phone);
		edt_userinfo_phone.setText(intnet.getStringExtra("phone"));
		edt_userinfo_name.setText(intnet.getStringExtra("rel_name"));
		// The phone number is shown but cannot be edited, and it is not sent on save.
		edt_userinfo_phone.setFocusable(false);
		iamge_userinfo = (ImageView) findViewById(R.id.iamge_userinfo);
        // head_pic is null when the extra is absent, so the bundled default image is used instead
        // of loading from the server.
        if (head_pic==null) {
			iamge_userinfo.setBackgroundResource(R.drawable.head);
		}else {
			finalBitmap.display(iamge_userinfo, "http://203.0.113.10:8080/pictures/ms/"+head_pic);
		}
		btn_userinfo_ok = (Button) findViewById(R.id.btn_userinfo_ok);
		iamge_userinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionSheet.showSheet(ModifyUserinfoActivity.this, ModifyUserinfoActivity.this,ModifyUserinfoActivity.this);
			}
		});
		btn_userinfo_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: avatar first, then a non-empty name. Only when both pass is
				// the update posted.
				if (pic_1==null) {
					Utils.showToast(ModifyUserinfoActivity.this, "请选择头像");
				}else if (edt_userinfo_name.getText().toString().equals("")) {
					Utils.showToast(ModifyUserinfoActivity.this, "请填写您的昵称");
				}else {
					UserUpdatePhoto();
				}
			}
		});
	}
	/**
	 * Creates the dialog lazily and makes it non-cancelable. DismissProgressDialog nulls the
	 * field, so the next call builds a new one.
	 */
	private final void showCustomProgrssDialog(String msg) {
		if (m_customProgrssDialog == null) {
			m_customProgrssDialog = SFProgrssDialog.createProgrssDialog(this);
		}
		if (m_customProgrssDialog != null) {
			m_customProgrssDialog.setMessage(msg);
			m_customProgrssDialog.show();
			m_customProgrssDialog.setCancelable(false);
		}
	}

	private final void DismissProgressDialog() {
		if (m_customProgrssDialog != null) {
			m_customProgrssDialog.dismiss();
			m_customProgrssDialog = null;
		}
	}
	/**
	 * Requests a 1:1 crop scaled to 100×100. Because "return-data" is true, the cropped bitmap
	 * comes back in the result's extras under "data", where getImageToView reads it.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		//用户点击了取消时不处理
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// The gallery result's content URI goes straight into the crop step.
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				// The photo is read from the same DCIM path that was passed as EXTRA_OUTPUT, not
				// from the returned intent.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					File tempFile = new File(path, IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
				}
				break;
			case RESULT_REQUEST_CODE:
				//有可能点击舍弃
				if (data != null) {
					  // The dialog stays up until one of the upload callbacks dismisses it.
					  showCustomProgrssDialog("");
					getImageToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			final Bitmap photo = (Bitmap) extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(getResources(), photo);
			iamge_userinfo.setImageDrawable(drawable);
			// The upload runs on its own thread to keep network work off the main thread. The
			// preview is already set above, so it shows before the upload finishes.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						YCFileUpload fileUpload = new YCFileUpload();
						fileUpload.uploadBitmap("http://203.0.113.10:8080/ms/UploadServlet",  "file",photo,new YCUploadCallBack(){

							@Override
							public void uploadSuccess(Object obj) {
								System.out.println("上传成功"+obj);
								try {
									JSONObject object = new JSONObject((String) obj);
									// The reply's "data" field is the stored file name. If parsing
									// fails, pic_1 keeps its old value, but the dialog is still
									// dismissed below.
									String filee = object.getString("data");
									pic_1 = filee;
									System.out.println("我的图片"+pic_1);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								DismissProgressDialog();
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
	/**
	 * Only retCode 2000 gets a response: a toast, the cache flag, then finish(). Any other code
	 * leaves the user on this screen with no message.
	 */
	private void UserUpdatePhoto() {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("req_token", token());
		params.put("head_pic", pic_1);
		params.put("real_name", edt_userinfo_name.getText().toString());
		finalHttp.post("http://203.0.113.10:8080/ms/UserUpdatePhoto", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("更新头像"+t);
				try {
					JSONObject jsonObject = new JSONObject((String) t);
					int retCode = jsonObject.getInt("retCode");
					if (retCode== 2000) {
						Utils.showToast(ModifyUserinfoActivity.this, "更新成功");
						CacheUtils.putBoolean(getApplicationContext(), "head_portrait", true);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	public void onCancel(DialogInterface arg0) {
	}
	@Override
	public void onClick(int whichButton) {
		switch (whichButton) {
		// 相册
		case 0:
			Intent intentFromGallery = new Intent();
			intentFromGallery.setType("image/*"); // 设置文件类型
			intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
			break;
		// 相机
		case 1:
			Intent intentFromCapture = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// 判断存储卡是否可以用，可用进行存储
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				File file = new File(path, IMAGE_FILE_NAME);
				// Without mounted storage, the camera is started with no output path. The result
				// handler then repeats the storage check and shows a toast instead of cropping.
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			}
			startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
			break;
		}
	}
	/**
	 * Reads the cached request token, falling back to "" when none is stored.
	 */
	private String token() {
		String req_token = CacheUtils.getString(this, "req_token", "");
		return req_token;
	}
}
