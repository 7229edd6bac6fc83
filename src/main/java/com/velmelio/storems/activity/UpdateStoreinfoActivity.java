/*
 * Lets the user edit a store's name and address, replace its photo, and send the changes to the
 * server. The current values arrive as Intent extras in Viewinit, and only some fields are left
 * editable. Tapping the photo opens an ActionSheet whose onClick starts the gallery or the camera.
 * onActivityResult passes that result to a 1:1 crop, then to getImageToView, which shows the image
 * and uploads it on a background thread. The server's reply to the upload replaces pic_1, and
 * StoreUpdateInfo later posts pic_1 with the name, address and cached token.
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

public class UpdateStoreinfoActivity extends Activity implements ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener {

    /**
     * The camera writes to, and the result handler reads back from, this one name in the public
     * DCIM folder, so each capture overwrites the last.
     */
    private static final String IMAGE_FILE_NAME = "image.jpg"; //临时头像文件
    private static final int IMAGE_REQUEST_CODE = 0;//请求相册
    private static final int CAMERA_REQUEST_CODE = 1;//请求相机
    private static final int RESULT_REQUEST_CODE = 2;//请求切割图片
    private ImageView iamge_updatestore_head;
    private RelativeLayout image_updatestore_back;
    private EditText edt_updatestore_storename;
    private EditText edt_updatestore_storeaddr;
    private EditText edt_updatestore_name;
    private EditText edt_updatestore_phone;
    private EditText edt_updatestore_idcard;
    private EditText edt_updatestore_zfb;
    private EditText edt_updatestore_email;
    /**
     * Server-side photo name that StoreUpdateInfo sends; starts as the "photo" extra and is
     * replaced by the name the upload callback returns.
     */
    private String pic_1;
    private Button btn_updatestore_ok;
    /**
     * Created lazily by showCustomProgrssDialog and set back to null on dismiss, so the next show
     * builds a fresh dialog.
     */
    private SFProgrssDialog m_customProgrssDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update_storeinfo);
        App.getInstance().addActivity2List(this);
        Viewinit();
    }

    @SuppressWarnings("deprecation")
    private final void showCustomProgrssDialog(String msg) {
        if (m_customProgrssDialog == null) {
            m_customProgrssDialog = SFProgrssDialog.createProgrssDialog(this);
        }

        if (null != m_customProgrssDialog) {
            m_customProgrssDialog.setMessage(msg);
            m_customProgrssDialog.show();
            // Not cancelable, so the dialog stays up until an upload callback calls
            // DismissProgressDialog.
            m_customProgrssDialog.setCancelable(false);
        }
    }

    private final void DismissProgressDialog() {
        if (m_customProgrssDialog != null) {
            m_customProgrssDialog.dismiss();
            m_customProgrssDialog = null;
        }
    }

    private void Viewinit() {

        FinalBitmap finalBitmap = FinalBitmap.create(UpdateStoreinfoActivity.this);
        Intent intent = getIntent();
        iamge_updatestore_head = (ImageView) findViewById(R.id.iamge_updatestore_head);
        image_updatestore_back = (RelativeLayout) findViewById(R.id.image_updatestore_back);
        edt_updatestore_name = (EditText) findViewById(R.id.edt_updatestore_name);
        edt_updatestore_phone = (EditText) findViewById(R.id.edt_updatestore_phone);
        edt_updatestore_idcard = (EditText) findViewById(R.id.edt_updatestore_idcard);
        edt_updatestore_zfb = (EditText) findViewById(R.id.edt_updatestore_zfb);
        edt_updatestore_email = (EditText) findViewById(R.id.edt_updatestore_email);
        edt_updatestore_storename = (EditText) findViewById(R.id.edt_updatestore_storename);
        edt_updatestore_storeaddr = (EditText) findViewById(R.id.edt_updatestore_storeaddr);
        btn_updatestore_ok = (Button) findViewById(R.id.btn_updatestore_ok);

        // The image URL is the server's picture path plus the "photo" extra, and the same value
        // seeds pic_1, so saving without a new photo resends the old name.
        finalBitmap.display(iamge_updatestore_head, "http://203.0.113.1:8080/pictures/ms/" + intent.getStringExtra("photo"));
        pic_1 = intent.getStringExtra("photo");
        edt_updatestore_storename.setText(intent.getStringExtra("store_name"));
        edt_updatestore_storeaddr.setText(intent.getStringExtra("address"));
        edt_updatestore_name.setText(intent.getStringExtra("name"));
        edt_updatestore_phone.setText(intent.getStringExtra("phone"));
        edt_updatestore_idcard.setText(intent.getStringExtra("id_card"));
        edt_updatestore_zfb.setText(intent.getStringExtra("alipay"));
        edt_updatestore_email.setText(intent.getStringExtra("email"));
        // Store name, address and phone stay focusable; the other fields are display-only.
        edt_updatestore_name.setFocusable(false);
        edt_updatestore_idcard.setFocusable(false);
        edt_updatestore_idcard.setFocusable(false);
        edt_updatestore_zfb.setFocusable(false);
        edt_updatestore_email.setFocusable(false);

        image_updatestore_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iamge_updatestore_head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 选择显示框
                ActionSheet.showSheet(UpdateStoreinfoActivity.this, UpdateStoreinfoActivity.this, UpdateStoreinfoActivity.this);
            }
        });

        btn_updatestore_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both the address and the store name must be non-empty; the photo and token
                // checks run only after that.
                if (!edt_updatestore_storeaddr.getText().toString().equals("") && !edt_updatestore_storename.getText().toString().equals("")) {

                    // pic_1 is null only when no "photo" extra was passed and no upload has yet
                    // set it.
                    if (pic_1 == null) {
                        Utils.showToast(UpdateStoreinfoActivity.this, "请您选择店铺头像");
                        return;
                    }

                    // CacheUtils returns "" when no token is stored under "req_token", and the
                    // user is then sent to LoginActivity instead of posting.
                    if ("".equals(token())) {
                        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        return;
                    }
                    StoreUpdateInfo();
                } else {
                    Utils.showToast(UpdateStoreinfoActivity.this, "请您填写完整");
                }
            }
        });
    }

    // 修改资料
    private void StoreUpdateInfo() {
        FinalHttp fh = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("req_token", token());
        params.put("store_name", edt_updatestore_storename.getText().toString());
        params.put("address", edt_updatestore_storeaddr.getText().toString());
        params.put("store_photo", pic_1);

        fh.post("http://203.0.113.1:8080/ms/StoreUpdateInfo", params, new AjaxCallBack<Object>() {

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                System.out.println("更新的数据" + t);
                try {
                    // The response is cast to String and parsed; a JSONException is only printed,
                    // so no toast is shown for it.
                    int retCode = (new JSONObject((String) t)).getInt("retCode");

                    // 2000 shows a success toast and closes the screen, 4005 is handed to
                    // Utils.loginInvalid, and any other code shows a failure toast.
                    if (retCode == 2000) {
                        Utils.showToast(UpdateStoreinfoActivity.this, "修改成功");
                        finish();
                    } else if (retCode == 4005) {
                        Utils.loginInvalid(UpdateStoreinfoActivity.this);
                    } else {
                        Utils.showToast(UpdateStoreinfoActivity.this, "修改失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 340);
        intent.putExtra("outputY", 340);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * 保存裁剪之后的图片数据
     *
     * @param data
     */
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            Drawable drawable = new BitmapDrawable(getResources(), photo);

            iamge_updatestore_head.setImageDrawable(drawable);

            new Thread() {
                @Override
                public void run() {
                    try {
                        YCFileUpload fileuoad = new YCFileUpload();
                        fileuoad.uploadBitmap("http://203.0.113.1:8080/ms/UploadServlet", "file", photo, new YCUploadCallBack() {

                            @Override
                            public void uploadSuccess(Object t) {
                                System.out.println("上传成功" + t);
                                try {
                                    String filee = (new JSONObject((String) t)).getString("data");
                                    pic_1 = filee;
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
                        }
                        );
                    } catch (Exception e) {
                    }
                }
            }.start();


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { // 如果返回码是可以用的
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    // For a gallery pick, the returned content Uri is cropped directly.
                    startPhotoZoom(data.getData());
                    break;
                case CAMERA_REQUEST_CODE:
                    // For the camera, the returned Intent is not read; the photo is taken from the
                    // DCIM file that onClick named as EXTRA_OUTPUT.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File path = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DCIM);
                        File tempFile = new File(path, IMAGE_FILE_NAME);
                        startPhotoZoom(Uri.fromFile(tempFile));
                    } else {
                        Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case RESULT_REQUEST_CODE: // 图片缩放完成后
                    if (data != null) {
                        // The dialog is opened before the upload starts and is closed by the
                        // upload callbacks in getImageToView.
                        this.showCustomProgrssDialog("");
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

    @Override
    public void onClick(int whichButton) {
        switch (whichButton) {
            case 0:
                Intent intentFromGallery = new Intent();
                intentFromGallery.setType("image/*"); // 设置文件类型
                intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                break;
            case 1:
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 判断存储卡是否可以用，可用进行存储
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File path = Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, IMAGE_FILE_NAME)));
                }
                startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                break;
        }
    }

    private String token() {
        return CacheUtils.getString(this, "req_token", "");
    }

}
