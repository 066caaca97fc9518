package cn.belbeno.paypos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for the list adapters. It holds the context, a shared inflater and the item list, and
 * answers count, item and id.
 */
public abstract class KBaseAdapter<T> extends BaseAdapter {

    protected Context context;

    protected List<T> items = new ArrayList<>();

    protected LayoutInflater inflater;

    public KBaseAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    /**
     * The given list is kept, not copied. A previous, different list is cleared first, so a list
     * handed in earlier is emptied when another replaces it; the same list handed in again keeps
     * its rows. Null must not be passed, because getCount would then throw.
     */
    public void setItems(List<T> items) {
        if (this.items != items) this.items.clear();
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay stable when items change.
        return position;
    }

}
