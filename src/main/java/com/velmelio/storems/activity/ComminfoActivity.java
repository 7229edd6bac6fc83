/*
 * Lets a store owner add a product, or edit or delete an existing one, depending on the "TAG"
 * extra. Each of nine image slots opens an action sheet. The chosen gallery or camera image goes
 * to the system crop activity, is shown in its slot and is uploaded on a background thread. The
 * file name the server returns is stored in pics at the same index, and tag carries that slot
 * index from the click to the crop result. cate_id and spe are filled from the category and
 * specification screens through onActivityResult, and on submit pictures() joins the stored names
 * before the insert or update request is sent through post().
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品信息（店主添加 / 修改 / 删除商品）
 * TAG "1"：从我的商品进入，修改；TAG "5"：从我的店铺进入，添加
 */
public class ComminfoActivity extends Activity implements
		ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener {

	/* 拍照图片文件名称 */
	private static final String IMAGE_FILE_NAME = "image.jpg";
	/**
	 * onActivityResult uses these five distinct request codes to tell the gallery, camera, crop,
	 * category and specification results apart.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;//请求相册
	private static final int CAMERA_REQUEST_CODE = 1;//请求相机
	private static final int RESULT_REQUEST_CODE = 2;//请求切割图片
	private static final int CLASSIF_REQUEST_CODE = 3;//选择分类
	private static final int SPE_REQUEST_CODE = 4;//编辑规格
	/**
	 * post() appends the server function name to this base, e.g. URL + "StoreProductDelete".
	 */
	private static final String URL = "http://203.0.113.10:8080/ms/";

	private TextView txt_comminfo_back;
	private TextView txt_comminfo_del;
	private TextView txt_comminfo_ok;
	private TextView txt_comminfo_quxiao;
	private EditText edt_comminfo_shopname;
	private EditText edt_comminfo_num;
	private EditText edt_comminfo_pice;
	private EditText edt_comminfo_old_pice;
	private TextView edt_comminfo_guige;
	private TextView edt_comminfo_guigee;
	private EditText edt_comminfo_shuoming;
	/**
	 * Filled in Viewinit in the order of the ids array, so image_comminfo_tu[i] and pics[i] refer
	 * to the same slot.
	 */
	private ImageView[] image_comminfo_tu = new ImageView[9];
	// 每个图片位上传后的文件名
	private String[] pics = new String[9];
	// 当前选图的图片位 0..8
	private int tag = 0;

	/**
	 * True only in edit mode. It chooses update over insert, keeps the delete button visible and
	 * skips the category check.
	 */
	private boolean edit;
	/**
	 * goods_id is set only in edit mode; cate_id is set only by the category picker's result; spe
	 * comes from the Intent in edit mode or from the specification screen as a comma-joined list.
	 */
	private String goods_id;
	private String cate_id;
	private String spe;
	/**
	 * Created lazily by showCustomProgrssDialog and set back to null by DismissProgressDialog, so
	 * the next show builds a fresh dialog.
	 */
	private SFProgrssDialog m_customProgrssDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comminfo);
		App.getInstance().addActivity2List(this);
		Viewinit();
	}

	/**
	 * The dialog is made non-cancelable so the user cannot dismiss it while an upload runs;
	 * DismissProgressDialog, called from the upload callbacks, closes it.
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
	 * Binds the views, wires each image slot to the action sheet, prefills the form in edit mode
	 * and sets the handlers for back, cancel, category, specification, delete and submit.
	 */
	private void Viewinit() {
		txt_comminfo_back = (TextView) findViewById(R.id.txt_comminfo_back);
		txt_comminfo_del = (TextView) findViewById(R.id.txt_comminfo_del);
		txt_comminfo_ok = (TextView) findViewById(R.id.txt_comminfo_ok);
		txt_comminfo_quxiao = (TextView) findViewById(R.id.txt_comminfo_quxiao);
		edt_comminfo_shopname = (EditText) findViewById(R.id.edt_comminfo_shopname);
		edt_comminfo_num = (EditText) findViewById(R.id.edt_comminfo_num);
		edt_comminfo_pice = (EditText) findViewById(R.id.edt_comminfo_pice);
		edt_comminfo_old_pice = (EditText) findViewById(R.id.edt_comminfo_old_pice);
		edt_comminfo_guige = (TextView) findViewById(R.id.edt_comminfo_guige);
		edt_comminfo_guigee = (TextView) findViewById(R.id.edt_comminfo_guigee);
		edt_comminfo_shuoming = (EditText) findViewById(R.id.edt_comminfo_shuoming);
		int[] ids = { R.id.image_comminfo_tu_1, R.id.image_comminfo_tu_2,
				R.id.image_comminfo_tu_3, R.id.image_comminfo_tu_4,
				R.id.image_comminfo_tu_5, R.id.image_comminfo_tu_6,
				R.id.image_comminfo_tu_7, R.id.image_comminfo_tu_8,
				R.id.image_comminfo_tu_9 };
		for (int i = 0; i < ids.length; i++) {
			// n is copied on each pass so every listener keeps its own slot index; e.g. tapping
			// the third image sets tag to 2 before the sheet opens.
			final int n = i;
			image_comminfo_tu[i] = (ImageView) findViewById(ids[i]);
			image_comminfo_tu[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tag = n;
					ActionSheet.showSheet(ComminfoActivity.this,
							ComminfoActivity.this, ComminfoActivity.this);
				}
			});
		}

		Intent intent = getIntent();
		// Only the exact string "1" selects edit mode; any other or missing TAG means add.
		edit = "1".equals(intent.getStringExtra("TAG"));
		if (edit) {
			// 修改商品：填入原有信息
			goods_id = intent.getStringExtra("GOODS_ID");
			edt_comminfo_shopname.setText(intent.getStringExtra("goods_name"));
			edt_comminfo_num.setText(intent.getStringExtra("stock"));
			edt_comminfo_pice.setText(intent.getStringExtra("price"));
			edt_comminfo_old_pice.setText(intent.getStringExtra("old_price"));
			edt_comminfo_shuoming.setText(intent.getStringExtra("introduction"));
			spe = intent.getStringExtra("specification");
			edt_comminfo_guigee.setText(spe);
			// For "a.jpg,b.jpg", slots 0 and 1 get those names and load their images from the
			// picture server, and names past the ninth are ignored. Putting the names into pics
			// keeps existing images in the submission unless a slot is replaced.
			String pictures = intent.getStringExtra("pictures");
			if (!TextUtils.isEmpty(pictures)) {
				FinalBitmap finalBitmap = FinalBitmap.create(this);
				String[] ss = pictures.split(",");
				for (int i = 0; i < ss.length && i < pics.length; i++) {
					pics[i] = ss[i];
					finalBitmap.display(image_comminfo_tu[i],
							"http://203.0.113.10:8080/pictures/ms/" + ss[i]);
				}
			}
		} else {
			// 添加商品：没有删除
			txt_comminfo_del.setVisibility(View.GONE);
		}

		txt_comminfo_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txt_comminfo_quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		edt_comminfo_guige.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(ComminfoActivity.this,
						SelectClassifActivity.class), CLASSIF_REQUEST_CODE);
			}
		});
		// The current spe is passed so the specification screen can start from it; its result
		// replaces spe.
		edt_comminfo_guigee.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ComminfoActivity.this,
						SpecificationsActivity.class);
				intent.putExtra("spe", spe);
				startActivityForResult(intent, SPE_REQUEST_CODE);
			}
		});
		txt_comminfo_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Delete sends only the cached token and the goods_id from the Intent; post()
				// closes the screen on success.
				AjaxParams params = new AjaxParams();
				params.put("req_token", token());
				params.put("goods_id", goods_id);
				post("StoreProductDelete", params);
			}
		});
		txt_comminfo_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks below run in order, and only the first one that fails shows its
				// toast; nothing is sent until all of them pass.
				String pictures = pictures();
				if (edt_comminfo_shopname.getText().toString().equals("")) {
					Utils.showToast(ComminfoActivity.this, "请填写商品名称");
				} else if (edt_comminfo_pice.getText().toString().equals("")) {
					Utils.showToast(ComminfoActivity.this, "请填写商品价格");
				} else if (edt_comminfo_num.getText().toString().equals("")) {
					Utils.showToast(ComminfoActivity.this, "请填写商品库存");
				} else if (!edit && cate_id == null) {
					Utils.showToast(ComminfoActivity.this, "请选择商品分类");
				} else if (pictures.equals("")) {
					Utils.showToast(ComminfoActivity.this, "请至少上传一张商品图片");
				} else {
					AjaxParams params = new AjaxParams();
					params.put("req_token", token());
					params.put("goods_name", edt_comminfo_shopname.getText().toString());
					params.put("cate_id", cate_id);
					params.put("price", edt_comminfo_pice.getText().toString());
					params.put("old_price", edt_comminfo_old_pice.getText().toString());
					params.put("stock", edt_comminfo_num.getText().toString());
					params.put("spe", spe);
					params.put("introduction", edt_comminfo_shuoming.getText().toString());
					params.put("pictures", pictures);
					// Edit mode adds goods_id and calls the update function; add mode calls the
					// insert function with the same fields.
					if (edit) {
						params.put("goods_id", goods_id);
						post("StoreProductUpdate", params);
					} else {
						post("StoreProductInsert", params);
					}
				}
			}
		});
	}

	/** 已上传的图片名，逗号分隔 */
	private String pictures() {
		// Slots are scanned in order and empty ones are skipped, so gaps close up: pics {"a",
		// null, null, "b", ...} gives "a,b".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pics.length; i++) {
			if (!TextUtils.isEmpty(pics[i])) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(pics[i]);
			}
		}
		return sb.toString();
	}

	// 添加、修改、删除商品
	private void post(String funcName, AjaxParams params) {
		// The reply is parsed as JSON. retCode 2000 shows msg and closes the screen, 4005 goes to
		// Utils.loginInvalid, and any other code only shows msg; a network failure shows a fixed
		// toast.
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.post(URL + funcName, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("商品信息" + t);
				try {
					// A reply that is not valid JSON, or that lacks retCode or msg, ends in the
					// JSONException handler and is only printed.
					JSONObject json = new JSONObject((String) t);
					int retCode = json.getInt("retCode");
					String msg = json.getString("msg");
					if (retCode == 2000) {
						Utils.showToast(ComminfoActivity.this, msg);
						finish();
					} else if (retCode == 4005) {
						Utils.loginInvalid(ComminfoActivity.this);
					} else {
						Utils.showToast(ComminfoActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Utils.showToast(ComminfoActivity.this, "网络出现状况，请稍后再试");
			}
		});
	}

	/**
	 * Asks the system crop activity for a square 340×340 crop and has the bitmap returned in the
	 * result extras ("return-data"), which getImageToView reads under "data".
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
	 * Shows the cropped bitmap in the slot chosen by tag, then uploads it off the main thread.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			final Bitmap photo = extras.getParcelable("data");
			// tag is copied now because the user may pick another slot before the upload returns,
			// and the name must land in the slot that started the upload.
			final int n = tag;
			image_comminfo_tu[n].setImageDrawable(new BitmapDrawable(getResources(), photo));
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						YCFileUpload fileUpload = new YCFileUpload();
						fileUpload.uploadBitmap(
								"http://203.0.113.10:8080/ms/UploadServlet",
								"file", photo, new YCUploadCallBack() {

									@Override
									public void uploadSuccess(Object obj) {
										System.out.println("上传成功" + obj);
										try {
											JSONObject o = new JSONObject((String) obj);
											// The "data" value of the upload reply is the stored
											// file name that pictures() later joins.
											pics[n] = o.getString("data");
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候；两个选择页都返回 20000，按请求码区分
		if (resultCode != RESULT_CANCELED) {
			// Gallery and camera results both go on to cropping, and only the crop result starts
			// the upload.
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				// 判断存储卡是否可以用，可用进行存储
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// onClick asked the camera to write to DCIM/image.jpg, so the same path is
					// read back here for cropping.
					File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					File tempFile = new File(path, IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case RESULT_REQUEST_CODE:
				// The progress dialog is shown only when the crop actually returned data.
				if (data != null) {
					showCustomProgrssDialog("");
					getImageToView(data);
				}
				break;
			case CLASSIF_REQUEST_CODE:
				// The category picker returns its choice as the "id" and "title" extras.
				cate_id = data.getExtras().getString("id");
				edt_comminfo_guige.setText(data.getExtras().getString("title"));
				break;
			case SPE_REQUEST_CODE:
				ArrayList<String> list = data.getExtras().getStringArrayList("list");
				// e.g. the list ["Red", "Blue"] gives spe "Red,Blue".
				spe = TextUtils.join(",", list);
				edt_comminfo_guigee.setText(spe);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	/**
	 * Action sheet callback: button 0 opens the gallery, button 1 opens the camera, and any other
	 * value does nothing.
	 */
	@Override
	public void onClick(int whichButton) {
		switch (whichButton) {
		case 0:
			// 相册
			Intent intentFromGallery = new Intent();
			intentFromGallery.setType("image/*");
			intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
			break;
		case 1:
			// 拍照
			Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 判断存储卡是否可以用，可用进行存储
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// The output file is set only when external storage is mounted; otherwise the
				// camera is started without EXTRA_OUTPUT.
				File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				File file = new File(path, IMAGE_FILE_NAME);
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			}
			startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
			break;
		}
	}

	/** 读取缓存的req_token */
	private String token() {
		// Returns "" when no token has been cached.
		return CacheUtils.getString(this, "req_token", "");
	}
}
