/*
 * Builds navigation menu rows from a list of string resource IDs. Each ID supplies the row label
 * and also selects a matching icon. Because the same ID is both the display text and the switch
 * key, a new menu entry needs both a string resource and a case here. Payment sections one to six
 * and the two auth sections each map to one drawable. Auth sections one and two share the pay and
 * detail icons of payment sections one and two.
 */
package cn.belbeno.paypos.adapter;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.belbeno.paypos.R;

public class PayNavigationListAdapter extends KBaseAdapter<Integer> {
    
    public PayNavigationListAdapter(Context context) {
        super(context);
    }

    /**
     * The ID at position is unboxed to int for getString and the switch, so a null element would
     * throw. An ID that matches no case still gets its label but leaves the icon untouched, so a
     * recycled row keeps the icon it showed before.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final PayNavigationViewHolder holder;
        if (view == null) {
            // Rows are inflated against the parent without attaching, so the list adds them
            // itself.
            view = inflater.inflate(R.layout.item_list_pay_navigation, viewGroup, false);
            holder = new PayNavigationViewHolder();
            holder.icon = (ImageView)view.findViewById(R.id.image_item_navigation);
            holder.text = (TextView)view.findViewById(R.id.text_item_navigation);
            view.setTag(holder);
        } else {
            holder = (PayNavigationViewHolder)view.getTag();
        }

        int resId = items.get(position);
        // getString throws Resources.NotFoundException if an element is not a string resource ID.
        holder.text.setText(context.getString(resId));
        switch (resId) {
            case R.string.pay_title_section1:
                // From API 21 the theme-aware getDrawable overload is used, so theme attributes
                // inside the drawable resolve. Older releases only have the single-argument form.
                if (Build.VERSION.SDK_INT >= 21) {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.navigation_pay, context.getTheme()));
                } else {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.navigation_pay));
                }
                break;
            case R.string.pay_title_section2:
                if (Build.VERSION.SDK_INT >= 21) {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.navigation_detail, context.getTheme()));
                } else {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.navigation_detail));
                }
                break;
            case R.string.pay_title_section3:
                if (Build.VERSION.SDK_INT >= 21) {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.navigation_statistics, context.getTheme()));
                } else {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.navigation_statistics));
                }
                break;
            case R.string.pay_title_section4:
                if (Build.VERSION.SDK_INT >= 21) {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.navigation_scan_refund, context.getTheme()));
                } else {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.navigation_scan_refund));
                }
                break;
            case R.string.pay_title_section5:
                if (Build.VERSION.SDK_INT >= 21) {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.navigation_verify, context.getTheme()));
                } else {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.navigation_verify));
                }
                break;
            case R.string.pay_title_section6:

                if (Build.VERSION.SDK_INT >= 21) {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.navigation_verify_record, context.getTheme()));
                } else {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.navigation_verify_record));
                }
                break;
            // The auth entries reuse the payment icons, so the first two rows of the pay menu and
            // the auth menu look alike.
            case R.string.auth_title_section1:
                if (Build.VERSION.SDK_INT >= 21) {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.navigation_pay, context.getTheme()));
                } else {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.navigation_pay));
                }
                break;
            case R.string.auth_title_section2:
                if (Build.VERSION.SDK_INT >= 21) {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.navigation_detail, context.getTheme()));
                } else {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.navigation_detail));
                }
                break;
        }

        return view;
    }

    /**
     * Caches the icon and label views, which are found once per inflated row.
     */
    static class PayNavigationViewHolder {
        ImageView icon;
        TextView text;
    }
    
}
