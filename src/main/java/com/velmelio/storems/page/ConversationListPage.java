package com.velmelio.storems.page;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmelio.storems.R;
import com.velmelio.storems.activity.MessageActivity;
import com.velmelio.storems.base.BasePage;
import com.velmelio.storems.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * 聊天和消息页：系统/订单消息入口 + 融云会话列表
 */
public class ConversationListPage extends BasePage {
	// initView 在父类构造方法中执行，所以这些字段不能带初始值
	private RelativeLayout rel_chat_message;
	private ListView list_chatpage;
	private List<Conversation> list;
	private MyAdapter myAdapter;

	public ConversationListPage(FragmentActivity activity) {
		super(activity);
	}

	@Override
	public View initView() {
		View view = View.inflate(activity, R.layout.chatpage_view, null);
		rel_chat_message = (RelativeLayout) view.findViewById(R.id.rel_chat_message);
		list_chatpage = (ListView) view.findViewById(R.id.list_chatpage);
		rel_chat_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, MessageActivity.class));
			}
		});
		list_chatpage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Conversation conversation = list.get(position);
				RongIM.getInstance().startPrivateChat(activity,
						conversation.getTargetId(), conversation.getConversationTitle());
			}
		});
		return view;
	}

	@Override
	public void initData() {
		list = RongIMClient.getInstance().getConversationList();
		if (list == null) {
			list = new ArrayList<Conversation>();
		}
		myAdapter = new MyAdapter();
		list_chatpage.setAdapter(myAdapter);
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(activity, R.layout.item_chat, null);
				holder = new ViewHolder();
				holder.item_txt_name = (TextView) convertView.findViewById(R.id.item_txt_name);
				holder.item_txt_xiaoxi = (TextView) convertView.findViewById(R.id.item_txt_xiaoxi);
				holder.item_txt_time = (TextView) convertView.findViewById(R.id.item_txt_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Conversation conversation = list.get(position);
			holder.item_txt_name.setText(conversation.getConversationTitle());
			holder.item_txt_xiaoxi.setText(conversation.getTargetId());
			holder.item_txt_time.setText(Utils.timeStamp2Time(conversation.getSentTime() + ""));
			return convertView;
		}
	}

	private static class ViewHolder {
		TextView item_txt_name, item_txt_xiaoxi, item_txt_time;
	}
}
