/*
 * Lists pre-authorisation orders in the same trade query row layout that charge rows use. Each row
 * shows the order number, start time, channel icon and name, freeze status and amount. The channel
 * type string feeds both the icon lookup and the name lookup. The status code is mapped through
 * PayHelper's freeze status names.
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
import cn.belbeno.paypos.model.PrefundOrder;
import cn.belbeno.paypos.util.CommonUtils;

public class PreAuthOrderListAdapter extends KBaseAdapter<PrefundOrder>{
    
    public PreAuthOrderListAdapter(Context context) {
        super(context);
    }

    /**
     * The channel type must be a decimal integer string, because Integer.valueOf parses it for the
     * icon; null or any other text makes the bind throw.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d("sosopay", "PreAuthOrderListAdapter getView");
        PreAuthOrderListViewHolder holder = null;
        if( convertView == null){
            holder = new PreAuthOrderListViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_trade_query, null);
            holder.orderId = (TextView)convertView.findViewById(R.id.orderId);
            holder.beginDate = (TextView)convertView.findViewById(R.id.beginDate);
            holder.channelName = (TextView)convertView.findViewById(R.id.channel);
            holder.amount = (TextView)convertView.findViewById(R.id.amt);
            holder.state = (TextView)convertView.findViewById(R.id.state);
            holder.channelIcon = (ImageView)convertView.findViewById(R.id.channel_icon);
            convertView.setTag(holder);
        }else{
            holder = (PreAuthOrderListViewHolder) convertView.getTag();
        }


        PrefundOrder order = this.items.get(position);
        String beginTime = order.getBeginTime();
        String status = order.getStatus();
        String channel_type = order.getChannelType();
        // Unlike the charge rows, the order number label has no colon, and the amount gets no sign
        // and no cent conversion.
        holder.orderId.setText("订单号" + order.getOutRequestNo());
        holder.beginDate.setText(beginTime);

        holder.channelIcon.setImageResource(CommonUtils.getPayIconRes(Integer.valueOf(channel_type)));
        holder.channelName.setText(PayHelper.getChannelName(channel_type));
        holder.state.setText(PayHelper.getFreezeStatusName(status));
        // Concatenating with an empty string turns the amount into text whatever its type, so
        // setText receives a CharSequence.
        holder.amount.setText("" + items.get(position).getAmount());

        Log.d("sosopay", "PreAuthOrderListAdapter getView end ");
        return convertView;
    }

    static class  PreAuthOrderListViewHolder{
        TextView orderId;
        TextView beginDate;
        TextView channelName;
        TextView amount;
        TextView state;
        ImageView channelIcon;
    }

}
