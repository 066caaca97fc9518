/*
 * Tests remote pre-auth, opened from the pre-auth screen's toolbar menu. Filling in guest name,
 * mobile, amount, room, check-in date and remark submits an order. The SMS the stub records
 * carries the order number and the payment link, and the result screen counts down while offering
 * to open the order. Once the guest pays through the link, the detail shows a remote frozen order
 * with the guest fields. The second test drives the field checks: mobile length when the field
 * loses focus, then name characters and mobile format when submit is tapped.
 */
package cn.belbeno.paypos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import cn.belbeno.paypos.activity.PreAuthActivity;
import cn.belbeno.paypos.activity.PreAuthOrderDetailActivity;
import cn.belbeno.paypos.activity.PreAuthRemoteActivity;
import cn.belbeno.paypos.activity.PreAuthRemoteResultActivity;

/** Job 14: remote pre-auth, its SMS to the guest, the counting result screen and the frozen order it opens. */
public class PreAuthRemoteActivityTest extends AppTestBase {

    @Test
    public void guestGetsTheSmsAndTheFrozenOrderOpens() throws Exception {
        PreAuthRemoteActivity remote = openRemote();
        type(remote, R.id.et_name, "李四");
        type(remote, R.id.et_mobile, "13800138000");
        type(remote, R.id.et_amt, "300.5");
        type(remote, R.id.et_room_no, "1208");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar months are zero-based, hence the +1, and no zero padding is used; for example
        // month index 2, day 5 gives "-3-5", which is what the date label must show.
        String date = tomorrow.get(Calendar.YEAR) + "-" + (tomorrow.get(Calendar.MONTH) + 1) + "-" + tomorrow.get(Calendar.DAY_OF_MONTH);
        click(remote, R.id.layout_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(date, text(remote, R.id.tv_date));
        click(remote, R.id.layout_remark);
        Dialog remark = ShadowDialog.getLatestDialog();
        ((TextView) remark.findViewById(R.id.note_edit)).setText("含早餐");
        remark.findViewById(R.id.dialog_button).performClick();
        // Submit is enabled only once the required fields are filled.
        assertTrue(remote.findViewById(R.id.btn_submit).isEnabled());
        click(remote, R.id.btn_submit);

        PreAuthRemoteResultActivity result = follow(remote, PreAuthRemoteResultActivity.class);
        assertEquals("13800138000", text(result, R.id.tv_mobile));
        // The result screen receives the order number as the out_request_no extra.
        String no = result.getIntent().getStringExtra("out_request_no");
        JSONObject sms = new JSONObject(stub("/stub/sms")).getJSONArray("sms").getJSONObject(0);
        assertEquals("13800138000", sms.getString("mobile"));
        // The SMS keeps the amount as typed, 300.5, while the detail screen later shows it
        // formatted as 300.50.
        assertEquals("【演示商户】您的预授权订单" + no + "，金额300.5元，请凭以下付款码或链接完成支付："
                + "https://www.pay-gateway.example/stub/pay?code=" + no, sms.getString("content"));
        // The back button counts down, showing a single digit from 1 to 9 seconds.
        await(() -> text(result, R.id.btn_back).matches("回到首页\\([1-9]s\\)"));

        // Fetching the SMS link's path from the stub marks the order as paid.
        stub("/stub/pay?code=" + no); // the guest pays from the SMS link
        click(result, R.id.btn_view);
        PreAuthOrderDetailActivity detail = follow(result, PreAuthOrderDetailActivity.class);
        assertEquals("远程预授权-已冻结", text(detail, R.id.tradedetail_trade_status));
        assertEquals("￥300.50", text(detail, R.id.tradedetail_money));
        assertEquals("李四", text(detail, R.id.tv_guest_name));
        assertEquals("1208", text(detail, R.id.tv_guest_room_no));
        assertEquals(date, text(detail, R.id.tv_guest_check_in_date));
        assertEquals("含早餐", text(detail, R.id.tradedetail_memo));
    }

    @Test
    public void formSaysWhatIsWrong() throws Exception {
        PreAuthRemoteActivity remote = openRemote();
        // Accepting the picker without a change keeps its default date.
        click(remote, R.id.layout_date);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        // "张3" contains a digit; names are checked only when submit is tapped, so the button can
        // still be enabled.
        type(remote, R.id.et_name, "张3");
        type(remote, R.id.et_amt, "100");
        // The mobile check runs when the field loses focus: 10 digits bring the 11-digit message
        // and disable submit.
        remote.findViewById(R.id.et_mobile).requestFocus();
        type(remote, R.id.et_mobile, "1380013800");
        remote.findViewById(R.id.et_amt).requestFocus();
        assertEquals("请输入11位手机号", text(remote, R.id.tv_msg_mobile));
        assertFalse(remote.findViewById(R.id.btn_submit).isEnabled());

        remote.findViewById(R.id.et_mobile).requestFocus();
        type(remote, R.id.et_mobile, "13800138000");
        remote.findViewById(R.id.et_amt).requestFocus();
        assertTrue(remote.findViewById(R.id.btn_submit).isEnabled());
        click(remote, R.id.btn_submit);
        assertEquals("姓名只支持中文、英文、空格、“-”和“.”", toast());

        type(remote, R.id.et_name, "张三");
        // While the field keeps focus the length check has not run, so submit stays enabled and
        // the submit-time format check rejects the number with its own toast.
        type(remote, R.id.et_mobile, "1380013800"); // the field still has focus when submit is tapped
        assertTrue(remote.findViewById(R.id.btn_submit).isEnabled());
        click(remote, R.id.btn_submit);
        assertEquals("请输入合规手机号", toast());
    }

    private PreAuthRemoteActivity openRemote() throws Exception {
        MainActivity home = login("op01", "123456"); // the seed's company has remote pre-auth
        click(home, R.id.layout_preAuth);
        PreAuthActivity preAuth = follow(home, PreAuthActivity.class);
        Menu menu = ((Toolbar) preAuth.findViewById(R.id.toolbar)).getMenu(); // the 远程预授权 entry a user taps
        // performIdentifierAction returns true only when the menu item was handled.
        assertTrue(menu.performIdentifierAction(R.id.action_pre_auth_remote, 0));
        return follow(preAuth, PreAuthRemoteActivity.class);
    }
}
