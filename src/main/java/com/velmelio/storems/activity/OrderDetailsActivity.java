/*
 * Shows one order, whose id comes from the launching Intent, and lets the user act on it according
 * to its status. onCreate binds the views and wires every listener in Viewinit, then
 * UserOrderQuery fetches the order, and onResume fetches it again on each return to the
 * foreground. The query's success callback fills the text views and the shared fields (status,
 * is_rem, store_phone, store_title, store_comment, store_id, orderlist) that later click handlers
 * and OrderAdapter read, so those handlers rely on a finished query. Paying copies the order
 * number and amount from the screen, lets the user choose balance or ZFBPayUtil in a dialog, and
 * finishes the activity on success.
 */
package com.velmelio.storems.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velmelio.storems.R;
import com.velmelio.storems.alipay.ZFBPayResult;
import com.velmelio.storems.alipay.ZFBPayUtil;
import com.velmelio.storems.domain.OrderDetailsbean;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.BaseDialog;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.Utils;

import io.rong.imkit.RongIM;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单详情
 */

public class OrderDetailsActivity extends Activity {

	/**
	 * Initialised with the activity itself; the payment handler's toasts and the CacheUtils reads
	 * in getReq_token and getRong_id use it.
	 */
	private Context context = OrderDetailsActivity.this;
	private String order_id;
	private String status;
	private TextView item_order_name;
	private TextView item_order_ordernum;
	private TextView item_order_time;
	private Button btn_storeordre_zhifu;
	private Button btn_storeordre_wancheng;
	private TextView txt_oeder_details_wuliu;
	private Button btn_storeordre_tuikuan;
	private TextView item_order_shouname;
	private TextView item_order_shouphone;
	private Button btn_storeordre_tixing;
	private TextView item_order_address;
	private ListView list_orderdetails;
	private RelativeLayout image_orderdetails_back;
	private LinearLayout lin_orderdetails_kefu;
	private TextView food_order_goodsprice;
	private List<OrderDetailsbean.Products> orderlist;// 订单食物列表
	private OrderAdapter myadapter;
	private String comment;
	private String is_rem;// 提醒发货
	private String store_phone;// 商户电话
	private String store_title;// 商户名字
	private String store_comment;
	private TextView txt_oeder_details_comment;
	private String store_id;
	/**支付*/
	private String sns, amount;
	/**
	 * The payment-method dialog; ZF replaces it with a new one each time the pay button is
	 * pressed.
	 */
	private Dialog builder;
	/**
	 * Payment choice read by the dialog's confirm button: 0 means balance and 1 means ZFBPayUtil.
	 * It starts at 0, so confirming without touching the radio group pays from the balance.
	 */
	private int index = 0;
	
