/*
 * Lists charge records as rows showing the order number, start time, payment channel icon and
 * name, order state and a signed amount. Each row is built once through the view-holder pattern,
 * and on reuse only the bound values change. The state code both picks the status name and decides
 * the sign of the amount.
 */
package cn.belbeno.paypos.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.codes.PayHelper;
import cn.belbeno.paypos.model.ChargeInfo;
import cn.belbeno.paypos.util.CommonUtils;

public class ChargeListAdapter extends KBaseAdapter<ChargeInfo> {

    public ChargeListAdapter(Context context) {
        super(context);
    }

    /**
     * Both PAYMENT_TERM and STATE are parsed as integers, so each must be a decimal string; a null
     * or non-numeric value makes the bind throw.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d("sosopay", "ChargeListAdapter getView");
        ChargeListViewHolder holder = null;
        String state = "";
        if( convertView == null){
            holder = new ChargeListViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_trade_query, null);
            holder.orderId = (TextView)convertView.findViewById(R.id.orderId);
            holder.beginDate = (TextView)convertView.findViewById(R.id.beginDate);
            holder.channelName = (TextView)convertView.findViewById(R.id.channel);
            holder.amount = (TextView)convertView.findViewById(R.id.amt);
            holder.state = (TextView)convertView.findViewById(R.id.state);
            holder.channelIcon = (ImageView)convertView.findViewById(R.id.channel_icon);
            convertView.setTag(holder);
        }else{
            holder = (ChargeListViewHolder) convertView.getTag();
        }

        ChargeInfo info = this.items.get(position);
        String beginDate = info.getBEGIN_TIME_STR();
        state = info.getSTATE();
        holder.orderId.setText("订单号:" + info.getOut_trade_no());
        holder.beginDate.setText(beginDate);

        holder.channelIcon.setImageResource(CommonUtils.getPayIconRes(Integer.valueOf(info.getPAYMENT_TERM())));
        holder.channelName.setText(PayHelper.getChannelName(info.getPAYMENT_TERM()));
        holder.state.setText(PayHelper.getOrderStatusName(state));
        //状态码 >= 10 时金额显示为负
        if(Integer.parseInt(state) >= 10){
            // For example, state 12 makes the row show a minus sign before the fee from
            // PayHelper.centToYuan, while state 3 takes the else branch and gets a plus sign.
            holder.amount.setText("-" + PayHelper.centToYuan(info.getTotal_fee()));
        }else{
            holder.amount.setText("+" + PayHelper.centToYuan(info.getTotal_fee()));
        }
        Log.d("sosopay", "ChargeListAdapter getView end ");
        return convertView;
    }

    /**
     * The holder is a static nested class, so it keeps no reference to the adapter instance.
     */
    static class  ChargeListViewHolder{
        TextView orderId;
        TextView beginDate;
        TextView amount;
        TextView channelName;
        TextView state;
        ImageView channelIcon;
    }


}
