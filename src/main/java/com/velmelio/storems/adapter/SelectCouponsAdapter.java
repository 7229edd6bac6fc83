/*
 * Binds a list of coupon records to rows of the item_vouchers layout. The constructor keeps the
 * caller's list and context, and getCount reads the list size on every call, so later changes to
 * that list show once the list widget asks the adapter again. getView inflates a row only when no
 * recycled view is offered and keeps its child views in a ViewHolder stored as the view's tag. It
 * then fills the price, store name, end date and spending-limit text, and sets the background and
 * status markers from the coupon's status.
 */
package com.velmelio.storems.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmelio.storems.R;
import com.velmelio.storems.domain.CouponsTemplateQuerybean;

import java.util.List;

public class SelectCouponsAdapter extends BaseAdapter {
    private List<CouponsTemplateQuerybean.Data> coupons;
    private Context context;
    
    public SelectCouponsAdapter(Context context,List<CouponsTemplateQuerybean.Data> coupons){
        this.context=context;
        this.coupons=coupons;
    }
    @Override
    public int getCount() {
        // The list passed to the constructor must not be null, since its size is read here and
        // each row reads its entry by position.
        return coupons.size();
    }
    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row pays for inflation and the findViewById lookups. A recycled row takes its
        // holder from the tag, so each view is looked up once per inflated row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_vouchers, null);
            holder.item_txt_vouchers_name = (TextView) convertView
                    .findViewById(R.id.item_txt_vouchers_name);
            holder.item_image_vouchers_guoqi = (ImageView) convertView
                    .findViewById(R.id.item_image_vouchers_guoqi);
            holder.item_image_vouchers_tou = (RelativeLayout) convertView
                    .findViewById(R.id.item_image_vouchers_tou);
            holder.item_txt_vouchers_weiyong = (TextView) convertView
                    .findViewById(R.id.item_txt_vouchers_weiyong);
            holder.item_txt_vouchers_num = (TextView) convertView
                    .findViewById(R.id.item_txt_vouchers_num);
            holder.item_txt_vouchers_qixian = (TextView) convertView
                    .findViewById(R.id.item_txt_vouchers_qixian);
            holder.item_txt_vouchers_price = (TextView) convertView
                    .findViewById(R.id.item_txt_vouchers_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each text is rebuilt from the coupon on every bind, so a recycled row never shows the
        // previous coupon's values. For example, amount 10 and limit_amount 100 give the price
        // "￥10" and the line "店内满 100元可兑换10元".
        holder.item_txt_vouchers_price.setText("￥"+coupons.get(position).amount);
        holder.item_txt_vouchers_name.setText(coupons.get(position).store_name);
        holder.item_txt_vouchers_qixian.setText("期限截止至 :"+coupons.get(position).end_date);
        holder.item_txt_vouchers_num.setText("店内满 "+coupons.get(position).limit_amount+"元可兑换"+
                coupons.get(position).amount+"元");
        // status must not be null, because equals is called on it. "1" uses the pink background
        // and shows the unused label. "2" uses the grey background and shows the expired icon. "0"
        // uses the pink background and shows the unused label in grey (153,153,153). Any other
        // value sets none of these. A recycled row first drops the icon, label and grey of its
        // earlier coupon (the label takes the colour of the row's other texts).
        String status=coupons.get(position).status;
        holder.item_image_vouchers_guoqi.setVisibility(View.GONE);
        holder.item_txt_vouchers_weiyong.setVisibility(View.GONE);
        holder.item_txt_vouchers_weiyong.setTextColor(holder.item_txt_vouchers_num.getTextColors());
        if(status.equals("1")){
            holder.item_image_vouchers_tou.setBackgroundResource(R.drawable.youhui_fen);
            holder.item_txt_vouchers_weiyong.setVisibility(View.VISIBLE);
        }else if(status.equals("2")){
            holder.item_image_vouchers_tou.setBackgroundResource(R.drawable.youhui_hui);
            holder.item_image_vouchers_guoqi.setVisibility(View.VISIBLE);
        }else if(status.equals("0")){
            holder.item_image_vouchers_tou.setBackgroundResource(R.drawable.youhui_fen);
            holder.item_txt_vouchers_weiyong.setVisibility(View.VISIBLE);
            holder.item_txt_vouchers_weiyong.setTextColor(Color.rgb(153,153,153));
        }
        return convertView;
    }
    
    /**
     * One holder belongs to exactly one inflated row view and is reached through that view's tag.
     * Every field is assigned once, when the row is created.
     */
    public final class ViewHolder {
        public TextView item_txt_vouchers_price;
        public TextView item_txt_vouchers_name;
        public ImageView item_image_vouchers_guoqi;//已过期图标
        public RelativeLayout item_image_vouchers_tou;//背景图片
        public TextView item_txt_vouchers_weiyong;//未使用
        public TextView item_txt_vouchers_num;
        public TextView item_txt_vouchers_qixian;
    }
    
}
