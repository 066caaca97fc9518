/*
 * Renders one list row per channel trade statistic: a channel icon, the channel name, an amount
 * and a count, each with its ratio shown as a percentage. Rows use the view-holder pattern. The
 * six child views are looked up once when a row is inflated and are then reused from the view tag
 * whenever the list recycles that row.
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
import cn.belbeno.paypos.model.ChannelTradeStatistic;
import cn.belbeno.paypos.util.CommonUtils;

public class ChannelTradeStatisticAdapter extends KBaseAdapter<ChannelTradeStatistic>{

    public ChannelTradeStatisticAdapter(Context context) {
        super(context);
    }

    /**
     * Binds the statistic at position into the row. The channel type string drives both the icon
     * and the name, so it must parse as a decimal integer, or Integer.valueOf throws
     * NumberFormatException.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d("sosopay", "ChannelTradeStatisticAdapter getView");
        ChannelTradeStatisticViewHolder holder = null;
        if( convertView == null){
            holder = new ChannelTradeStatisticViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_channel_statistic, null);
            holder.channelName = (TextView)convertView.findViewById(R.id.channel);
            holder.amount = (TextView)convertView.findViewById(R.id.amt);
            holder.amountRatio = (TextView)convertView.findViewById(R.id.amt_ratio);
            holder.count = (TextView)convertView.findViewById(R.id.count);
            holder.countRatio = (TextView)convertView.findViewById(R.id.count_ratio);
            holder.channelIcon = (ImageView)convertView.findViewById(R.id.channel_icon);
            // The holder is stored as the tag, so later calls that receive this recycled view skip
            // every findViewById lookup.
            convertView.setTag(holder);
        }else{
            holder = (ChannelTradeStatisticViewHolder) convertView.getTag();
        }

        ChannelTradeStatistic statistic = this.items.get(position);

        holder.channelIcon.setImageResource(CommonUtils.getPayIconRes(Integer.valueOf(statistic.getChannel_type())));
        holder.channelName.setText(PayHelper.getChannelName(statistic.getChannel_type()));
        holder.amount.setText(statistic.getAmt());
        // The ratio is shown as stored with a percent sign appended; for example, a ratio of 12.5
        // appears as 12.5%.
        holder.amountRatio.setText(statistic.getAmt_ratio() + "%");
        holder.count.setText(statistic.getCount());
        holder.countRatio.setText(statistic.getCount_ratio() + "%");

        Log.d("sosopay", "ChannelTradeStatisticAdapter getView end ");
        return convertView;
    }

    class ChannelTradeStatisticViewHolder{
        TextView count;
        TextView countRatio;
        TextView amount;
        TextView amountRatio;
        TextView channelName;
        ImageView channelIcon;
    }


}
