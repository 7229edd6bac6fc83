/*
 * Displays the registration agreement text and closes when the back control is tapped. The text is
 * read from the raw resource regist through TxtReader and placed in a single TextView.
 * RegistActivity opens this screen when the agreement box is ticked.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmelio.storems.R;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.TxtReader;

import java.io.InputStream;

//注册协议
public class RegistAgreementActivity extends Activity {
	
	private TextView txt_registagreement;
	private RelativeLayout txt_registagreement_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regist_agreement);
		App.getInstance().addActivity2List(this);
		Viewinit();
	}

	private void Viewinit() {
		txt_registagreement = (TextView) findViewById(R.id.txt_registagreement);//协议注册
		txt_registagreement_back = (RelativeLayout) findViewById(R.id.txt_registagreement_back);//返回键
		
		//协议文件
		InputStream inputStream = getResources().openRawResource(R.raw.regist);

		// The whole file is turned into one string and set on the TextView at once, so the full
		// agreement is in memory while the screen shows.
		String string = TxtReader.getString(inputStream);
		txt_registagreement.setText(string);
		//返回键
		txt_registagreement_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
