/*
 * Lists verify orders showing the verify code, verify date and goods name. Each value is copied
 * straight from the model into a cached text view, with no formatting or lookup.
 */
package cn.belbeno.paypos.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.model.VerifyOrder;

public class VerifyListAdapter extends KBaseAdapter<VerifyOrder> {
    
    public VerifyListAdapter(Context context) {
        super(context);
    }

    /**
     * Logs the start and end of each bind under the sosopay tag. The row is inflated once, and
     * later binds reuse the holder found through the view tag.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d("sosopay", "VerifyListAdapter getView");
        VerifyListViewHolder holder = null;
        if( convertView == null){
            holder = new VerifyListViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.verify_list_item, null);
            holder.verifyCode = (TextView)convertView.findViewById(R.id.verifyCode);
            holder.verifyDate = (TextView)convertView.findViewById(R.id.verifyDate);
            holder.goodsName = (TextView)convertView.findViewById(R.id.goodsName);
            convertView.setTag(holder);
        }else{
            holder = (VerifyListViewHolder) convertView.getTag();
        }

        holder.verifyCode.setText(this.items.get(position).getVerifyCode());
        holder.verifyDate.setText(this.items.get(position).getVerifyDate());
        holder.goodsName.setText(this.items.get(position).getGoodsName());
        Log.d("sosopay", "VerifyListAdapter getView end ");
        return convertView;
    }

    /**
     * The holder is static and has three views, one for each field bound in getView.
     */
    static class  VerifyListViewHolder{
        TextView verifyCode;
        TextView verifyDate;
        TextView goodsName;
    }

}
