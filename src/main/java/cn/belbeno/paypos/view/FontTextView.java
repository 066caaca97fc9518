/*
 * A TextView that applies a typeface by font file name. The name comes from XML through the first
 * FontMSYH attribute, or from a built-in default, and TypefaceUtils.getTypeface resolves it. All
 * three constructors call setDefaultFont after super, so any way of creating the view applies the
 * font.
 */
package cn.belbeno.paypos.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.util.TypefaceUtils;

public class FontTextView extends TextView {

    /**
     * Records which font file is applied, readable through getTypefaceName.
     */
    private String TypefaceName = "Helvetica Neue CE 55 Roman.ttf";

    public FontTextView(Context context) {
        super(context);
        setDefaultFont(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultFont(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDefaultFont(context, attrs);
    }

    public String getTypefaceName() {
        return TypefaceName;
    }

    private void setDefaultFont(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontMSYH);
            // This replaces the default whenever attrs is present, even with null when the
            // attribute is missing.
            TypefaceName = typedArray.getString(0);
            typedArray.recycle();
        }
        if (TextUtils.isEmpty(TypefaceName))
            TypefaceName = "Helvetica Neue CE 55 Roman.ttf";

        // The name is always non-empty here, because the check above guarantees that before the
        // lookup.
        setTypeface(TypefaceUtils.getTypeface(context, TypefaceName));
    }


}
