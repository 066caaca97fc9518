/*
 * Lists statistical charge summaries by date. Each row gives the date string, the record count and
 * the amount, converted by PayHelper.centToYuan and given a yuan suffix. It shares its item type
 * with the dialog adapter but shows the date instead of the transaction type and channel.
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

public class TradeDetailAdapter extends KBaseAdapter<StatisticalChargeInfo> {

    public TradeDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TradeDetailViewHolder holder;
        if (convertView == null) {
            holder = new TradeDetailViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.statistis_list_item, null);
            holder.date = (TextView) convertView.findViewById(R.id.statistical_item_dtStr);
            holder.num = (TextView) convertView.findViewById(R.id.statistical_item_num);
            holder.amount = (TextView) convertView.findViewById(R.id.statistical_item_amount);
            convertView.setTag(holder);
        } else {
            holder = (TradeDetailViewHolder) convertView.getTag();
        }
        holder.date.setText(items.get(position).getDtStr());
        holder.num.setText(items.get(position).getNum());
        // Formatting matches the dialog rows: the converted amount, then a space, then the yuan
        // mark.
        holder.amount.setText(PayHelper.centToYuan(items.get(position).getAmount()) + " (元)");
        return convertView;
    }

    /**
     * This holder is a non-static inner class, so each holder also references the adapter.
     */
    class TradeDetailViewHolder {
        TextView date;
        TextView num;
        TextView amount;
    }

}
