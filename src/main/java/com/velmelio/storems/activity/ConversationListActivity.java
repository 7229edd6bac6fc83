/*
 * Shows the conversation list screen, adds itself to App's activity list, and opens
 * MessageActivity when the message label is tapped.
 */
package com.velmelio.storems.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velmelio.storems.R;
import com.velmelio.storems.page.App;

/**
 * 会话列表页（聊天列表在首页的 ConversationListPage 中显示）
 */
public class ConversationListActivity extends FragmentActivity {
	private TextView txt_conversation_list_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_conversation_list);
		App.getInstance().addActivity2List(this);

		// This screen is not finished, so it stays below MessageActivity and back returns to it.
		txt_conversation_list_message = (TextView) findViewById(R.id.txt_conversation_list_message);
		txt_conversation_list_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ConversationListActivity.this, MessageActivity.class));
			}
		});
	}
}
