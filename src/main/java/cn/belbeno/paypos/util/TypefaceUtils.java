package cn.belbeno.paypos.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypefaceUtils {

    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    /** 从 assets 根目录读取字体文件，按文件名缓存 */
    public static synchronized Typeface getTypeface(Context context, String fontFile) {
        Typeface typeface = cache.get(fontFile);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fontFile);
            cache.put(fontFile, typeface);
        }
        return typeface;
    }
}
