/*
 * A Button whose typeface is chosen by a font file name. The name comes from the first attribute
 * of the FontMSYH styleable in XML, or from a built-in default when that is missing or empty, and
 * TypefaceUtils.getTypeface turns it into a typeface. Every constructor ends in setDefaultFont, so
 * the font is applied however the view is created.
 */
package cn.belbeno.paypos.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.util.TypefaceUtils;

public class FontButton extends Button {

    /**
     * Holds the name of the font file last applied, which getTypefaceName reports.
     */
    private String TypefaceName = "Helvetica Neue CE 55 Roman.ttf";

    public FontButton(Context context) {
        super(context);
        setDefaultFont(context, null);
    }

    public FontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultFont(context, attrs);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDefaultFont(context, attrs);
    }

    public String getTypefaceName() {
        return TypefaceName;
    }

    private void setDefaultFont(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontMSYH);
            // getString returns null when the attribute is absent, which overwrites the default;
            // the emptiness check below restores it.
            TypefaceName = typedArray.getString(0);
            typedArray.recycle();
        }
        if (TextUtils.isEmpty(TypefaceName))
            TypefaceName = "Helvetica Neue CE 55 Roman.ttf";

        setTypeface(TypefaceUtils.getTypeface(context, TypefaceName));
    }


}
