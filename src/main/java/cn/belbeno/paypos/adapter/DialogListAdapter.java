/*
 * Binds statistical charge summaries into dialog rows that show the transaction type, payment
 * channel, record count and amount. PayHelper turns the transaction type and payment term codes
 * into display names. The amount is converted by PayHelper.centToYuan and then given a yuan
 * suffix.
 */
package cn.belbeno.paypos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.codes.PayHelper;
import cn.belbeno.paypos.model.StatisticalChargeInfo;

public class DialogListAdapter extends KBaseAdapter<StatisticalChargeInfo>{

    public DialogListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DialogListViewHolder holder = null;
        if( convertView == null){
            holder = new DialogListViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.dialog_statistical_item, null);
            holder.transType = (TextView)convertView.findViewById(R.id.dialog_statistical_item_date);
            holder.channelName = (TextView)convertView.findViewById(R.id.dialog_statistical_item_channel);
            holder.num = (TextView)convertView.findViewById(R.id.dialog_statistical_item_num);
            holder.amount = (TextView)convertView.findViewById(R.id.dialog_statistical_item_amt);
            convertView.setTag(holder);
        }else{
            holder = (DialogListViewHolder) convertView.getTag();
        }

        // Both codes are handed to PayHelper as strings. Nothing here parses them as integers, so
        // unlike the channel adapters this bind has no NumberFormatException path.
        String channelNum = items.get(position).getPaymentTerm();
        String stateNum = items.get(position).getTransType();

        holder.transType.setText(PayHelper.getOrderStatusName(stateNum));
        holder.channelName.setText(PayHelper.getChannelName(channelNum));
        holder.num.setText(items.get(position).getNum());
        // The suffix is appended after conversion, so the text is the converted value, then a
        // space, then the yuan mark in parentheses.
        holder.amount.setText(PayHelper.centToYuan(items.get(position).getAmount()) + " (元)");

        return convertView;
    }

    private static class DialogListViewHolder {
        TextView transType;
        TextView channelName;
        TextView num;
        TextView amount;
    }


}
