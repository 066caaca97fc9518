/*
 * Lists notices by title only, one text view per row, and reuses rows through a view holder stored
 * in the view tag.
 */
package cn.belbeno.paypos.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.model.Notice;

public class NoticeListAdapter extends KBaseAdapter<Notice> {
    
    public NoticeListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final NoticeListViewHolder holder;
        if (view == null) {
            // Passing the parent with attachToRoot false applies the row root's layout attributes
            // without adding it; the list attaches the returned view.
            view = inflater.inflate(R.layout.item_list_notice, viewGroup, false);
            holder = new NoticeListViewHolder();
            holder.title = (TextView)view.findViewById(R.id.text_item_title);
            view.setTag(holder);
        } else {
            holder = (NoticeListViewHolder)view.getTag();
        }

        Notice item = items.get(position);
        holder.title.setText(item.getTitle());
        return view;
    }

    /**
     * The holder is static, so holders keep no reference to the adapter.
     */
    static class NoticeListViewHolder {
        TextView title;
    }
    
}
