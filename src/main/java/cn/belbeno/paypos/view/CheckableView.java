package cn.belbeno.paypos.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The checked state that SwitchButton and SmoothCheckBox share. A tap toggles it.
 */
abstract class CheckableView extends View {

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    boolean checked;

    CheckableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /**
     * A real change is reported to the listener, also when it comes from code.
     */
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        notifyChecked(checked);
    }

    abstract void notifyChecked(boolean checked);

    @Override
    public boolean performClick() {
        setChecked(!checked);
        return super.performClick();
    }
}
