/*
 * Lists SKUs with code, unit price, name and a quantity counter. Counter changes are reported to
 * one external listener, together with the row position and the counter view. The listener must be
 * set through setQuantityListener before any counter changes, because the callback calls it
 * without a null check. Every bind resets each counter from its Sku's quantity, so a change held
 * only in the counter is lost when the row is bound again.
 */
package cn.belbeno.paypos.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.model.Sku;
import cn.belbeno.paypos.view.GoodsCounter;
import cn.belbeno.paypos.view.listener.GoodsCounterValueChangeListener;

public class SkuListAdapter extends KBaseAdapter<Sku>{

    private OnQuantityChangeListener quantityListener;

    public SkuListAdapter(Context context) {
        super(context);
    }

    public void setQuantityListener(OnQuantityChangeListener quantityListener) {
        this.quantityListener = quantityListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d("sosopay", "SkuListAdapter getView");
        SkuViewHolder holder = null;
        Sku sku = items.get(position);
        if( convertView == null){
            holder = new SkuViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_sku, null);
            holder.code = (TextView)convertView.findViewById(R.id.code);
            holder.price = (TextView)convertView.findViewById(R.id.price);
            holder.name = (TextView)convertView.findViewById(R.id.name);
            holder.counter = (GoodsCounter)convertView.findViewById(R.id.counter);
            convertView.setTag(holder);
        }else{
            holder = (SkuViewHolder) convertView.getTag();
        }
        // Attached on every call, so a recycled row reports its current position.
        holder.counter.setOnValueChangeListener(new GoodsCounterValueChangeListener() {
            @Override
            public void onValueChange(View view, int value) {
                // position is the final parameter captured for this bind, so it names the row as
                // of the latest getView call for this view.
                quantityListener.onQuantityChanged(position, view, value);
                Log.d("sosopay", "SkuListAdapter onValueChange: " + value);
            }
        });


        holder.code.setText("商品编码：" + sku.getCode());
        holder.price.setText("单价：￥" + sku.getListPrice());
        holder.name.setText(sku.getName());
        // The counter value and its text are both set from the same quantity, which keeps them in
        // step on a recycled row.
        holder.counter.setValue(sku.getQuantity());
        holder.counter.setText(String.valueOf(sku.getQuantity()));

        Log.d("sosopay", "SkuListAdapter getView end ");
        return convertView;
    }

    class SkuViewHolder {
        TextView code;
        TextView name;
        TextView price;
        GoodsCounter counter;
    }

    public interface OnQuantityChangeListener {
        void onQuantityChanged(int position, View anchorView, int quantity);
    }

}
