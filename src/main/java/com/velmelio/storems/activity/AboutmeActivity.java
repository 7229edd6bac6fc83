/*
 * Shows an about screen built from two server queries. One query fills two contact rows with
 * titles and chat ids, and the other fills a list of question titles. onCreate issues both POSTs
 * and then binds views in viewinit. The success callbacks parse the JSON, act only on replies
 * whose retCode is 2000, and store the results in fields that the click handlers and MyAdapter
 * read later. Tapping a question opens TheproblemActivity with its title and message; tapping a
 * contact row either sends the user to LoginActivity when no req_token is cached or opens a RongIM
 * private chat.
 */
package com.velmelio.storems.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velmelio.storems.R;
import com.velmelio.storems.domain.SettingQuestionsQuerybean;
import com.velmelio.storems.domain.SettingServiceQuerybean;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于我们
 *
 */
public class AboutmeActivity extends Activity {

    private RelativeLayout image_aboutme_back;
    private MyListView aboutme_listview;
    /**
     * Question entries from SettingQuestionsQuery. This stays null until that reply arrives with
     * retCode 2000, and both the list click handler and MyAdapter index into it.
     */
    private List<SettingQuestionsQuerybean.Data> wenlist;
    private MyAdapter myadapter;
    private RelativeLayout aboutme_mai_jing;
    private RelativeLayout aboutme_mai_lei;
    /**
     * Contact entries from SettingServiceQuery; only its first two items are read.
     */
    private List<SettingServiceQuerybean.Data> list;
    private TextView about_mai;
    private TextView about_mai_1;
    /**
     * Chat target and display title for the aboutme_mai_lei row, taken from entry 0; mobile_2 and
     * title_2 come from entry 1 and serve aboutme_mai_jing. The click handlers skip the chat while
     * the mobile value is still null.
     */
    private String mobile_1;
    private String mobile_2;
    private String title_1;
    private String title_2;

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must follow requestWindowFeature, because Android requires window features to be
        // requested before the content view is set.
        setContentView(R.layout.activity_aboutme);
        App.getInstance().addActivity2List(this);
        // Both requests are only started here. Their callbacks write to views that viewinit
        // assigns, so they rely on running after viewinit has returned.
        SettingServiceQuery();
        SettingQuestionsQuery();
        viewinit();
    }

    private void viewinit() {
        aboutme_listview = (MyListView) findViewById(R.id.aboutme_listview);
        aboutme_mai_lei = (RelativeLayout) findViewById(R.id.aboutme_mai_lei);
        about_mai = (TextView) findViewById(R.id.about_mai);
        about_mai_1 = (TextView) findViewById(R.id.about_mai_1);
        aboutme_mai_jing = (RelativeLayout) findViewById(R.id.aboutme_mai_jing);
        image_aboutme_back = (RelativeLayout) findViewById(R.id.image_aboutme_back);
        aboutme_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes wenlist directly, matching the adapter, which builds row i
                // from wenlist.get(i).
                String title = wenlist.get(position).title;
                String content = wenlist.get(position).message;
                Intent intent = new Intent(AboutmeActivity.this, TheproblemActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("content", content);
                startActivity(intent);
            }
        });
        image_aboutme_back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                finish();
            }
        });
        aboutme_mai_lei.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // An empty cached token means not logged in; this includes a token that was never
                // stored, since getReq_token defaults to "". The login screen is started with
                // request code 1111.
                if(TextUtils.isEmpty(getReq_token())){
                    Intent intent=new Intent(AboutmeActivity.this,LoginActivity.class);
                    startActivityForResult(intent,1111);
                }else {
                    // Both a cached rong_id and a loaded contact are needed; if either is missing,
                    // the tap does nothing and shows no message.
                    if (!TextUtils.isEmpty(getRong_id()) && mobile_1 != null){
                        // No chat is started while RongIM has no instance.
                        if(RongIM.getInstance() == null){
                            return;
                        }else{
                            RongIM.getInstance().startPrivateChat(
                                    AboutmeActivity.this,
                                    mobile_1,
                                    title_1);
                        }
                    }
                }
            }
        });
        // Same flow as the aboutme_mai_lei handler, but it uses the second contact entry's
        // mobile_2 and title_2.
        aboutme_mai_jing.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                if(TextUtils.isEmpty(getReq_token())){
                    Intent intent=new Intent(AboutmeActivity.this,LoginActivity.class);
                    startActivityForResult(intent,1111);
                }else {
                    if (!TextUtils.isEmpty(getRong_id()) && mobile_2 != null){
                        if(RongIM.getInstance() == null){
                            return;
                        }else {
                            RongIM.getInstance().startPrivateChat(
                                    AboutmeActivity.this,
                                    mobile_2,
                                    title_2);
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts with no parameters. On a 2000 reply it maps the whole body with Gson into
     * SettingServiceQuerybean and copies entries 0 and 1 into the two contact rows and the chat
     * fields. Other codes and JSON parse errors leave the rows and fields unchanged.
     */
    private void SettingServiceQuery() {
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.post("http://203.0.113.1:8080/ms/SettingServiceQuery",
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        JSONObject json;
                        try {
                            // The response is cast to String, so the callback expects a text body.
                            // The body is parsed twice: once with JSONObject for retCode and again
                            // with Gson for the typed bean.
                            json = new JSONObject((String) t);
                            int retCode = json.getInt("retCode");
                            if (retCode == 2000) {
                                Gson gson = new Gson();
                                SettingServiceQuerybean bean = gson.fromJson((String) t, SettingServiceQuerybean.class);
                                list = bean.data;
                                // Entry 0 feeds about_mai, mobile_1 and title_1; entry 1 feeds
                                // about_mai_1, mobile_2 and title_2.
                                about_mai.setText(list.get(0).title);
                                about_mai_1.setText(list.get(1).title);
                                mobile_1 = list.get(0).mobile;
                                mobile_2 = list.get(1).mobile;
                                title_1 = list.get(0).title;
                                title_2 = list.get(1).title;
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Posts with no parameters and, on retCode 2000, replaces wenlist and attaches a new
     * MyAdapter, so the list shows nothing until this reply succeeds.
     */
    private void SettingQuestionsQuery() {
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.post("http://203.0.113.1:8080/ms/SettingQuestionsQuery",
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        System.out.println("我的库福数据" + t);
                        JSONObject json;
                        try {
                            json = new JSONObject((String) t);
                            int retCode = json.getInt("retCode");
                            if (retCode == 2000) {
                                Gson gson = new Gson();
                                SettingQuestionsQuerybean bean = gson.fromJson((String) t, SettingQuestionsQuerybean.class);
                                wenlist = bean.data;
                                // A new adapter is built on each successful reply. It reads
                                // wenlist through the outer instance rather than holding its own
                                // copy, so wenlist must be assigned first.
                                myadapter = new MyAdapter(AboutmeActivity.this);
                                aboutme_listview.setAdapter(myadapter);
                                myadapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Row adapter over the outer wenlist field. It holds no data of its own, so whatever wenlist
     * holds is what it shows after a refresh.
     */
    public class MyAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public MyAdapter(Context c) {
            inflater = LayoutInflater.from(c);
        }

        public int getCount() {
            // The row count tracks the size of wenlist; the adapter is attached only after wenlist
            // has been set.
            return wenlist.size();
        }

        /**
         * getItem and getItemId return null and 0; clicks are resolved by position against wenlist
         * instead.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call without reusing convertView, and sets only the
            // title text of the entry at position.
            View view = inflater.inflate(R.layout.item_aboutme, null);
            TextView item_aboutme_title = (TextView) view.findViewById(R.id.item_aboutme_title);
            item_aboutme_title.setText(wenlist.get(position).title);
            return view;
        }
    }
    // 获取 req_token
    public String getReq_token() {
        // Reads the cached login token through CacheUtils, returning "" when none is stored;
        // callers treat "" as logged out.
        String req_token = CacheUtils.getString(this, "req_token", "");
        return req_token;
    }
    //融云id
    public String getRong_id(){
        // Returns "" when no chat id is cached, which makes the contact rows ignore taps.
        String rong_id = CacheUtils.getString(this, "rong_id", "");
        return rong_id;
    }
}
