/*
 * Shows the store registration agreement. Its text is read from the raw resource storeregist
 * through TxtReader into a TextView, and the back bar closes the screen.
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

public class StoreRegistAgreementActivity extends Activity {
	private TextView txt_storeregistagreement;
	private RelativeLayout txt_storeregistagreement_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_store_regist_agreement);
		App.getInstance().addActivity2List(this);
		Viewinit();
	}

	private void Viewinit() {
		txt_storeregistagreement = (TextView) findViewById(R.id.txt_storeregistagreement);
		txt_storeregistagreement_back = (RelativeLayout) findViewById(R.id.txt_storeregistagreement_back);
		// The whole resource is read synchronously inside onCreate, so the text is in place before
		// the screen is first drawn.
		InputStream inputStream = getResources().openRawResource(R.raw.storeregist);
		String string = TxtReader.getString(inputStream);
		txt_storeregistagreement.setText(string);
		txt_storeregistagreement_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
