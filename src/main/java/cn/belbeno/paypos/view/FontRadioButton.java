/*
 * A RadioButton that applies a typeface by font file name. It takes the name from the first
 * FontMSYH attribute when inflated from XML, or uses a default file name otherwise. Each
 * constructor finishes with setDefaultFont, which resolves the name through
 * TypefaceUtils.getTypeface and sets it on the widget.
 */
package cn.belbeno.paypos.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RadioButton;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.util.TypefaceUtils;

public class FontRadioButton extends RadioButton {

    /**
     * The field initializer runs after super() returns but before setDefaultFont, so the default
     * is already in place when the XML value is read.
     */
    private String TypefaceName = "Helvetica Neue CE 55 Roman.ttf";

    public FontRadioButton(Context context) {
        super(context);
        setDefaultFont(context, null);
    }

    public FontRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultFont(context, attrs);
    }

    public FontRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDefaultFont(context, attrs);
    }

    public String getTypefaceName() {
        return TypefaceName;
    }

    private void setDefaultFont(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontMSYH);
            // A view declared in XML without the attribute gets null here; the check below then
            // puts back the default.
            TypefaceName = typedArray.getString(0);
            typedArray.recycle();
        }
        if (TextUtils.isEmpty(TypefaceName))
            TypefaceName = "Helvetica Neue CE 55 Roman.ttf";

        setTypeface(TypefaceUtils.getTypeface(context, TypefaceName));
    }


}
