/*
 * An EditText that applies a typeface by font file name. The name is read from index 0 of the
 * FontMSYH styleable when inflated from XML, and otherwise the built-in default is used.
 * setDefaultFont runs at the end of each constructor and hands the name to
 * TypefaceUtils.getTypeface.
 */
package cn.belbeno.paypos.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.util.TypefaceUtils;

public class FontEditText extends EditText {

    /**
     * This default is kept for code-created views, which pass null attrs and never read XML.
     */
    private String TypefaceName = "Helvetica Neue CE 55 Roman.ttf";

    public FontEditText(Context context) {
        super(context);
        setDefaultFont(context, null);
    }

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultFont(context, attrs);
    }

    public FontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDefaultFont(context, attrs);
    }

    public String getTypefaceName() {
        return TypefaceName;
    }

    private void setDefaultFont(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontMSYH);
            TypefaceName = typedArray.getString(0);
            // The TypedArray is recycled right after the single read and is not touched again.
            typedArray.recycle();
        }
        // TextUtils.isEmpty is true for both null and "", so a missing attribute or an empty value
        // both fall back to the default name.
        if (TextUtils.isEmpty(TypefaceName))
            TypefaceName = "Helvetica Neue CE 55 Roman.ttf";

        setTypeface(TypefaceUtils.getTypeface(context, TypefaceName));
    }


}
