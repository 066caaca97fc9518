package cn.belbeno.paypos.util;

import android.content.Context;
import android.widget.TextView;

public class FontUtils {

    /** 与 Font* 控件相同的默认字体 */
    public static void applyFont(TextView textView, Context context) {
        textView.setTypeface(TypefaceUtils.getTypeface(context, "Helvetica Neue CE 55 Roman.ttf"));
    }
}
