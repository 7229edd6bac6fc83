/*
 * Shows the checked-out goods, totals their price after coupons, and turns them into an order that
 * is paid from the account balance or through ZFB. initView reads the goods list from the intent
 * and builds the comma-joined cart ids, the distinct coupon ids and the total. The address picked
 * in AddressActivity comes back through onActivityResult. Submitting then calls createOrder, which
 * stores the returned amount and sns. ZF lets the user choose a payment path; both paths end by
 * setting result 2000 and finishing.
 */
package com.velmelio.storems.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velmelio.storems.R;
import com.velmelio.storems.adapter.BalanceAdapter;
import com.velmelio.storems.alipay.ZFBPayResult;
import com.velmelio.storems.alipay.ZFBPayUtil;
import com.velmelio.storems.domain.HttpCreateOrder;
import com.velmelio.storems.domain.Shoppings;
import com.velmelio.storems.page.App;
import com.velmelio.storems.utils.BaseDialog;
import com.velmelio.storems.utils.CacheUtils;
import com.velmelio.storems.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceActivity extends Activity implements OnClickListener {

	private Context context = this;
	
	@ViewInject(R.id.rl_set_addr)
	//设置收货地址
	private RelativeLayout setAddr;
	
	@ViewInject(R.id.tv_to_pay)
	//     提交订单
	private TextView tv_to_pay;
	
	@ViewInject(R.id.lv_balance)
//	高级列表,用来装商品
	private ListView lv_balance;
	//显示收货地址,无地址显示地址添加布局之前,有数据显示收货人及电话和地址
	
	@ViewInject(R.id.rl_address_layout1)
//	收货地址添加界面
	private RelativeLayout rl_address_layout1;
	
	@ViewInject(R.id.rl_address_layout2)
	//显示具体地址的界面
	private RelativeLayout rl_address_layout2;
//	用来展示收货的地址
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	
	@ViewInject(R.id.tv_total)
	// 总价
	private TextView tv_total;
	
	@ViewInject(R.id.tv_contact)
	//联系人与地址的电话号码
	private TextView tv_contact;
	
	// 接收传过来的集合
	private List<Shoppings> goodsList;
	/**
	 * addr_id and address are set only in onActivityResult; carts is built once in initView and
	 * stays null when the goods list is empty.
	 */
	private String addr_id, address, carts;
	/**
	 * Distinct, non-empty coupon ids in the order they first appear; createOrder joins them with
	 * commas.
	 */
	private ArrayList<String> couponsList;
	private double total = 0;//计算商品总的价格
	
	/**
	 * amount and sns are filled only by a successful createOrder, so ZF, UserOrderPay and the ZFB
	 * call must run after it.
	 */
	private String amount;//存储从后台返回来的生成订单的amount
	private String sns;//支付宝支付要用到订货编号
	private Dialog builder;	
	/**
	 * Defaults to 0, so pressing confirm without touching the radio group takes the balance path;
	 * the value stays in the field across repeated dialogs.
	 */
	private int index=0;//是余额还是支付宝支付 0是余额支付
	
	private RelativeLayout image_bance_back;//返回按钮
	
	/**
	 * Receives the payment outcome that ZFBPayUtil.getPrePay posts with what equal to SDK_PAY_FLAG
	 * and a String obj.
	 */
	@SuppressLint("HandlerLeak")
	private  Handler handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg) 
		{
			switch (msg.what) {
			
			
			case ZFBPayUtil.SDK_PAY_FLAG:
				ZFBPayResult payResult = new ZFBPayResult((String)msg.obj);
				// 支付宝返回此次支付结果
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				
				System.out.println("resultInfo" + resultInfo);
				// 判断resultStatus 为9000则代表支付成功
				if (resultStatus.equals("9000")) {
					Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
					setResult(2000);
					finish();
				} else {
					// "8000"代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
						setResult(2000);
						finish();
					} else {
						// 其他值就判断为支付失败
						Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
						setResult(2000);
						finish();
					}
				}
				break;

			default:
				break;
			}
		};
		
		
	};
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(handler!=null)
		{
			// Drops queued payment messages so handleMessage cannot call finish or show toasts
			// after the activity is gone.
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_balance);

		App.getInstance().addActivity2List(this);
		initView();
	}

	private void initView() {

		ViewUtils.inject(this);
		setAddr.setOnClickListener(this);
		tv_to_pay.setOnClickListener(this);

		// May be null; the totals loop is then skipped, but the adapter still receives the null
		// list.
		goodsList = (List<Shoppings>) getIntent().getSerializableExtra("goodsList");

		// 每个店铺选用的优惠券只在该店铺的第一件商品上减去一次面值,之后累加到总价当中.
		StringBuffer sb = new StringBuffer();// 连接字符串,生成订单需要
		couponsList = new ArrayList<String>();
		if (goodsList != null && goodsList.size() != 0) {// 集合不为空,直接从goodsList当中集合取
			// Example: items (price 10, qty 2, coupon c1, amount 5) and (price 3, qty 1, coupon
			// c1) give 20-5=15, then 15+3=18, because c1 is already in couponsList when the second
			// item is reached.
			for (Shoppings shoppings : goodsList) {
				// 生成订单的时候需要传入序列号id,取到购物车的序列号id
				String cartId = shoppings.getCartId();
				// 连接字符串,生成订单需要
				sb.append(cartId + ",");
				// 优惠券选中且还没有减过(不在集合当中),就减去金额
				if (shoppings.isCouponsSelected() && !couponsList.contains(shoppings.getCouponsID())) {
					// 优惠券已经使用,减去优惠券的面值
					total = total
							+ Double.parseDouble(shoppings.getGoodPrice())
							* Double.parseDouble(shoppings.getGoodNumber())
							- shoppings.getAmount();
				} else {
					// 如果没有使用优惠券,所有的商品都累加总价
					total = total + Double.parseDouble(shoppings.getGoodPrice())
							* Double.parseDouble(shoppings.getGoodNumber());
				}
				
				//相应的ID加入到集合当中,生成订单传
				String couponsID = shoppings.getCouponsID();
				//判断ID是否为空,是否存在集合当中 
				if(!TextUtils.isEmpty(couponsID)&&!couponsList.contains(couponsID)){
					couponsList.add(couponsID);
				}
			}
			
			//   总价
			tv_total.setText("总价:"+total);
		}
			
			// 截取字符串
		if (sb.length() > 0) {
				// Removes the trailing comma, so "a,b," becomes "a,b".
				carts = sb.toString().substring(0, sb.length() - 1);
		}
		
		BalanceAdapter adapter = new BalanceAdapter(context, goodsList);
		lv_balance.setAdapter(adapter);
		
		image_bance_back=(RelativeLayout) findViewById(R.id.image_bance_back);
		//  返回按钮
		image_bance_back.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
	}
	/**
	 * 生成订单
	 */
	private void createOrder() {
		HttpCreateOrder createOrder=new HttpCreateOrder();
		//优惠券ID
		String ids = "";
		// Joins with commas and adds no trailing separator, so [c1, c2] gives "c1,c2"; an empty
		// list gives "".
		for(int i = 0;i < couponsList.size();i++){
			if(i == couponsList.size() - 1){
				ids = ids + couponsList.get(i);
			}else{
				ids =ids + couponsList.get(i) + ",";
			}
		}
		
		createOrder.setAddr_id(addr_id);
		createOrder.setCarts(carts);
		createOrder.setCoupons(ids);
		createOrder.setReq_token(getReq_token());
		createOrder.genParams();
		
		Log.e("tag", createOrder.toString());
		FinalHttp finalHttp=new FinalHttp();
		finalHttp.post(createOrder.getFuncName(), createOrder, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					Log.e("tag", "生成订单----"+t.toString());
					
					JSONObject jsonObject=new JSONObject(t.toString());
					String retCode = jsonObject.getString("retCode");
					String msg = jsonObject.getString("msg");
					// Only code "2000" stores amount and sns and opens the payment choice; "4005"
					// does nothing, and any other code shows the server's msg.
					if ("2000".equals(retCode)) {
						amount = (String) jsonObject.getJSONObject("data").get("amount");
						sns = (String) jsonObject.getJSONObject("data").get("sns");
						//选择余额支付还是支付宝支付
						ZF();
					}else if("4005".equals(retCode)){
						
					}else{
						//提示错误信息
						Utils.showToast(context, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.e("tag", "访问接口失败");
			}
		});
		
	}
	
	/**
	 * Builds and shows the payment-choice dialog; the radio group writes index, and confirm reads
	 * it to pick balance or ZFB.
	 */
	private void ZF() {
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_select_buy, null);
		RadioGroup dialog_buy_group = (RadioGroup) view.findViewById(R.id.dialog_buy_group);
		final RadioButton dialog_buy_zfb = (RadioButton) view.findViewById(R.id.dialog_buy_zfb);
		final RadioButton dialog_buy_yue = (RadioButton) view.findViewById(R.id.dialog_buy_yue);
		TextView dialog_buy_diss = (TextView) view.findViewById(R.id.dialog_buy_diss);
		TextView dialog_buy_ok = (TextView) view.findViewById(R.id.dialog_buy_ok);
		
				
		builder = new BaseDialog(this);
		builder.setContentView(view);
		builder.show();
		//radioButton选择按钮 的绑定  确定按钮   取消按钮
		dialog_buy_group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == dialog_buy_zfb.getId()){
					
					index = 1;
				}else if(checkedId == dialog_buy_yue.getId()){
					
					index = 0;
				}
				
			}
		});
		//确定操作事件
		dialog_buy_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
