/*
 * Shows each trade fund bill as one line that joins the fund channel and the amount with a yuan
 * suffix, using a one-field view holder.
 */
package cn.belbeno.paypos.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.model.TradeFundBill;

public class FundListAdapter extends KBaseAdapter<TradeFundBill> {
    
    public FundListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final FundListViewHolder holder;
        if (view == null) {
            // Inflating against the parent without attaching lets the row root use the parent's
            // layout params, while the list itself adds the returned view.
            view = inflater.inflate(R.layout.item_list_fund, viewGroup, false);
            holder = new FundListViewHolder();
            holder.title = (TextView)view.findViewById(R.id.text_item_title);
            view.setTag(holder);
        } else {
            holder = (FundListViewHolder)view.getTag();
        }

        TradeFundBill item = items.get(position);
        // The amount is shown as stored, with no cent conversion, between a colon and the yuan
        // mark.
        holder.title.setText(item.getFund_channel() + ":" + item.getAmount() + "元");
        return view;
    }

    static class FundListViewHolder {
        TextView title;
    }
    
}