	/**
	 * Built during construction on the main thread, so its messages run on the UI thread. Only
	 * ZFBPayUtil.SDK_PAY_FLAG is handled, with msg.obj expected to be the raw result String.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ZFBPayUtil.SDK_PAY_FLAG://支付宝支付
				ZFBPayResult payResult = new ZFBPayResult((String) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				System.out.println("resultInfo"+resultInfo);
				// Status "9000" shows the success toast, sets result code 2000 for the caller and
				// closes the screen. "8000" only shows the confirming toast and leaves the screen
				// open, and any other status shows the failure toast.
				if(resultStatus.equals("9000")){
					Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
					setResult(2000);
					finish();
				}else if(resultStatus.equals("8000")){
					Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_details);
		App.getInstance().addActivity2List(this);

		// 初始化控件
		Viewinit();
		// With no cached token the login screen opens on top without finishing this one. onResume
		// still sends the order query afterwards.
		if ("".equals(token())) {
			startActivity(new Intent(getApplicationContext(),LoginActivity.class));
		} else {
			// 我的订单查询
			UserOrderQuery();
		}
	}
	/**
	 * Finds the views and attaches every listener. It must run before any query, because the query
	 * callback writes into these views. The footer price view is bound only near the end, after
	 * the listeners.
	 */
	private void Viewinit() {
		// 接收订单号
		order_id = getIntent().getStringExtra("order_id");
		item_order_name = (TextView) findViewById(R.id.item_order_name);// 品牌名字
		item_order_ordernum = (TextView) findViewById(R.id.item_order_ordernum);// 订单编号
		item_order_time = (TextView) findViewById(R.id.item_order_time);// 订单时间
		btn_storeordre_zhifu = (Button) findViewById(R.id.btn_storeordre_zhifu);// 支付
		btn_storeordre_wancheng = (Button) findViewById(R.id.btn_storeordre_wancheng);// 完成
		txt_oeder_details_wuliu = (TextView) findViewById(R.id.txt_oeder_details_wuliu);// 物流
		btn_storeordre_tuikuan = (Button) findViewById(R.id.btn_storeordre_tuikuan);// 退款
		item_order_shouname = (TextView) findViewById(R.id.item_order_shouname);// 收货人姓名
		item_order_shouphone = (TextView) findViewById(R.id.item_order_shouphone);// 收货人电话
		btn_storeordre_tixing = (Button) findViewById(R.id.btn_storeordre_tixing);// 提醒发货
		item_order_address = (TextView) findViewById(R.id.item_order_address);// 收货人地址
		list_orderdetails = (ListView) findViewById(R.id.list_orderdetails);// 购买物品的列表
		txt_oeder_details_comment = (TextView) findViewById(R.id.txt_oeder_details_comment);// 评论
		image_orderdetails_back = (RelativeLayout) findViewById(R.id.image_orderdetails_back);// 返回
		lin_orderdetails_kefu = (LinearLayout) findViewById(R.id.lin_orderdetails_kefu);// 客服
		// 提醒发货点击事件
		btn_storeordre_tixing.setOnClickListener(new View.OnClickListener() {
			// is_rem comes from the last order query. "0" sends the reminder request, "1" shows
			// the already-reminded toast, and any other value does nothing.
			@Override
			public void onClick(View arg0) {
				// 商户订单提醒
				if (is_rem.equals("0")) {
					UserRemindSendout();
				} else if (is_rem.equals("1")) {
					Utils.showToast(OrderDetailsActivity.this, "您已经提醒过了，请耐心等待");
				}
			}

		});
		// 客服
		lin_orderdetails_kefu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到融云聊天界面
				if (TextUtils.isEmpty(getReq_token())) {
					Intent intent = new Intent(OrderDetailsActivity.this,LoginActivity.class);
					startActivityForResult(intent, 1111);
				} else {
					if (!TextUtils.isEmpty(getRong_id()) && RongIM.getInstance()!= null) {

						RongIM.getInstance().startPrivateChat(OrderDetailsActivity.this, store_phone,store_title);

					}
				}
			}
		});
		// 返回
		image_orderdetails_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 评论
		txt_oeder_details_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null store_comment (no store_comm value from the last query) opens the comment
				// screen; any value, even an empty string, counts as already commented.
				if(store_comment==null){
				Intent intent = new Intent(OrderDetailsActivity.this,
						OrderCommentActivity.class);
				intent.putExtra("order_id", order_id);
				startActivity(intent);
				}else{
					Utils.showToast(OrderDetailsActivity.this, "您 已经评论过此订单了");
				}
			}
		});

		image_orderdetails_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/* 支付 */
		btn_storeordre_zhifu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The order number and amount are read back from the text views the query filled
				// from order_sn and order_amount, so they hold whatever those views showed when
				// the button was tapped.
				sns = item_order_ordernum.getText().toString().trim();
				amount = food_order_goodsprice.getText().toString().trim();
				ZF();
			}
		});
		/* 完成 */
		btn_storeordre_wancheng.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Re-checks the cached token at click time, since it may have been cleared after
				// the screen opened.
				if ("".equals(token())) {
					startActivity(new Intent(getApplicationContext(),
							LoginActivity.class));
				} else {
					// 用户确认订单
					UserOrderConfirm();
				}
			}
		});
		// 跳转向物流信息界面
		txt_oeder_details_wuliu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the order id and a fixed tag are passed; DeliveryQueryActivity does its own
				// lookup.
				Intent intent = new Intent(OrderDetailsActivity.this,
						DeliveryQueryActivity.class);
				intent.putExtra("order_id", order_id);
				intent.putExtra("tag", "2");
				startActivity(intent);
			}
		});
		// The footer holds the order total and is added before any adapter is set, which older
		// ListView versions require. It takes the position just after the last product: with 3
		// products, rows 0 to 2 are goods and row 3 is the footer, which the click guard below
		// ignores.
		View view = getLayoutInflater().inflate(R.layout.foodview_item_orderdetails, null);
		list_orderdetails.addFooterView(view);
		food_order_goodsprice = (TextView) view.findViewById(R.id.food_order_goodsprice);
		// 点击跳转到商品详情
		list_orderdetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击的是底部金额栏，不是商品
				if (orderlist == null || position >= orderlist.size()) {
					return;
				}
				//获取到当前条目商品id
				String goods_id=orderlist.get(position).goods_id;
				Intent intent=new Intent(OrderDetailsActivity.this,GoodsDetailsActivity.class);
				intent.putExtra("goods_id", goods_id);
				intent.putExtra("store_id", store_id);
				startActivity(intent);
			}
		});
		//退款
		btn_storeordre_tuikuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到退款信息界面
				Intent intent = new Intent(OrderDetailsActivity.this,TuiInfoActivity.class);
				intent.putExtra("order_id", order_id);
				startActivity(intent);
				// Finishing here means Back from the refund screen skips this order page.
				finish();
			}
		});
	}

	/**
	 * 商户订单提醒
	 */
	private void UserRemindSendout() {
		// Sends the token and order id. On retCode 2000 it hides the remind button; any other code
		// only shows the failure toast. A response that is not valid JSON is printed and ignored.
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("req_token", token());
		params.put("order_id", order_id);
		http.post("http://203.0.113.10:8080/ms/UserRemindSendout", params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject json = new JSONObject((String) t);
					int retCode = json.getInt("retCode");
					if (retCode == 2000) {
						Utils.showToast(OrderDetailsActivity.this, "提醒成功");
						btn_storeordre_tixing.setVisibility(View.GONE);
					} else {
						Utils.showToast(OrderDetailsActivity.this, "提醒失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
		});
	}

	/**
	 * 用户订单详情
	 */
	private void UserOrderQuery() {
		// Runs from onCreate when a token exists and from every onResume. Only retCode 2000
		// updates the screen; other codes and JSON errors leave it as it was.
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("req_token", token());
		params.put("order_id", order_id);
		http.post("http://203.0.113.10:8080/ms/UserOrderQuery", params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				System.out.println("我的订单详情" + t);
				try {
					JSONObject json = new JSONObject((String) t);
					int retCode = json.getInt("retCode");
					if (retCode == 2000) {// 成功
						Gson gson = new Gson();
						OrderDetailsbean bean = gson.fromJson((String) t,OrderDetailsbean.class);
						//获取下单时间（秒），补成毫秒
						String time=bean.data.add_time+"000";
						//日期格式
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						//使用指定的格式化日期
						String date = sdf.format(new Date(Long.parseLong(time)));
						item_order_name.setText(bean.data.store_name);
						store_title=bean.data.store_name;
						//商户提醒发货状态
						is_rem=bean.data.is_rem;
						//商户电话
						store_phone=bean.data.store_contact;
						//商户订单编号
						item_order_ordernum.setText(bean.data.order_sn);
						//商户订单时间
						item_order_time.setText(date);
						//收货人姓名
						item_order_shouname.setText(bean.data.name);
						//收货人电话号码
						item_order_shouphone.setText(bean.data.contact);
						//收货人地址
						item_order_address.setText(bean.data.address);
						//订单金额
						food_order_goodsprice.setText(bean.data.order_amount);
						// 订单状态
						status = bean.data.order_status;
						//店铺是否评论
						store_comment=bean.data.store_comm;
						//根据订单状态显示按钮
						if(status.equals("4")){
								txt_oeder_details_comment.setVisibility(View.VISIBLE);
								btn_storeordre_tuikuan.setVisibility(View.VISIBLE);	
						}else if(status.equals("1")){
							btn_storeordre_zhifu.setVisibility(View.VISIBLE);
						}else if(status.equals("3")){
							btn_storeordre_wancheng.setVisibility(View.VISIBLE);
							txt_oeder_details_wuliu.setVisibility(View.VISIBLE);
						}else if(status.equals("2")){
							btn_storeordre_tixing.setVisibility(View.VISIBLE);
						}
						//店铺id
						store_id=bean.data.sid;
						// 商品列表
						orderlist = bean.data.products;
						myadapter = new OrderAdapter(OrderDetailsActivity.this);
						list_orderdetails.setAdapter(myadapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 用户确认完成订单
	 */
	private void UserOrderConfirm() {
		// Only retCode 2000 closes the screen; other codes are printed and nothing is shown to the
		// user. Network failures are printed only.
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("req_token", token());
		params.put("order_id", order_id);
		http.post("http://203.0.113.10:8080/ms/UserOrderConfirm", params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				System.out.println("我完成订单" + t);
				try {
					JSONObject json = new JSONObject((String) t);
					int retCode = json.getInt("retCode");
					if (retCode == 2000) {
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				System.out.println("我的完成订单错误" + strMsg);
			}
		});
	}

	/**
	 * 适配器 绑定数据
	 * 
	 */
	private class OrderAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public OrderAdapter(Context context) {
			this.mInflater = android.view.LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Counts only products; ListView adds the footer row itself.
			return orderlist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Standard recycling: a new row is inflated only when none is offered, and its child
			// views are cached in a ViewHolder stored as the view's tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_orderdetalis,
						null);
				holder = new ViewHolder();
				holder.txt_item_order_goods_name = (TextView) convertView.findViewById(R.id.txt_item_order_goods_name);// 商品名字

				holder.txt_item_order_goods_price = (TextView) convertView.findViewById(R.id.txt_item_order_goods_price);// 商品价格
				holder.txt_item_order_goods_context = (TextView) convertView.findViewById(R.id.txt_item_order_goods_context);// 商品规格
				holder.txt_item_order_goods_num = (TextView) convertView.findViewById(R.id.txt_item_order_goods_num);// 商品数量
				holder.txt_item_order_yanse = (TextView) convertView.findViewById(R.id.txt_item_order_yanse);// 颜色
				holder.txt_item_order_chima = (TextView) convertView.findViewById(R.id.txt_item_order_chima);// 尺码
				holder.image_item_order_goods_photo = (ImageView) convertView.findViewById(R.id.image_item_order_goods_photo);// 商品图片
				holder.btn_item_order_comm = (Button) convertView.findViewById(R.id.btn_item_order_comm);// 商品详情评论
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 给控件绑定数据
			holder.txt_item_order_goods_name.setText(orderlist.get(position).goods_name);
			holder.txt_item_order_goods_price.setText("￥"+ orderlist.get(position).price);
			holder.txt_item_order_goods_context.setText(orderlist.get(position).spe);
			holder.txt_item_order_goods_num.setText("x"+ orderlist.get(position).number);

			// 拿到图片
			final String photo = orderlist.get(position).picture;
			// picture may be a comma-separated list, and only the first name is shown:
			// "a.jpg,b.jpg" loads "a.jpg". An empty picture leaves the image view as it was.
			if (!TextUtils.isEmpty(photo)) {
				// 判断是否包含逗号
				if (photo.contains(",")) {
					String picture = photo.split(",")[0];
					FinalBitmap bitmap = FinalBitmap.create(OrderDetailsActivity.this);
					bitmap.display(holder.image_item_order_goods_photo,"http://203.0.113.10:8080/pictures/ms/"+picture);
				} else {
					FinalBitmap bitmap = FinalBitmap.create(OrderDetailsActivity.this);
					bitmap.display(holder.image_item_order_goods_photo,"http://203.0.113.10:8080/pictures/ms/"+photo);
				}
			}
			// 拿到评论状态
			comment = orderlist.get(position).comment;

			//判断订单状态 显示评论
			if(status.equals("4")){
			
			}else{
				// For any status other than "4" the per-item comment button is hidden; for "4" its
				// visibility is left as it is.
				holder.btn_item_order_comm.setVisibility(View.GONE);
			}
			// 评论点击事件
			holder.btn_item_order_comm.setOnClickListener(new View.OnClickListener() {
				// The listener is replaced on every bind, so the final position always matches the
				// row now shown. An empty comment string opens the goods comment screen; any other
				// value shows the already-commented toast.
				@Override
				public void onClick(View v) {
					if (orderlist.get(position).comment.equals("")) {
						Intent intent = new Intent(OrderDetailsActivity.this,GoodsCommentActivity.class);
						intent.putExtra("goods_name", orderlist.get(position).goods_name);// 商品名字
						intent.putExtra("goods_id", orderlist.get(position).goods_id);// 商品id
						intent.putExtra("price", orderlist.get(position).price);// 商品价格
						intent.putExtra("order_id", order_id);
						// Uses the same first-image rule as the display code above, so the comment
						// screen gets a single file name.
						if (photo.contains(",")) {
							String pic = photo.split(",")[0];
							intent.putExtra("photo", pic);// 图片
						} else {
							intent.putExtra("photo", photo);
						}
						startActivity(intent);
					} else {
						Utils.showToast(OrderDetailsActivity.this, "您评论过此商品了");
					}
				}
			});
			return convertView;
		}
	}

	// ListView设置
	public final class ViewHolder {
		/**
		 * Holds the row's child views so findViewById runs once per inflated row rather than on
		 * every bind.
		 */
		public TextView txt_item_order_goods_name;
		public TextView txt_item_order_goods_price;
		public TextView txt_item_order_goods_context;
		public TextView txt_item_order_goods_num;
		public TextView txt_item_order_yanse;
		public TextView txt_item_order_chima;
		public ImageView image_item_order_goods_photo;
		public Button btn_item_order_comm;
	}

	/**
	 * 获得req_token
	 */
	private String token() {
		// Defaults to "", so a missing token matches the "".equals checks in onCreate and the
		// confirm button.
		String req_token = CacheUtils.getString(this, "req_token", "");
		return req_token;
	}

	/**
	 * 获取req_token
	 */
	public String getReq_token() {
		// Reads the same req_token key as token(), but through the context field.
		return CacheUtils.getString(context, "req_token", "");
	}

	/**
	 * 获取融云id
	 */
	public String getRong_id() {
		// The cached chat id; the customer-service click opens a chat only when it is non-empty.
		return CacheUtils.getString(context, "rong_id", "");
	}
	@Override
	protected void onResume() {
		// Re-querying on each resume refreshes store_comm and the item comment values after
		// returning from the comment screens.
		super.onResume();
		// 我的订单查询
		UserOrderQuery();
	}
	/**
	 * 支付
	 */
	private void ZF() {
		
		// Inflated with a null parent, so the dialog alone sizes the view.
		View view=android.view.LayoutInflater.from(this).inflate(R.layout.dialog_select_buy, null);
		RadioGroup dialog_buy_group = (RadioGroup) view.findViewById(R.id.dialog_buy_group);
		RadioButton dialog_buy_zfb = (RadioButton) view.findViewById(R.id.dialog_buy_zfb);
		RadioButton dialog_buy_yue = (RadioButton) view.findViewById(R.id.dialog_buy_yue);
		TextView dialog_buy_diss=(TextView) view.findViewById(R.id.dialog_buy_diss);
		TextView dialog_buy_ok=(TextView) view.findViewById(R.id.dialog_buy_ok);

		
		//创建对话框
		builder = new BaseDialog(this);
		builder.setContentView(view);
		builder.show();
		
		
		//选择那种支付方式
		dialog_buy_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Radio ids are compared against the buttons' own ids, so any other checked id
				// leaves index unchanged.
				if(checkedId==dialog_buy_zfb.getId()){//支付宝支付id
					index = 1;
				}else if(checkedId==dialog_buy_yue.getId()){//余额
					index = 0;
				}
			}
		});
		dialog_buy_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Balance payment posts UserOrderPay. The other choice hands sns, amount, a fixed
				// "MS" string and the activity to ZFBPayUtil along with the handler, whose
				// SDK_PAY_FLAG case reads the result. The dialog closes in both cases; an index
				// other than 0 or 1 leaves it open.
				if (index == 0) {// 余额支付
					UserOrderPay();
					builder.dismiss();
				} else if (index == 1) {// 支付宝支付
					ZFBPayUtil.getPrePay(sns, amount, "MS",	OrderDetailsActivity.this, handler);
					builder.dismiss();
				}
			}
		});
		dialog_buy_diss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
	}
	/**
	 * 用户订单支付
	 */
	private void UserOrderPay() {
		// Sends the order number and amount read from the screen together with the token. On
		// retCode 2000 it shows the server's msg and finishes without setting a result code,
		// unlike the handler path. Other codes show the msg as well, and a response without msg is
		// caught as a JSONException and shows nothing.
		AjaxParams aparams = new AjaxParams();
		aparams.put("order_sn", sns);
		aparams.put("price", amount);
		aparams.put("req_token", getReq_token());
		FinalHttp http = new FinalHttp();
		http.post("http://203.0.113.10:8080/ms/UserOrderPay", aparams, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject json = new JSONObject((String) t);
					int retCode = json.getInt("retCode");
					String msg = json.getString("msg");
					if (retCode == 2000) {// 成功
						Utils.showToast(OrderDetailsActivity.this, msg);
						OrderDetailsActivity.this.finish();
						
					} else {// 失败
					Utils.showToast(OrderDetailsActivity.this, msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