//				选择余额支付
				if(index==0)
				{
					UserOrderPay();
					builder.dismiss();
				}
//				选择支付宝支付
				else if(index==1)
				{
					// The result comes back later through handler, which finishes the activity.
					ZFBPayUtil.getPrePay(sns, amount, "MS", BalanceActivity.this, handler);
					builder.dismiss();
				}
			}
		});
		//取消操作事件
		dialog_buy_diss.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		
	}
	
	
	/**
	 * Pays the order created by createOrder from the account balance, using its sns and amount
	 * along with the login token.
	 */
	private void UserOrderPay() {
		AjaxParams params=new AjaxParams();
		params.put("order_sn", sns);
		params.put("price", amount);
		params.put("req_token",getReq_token());
		FinalHttp finalHttp=new FinalHttp();
		finalHttp.post("http://203.0.113.10:8080/ms/UserOrderPay", params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject json=new JSONObject((String)t);
					int retCode=json.getInt("retCode");
					String msg=json.getString("msg");
					// Both branches toast the server message, set result 2000 and finish; a
					// response that is not valid JSON is only logged.
					if (retCode==2000) {
						Utils.showToast(BalanceActivity.this,msg);
						setResult(2000);
						finish();
					}else {
						Utils.showToast(BalanceActivity.this,msg);
						setResult(2000);
						finish();	
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
				
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 设置收货地址
		case R.id.rl_set_addr:
			Intent intent = new Intent(context, AddressActivity.class);
			startActivityForResult(intent, 1000);
			break;

		// 提交订单
		case R.id.tv_to_pay:
			// 在提交订货的时候需要判断 有没有添加收货地址 看到在不在已经添加收货地址进去到布局中
			
			if (TextUtils.isEmpty(address)) {
				Utils.showToast(context, "请选择收货地址...");
			} else {
				
				// An empty token means no login; the user is sent to LoginActivity and must press
				// submit again afterwards.
				if ("".equals(getReq_token())) {
					//如果没有登陆
					startActivity(new Intent(getApplicationContext(),
							LoginActivity.class));
				} else {
					//是不是登录代表了能不能生成订单
					//去创建订单
					createOrder();
				}
			}
			break;

		default:
			break;
		}
	}

	private String getReq_token() 
	{
		// Returns "" when no token is cached; callers treat that as logged out.
		return CacheUtils.getString(context, "req_token", "");
	}

	/**
	 * 返回之前的操作.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Keyed on resultCode 1000, not requestCode; it swaps the add-address layout for the
		// filled one.
		if (resultCode == 1000) {
			addr_id = data.getStringExtra("addr_id");
			address = data.getStringExtra("address");
			String contact = data.getStringExtra("contact");
			String phone = data.getStringExtra("phone");
			tv_address.setText(address);
			rl_address_layout1.setVisibility(View.GONE);
			rl_address_layout2.setVisibility(View.VISIBLE);
			tv_contact.setText(contact + "  " + phone);
		}
	}
}
