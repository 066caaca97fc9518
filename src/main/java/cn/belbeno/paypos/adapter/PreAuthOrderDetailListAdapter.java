/*
 * Lists pre-authorisation order records as detail rows showing the request number, start time,
 * freeze status name and amount. Each bind reads the order from items by position and fills four
 * text views, with PayHelper mapping the status code to a freeze status name. The row layout has
 * an arrow image, and every bind hides it.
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

public class PreAuthOrderDetailListAdapter extends KBaseAdapter<PrefundOrder>{
    
    public PreAuthOrderDetailListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d("sosopay", "PreAuthOrderDetailListAdapter getView");
        PreAuthOrderDetailViewHolder holder = null;
        if( convertView == null){
            holder = new PreAuthOrderDetailViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_pre_auth_order, null);
            holder.orderId = (TextView)convertView.findViewById(R.id.orderId);
            holder.beginTime = (TextView)convertView.findViewById(R.id.beginTime);
            holder.state = (TextView)convertView.findViewById(R.id.state);
            holder.amount = (TextView)convertView.findViewById(R.id.amt);
            holder.arrow = (ImageView)convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(holder);
        }else{
            holder = (PreAuthOrderDetailViewHolder) convertView.getTag();
        }

        String beginTime = items.get(position).getBeginTime();

        String status = items.get(position).getStatus();
        holder.orderId.setText("交易号：" + items.get(position).getOutRequestNo());
        holder.beginTime.setText("交易时间：" + beginTime);
        holder.state.setText(PayHelper.getFreezeStatusName(status));
        // The amount gets a currency sign in front and is shown as stored, without the cent
        // conversion used by the statistic adapters.
        holder.amount.setText("￥" + items.get(position).getAmount());

        // INVISIBLE rather than GONE keeps the arrow's space in the row, so the other views keep
        // the positions they would have with the arrow shown.
        holder.arrow.setVisibility(View.INVISIBLE);

        Log.d("sosopay", "PreAuthOrderDetailListAdapter getView end ");
        return convertView;
    }

    static class  PreAuthOrderDetailViewHolder{
        TextView orderId;
        TextView beginTime;
        TextView amount;
        TextView state;
        ImageView arrow;
    }

}
