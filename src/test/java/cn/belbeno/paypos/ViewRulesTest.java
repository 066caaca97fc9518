package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.belbeno.paypos.view.GoodsCounter;
import cn.belbeno.paypos.view.SmoothCheckBox;
import cn.belbeno.paypos.view.SwitchButton;

/** The view rules SettingActivity's switches and check box pairs and the goods list's counter rest on. */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> told = new ArrayList<>();

    @Test
    public void switchButtonTellsItsListenerOfEachChangeMadeInCode() {
        SwitchButton button = new SwitchButton(context, null);
        button.setOnCheckedChangeListener((view, isChecked) -> told.add(view == button ? "" + isChecked : "other"));
        button.setChecked(true);
        button.setChecked(true);
        button.performClick();
        assertEquals("[true, false]", told.toString());
    }

    @Test
    public void smoothCheckBoxTellsItsListenerOfEachChangeMadeInCode() {
        SmoothCheckBox box = new SmoothCheckBox(context, null);
        box.setOnCheckedChangeListener((view, isChecked) -> told.add(view == box ? "" + isChecked : "other"));
        box.setChecked(true);
        box.setChecked(true);
        box.setChecked(false);
        assertEquals("[true, false]", told.toString());
    }

    @Test
    public void goodsCounterPlusAndMinusReachTheListenerWithTheNewValueNeverBelowOne() {
        GoodsCounter counter = new GoodsCounter(context, null);
        counter.setOnValueChangeListener((view, value) -> told.add("" + value));
        counter.setValue(2);
        counter.getChildAt(2).performClick();
        counter.getChildAt(0).performClick();
        counter.getChildAt(0).performClick();
        counter.getChildAt(0).performClick();
        assertEquals("[3, 2, 1]", told.toString());
        assertEquals("1", ((android.widget.TextView) counter.getChildAt(1)).getText().toString());
    }
}
