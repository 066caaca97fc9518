/*
 * Collects a guest's name, mobile number, amount, check-in date, optional room number and remark,
 * then runs a two-step remote pre-authorisation. Focus-loss listeners show or hide an error label
 * per field, and text watchers reshape the name and amount as they are typed. updateSubmitState
 * enables the submit button only when all three error labels are hidden and a date is set. On
 * submit, onClick checks every field again. submitPreAuth creates the guest order, builds an SMS
 * from the reply and hands it to submitPreAuthResult, which sends it and then opens the result
 * screen. A failure at either step only shows its error text in a toast.
 */
package cn.belbeno.paypos.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.action.AppActionImpl;
import cn.belbeno.paypos.action.Callback;
import cn.belbeno.paypos.action.PayApi;
import cn.belbeno.paypos.codes.PayHelper;
import cn.belbeno.paypos.model.GuestInfo;
import cn.belbeno.paypos.util.TextUtil;
import cn.belbeno.paypos.view.statusbar.StatusBarCompat;

import java.util.Calendar;

import org.json.JSONObject;

public class PreAuthRemoteActivity extends BaseActivity implements View.OnClickListener {

    private Button submitButton;
    private EditText mobileEdit;
    private EditText roomNoEdit;
    private TextView dateText;
    private TextView remarkText;
    EditText nameEdit;
    EditText amountEdit;
    private TextView nameErrorText;
    private TextView mobileErrorText;
    private TextView amountErrorText;
    /**
     * Held in a field so the close and confirm listeners can dismiss it; showRemarkDialog replaces
     * it with a new dialog on each call.
     */
    private Dialog remarkDialog;
    /**
     * Used by both network steps, so it must be set before any submit click reaches submitPreAuth.
     */
    private PayApi action;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_pre_auth_remote);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        // The toolbar fields must be assigned before setSupportActionBar, and before initActionBar
        // reads toolbarTitle.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        action = new AppActionImpl(this);
        bindViews();
        bindListeners();
    }

    @Override
    public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("远程预授权");
        toolbarTitle.setText("远程预授权");
    }

    /**
     * Looks up every view that the listeners and updateSubmitState touch, so it must run before
     * bindListeners.
     */
    public void bindViews() {
        nameEdit = (EditText) findViewById(R.id.et_name);
        mobileEdit = (EditText) findViewById(R.id.et_mobile);
        amountEdit = (EditText) findViewById(R.id.et_amt);
        roomNoEdit = (EditText) findViewById(R.id.et_room_no);
        dateText = (TextView) findViewById(R.id.tv_date);
        remarkText = (TextView) findViewById(R.id.tv_remark);
        nameErrorText = (TextView) findViewById(R.id.tv_msg_name);
        mobileErrorText = (TextView) findViewById(R.id.tv_msg_mobile);
        amountErrorText = (TextView) findViewById(R.id.tv_msg_amt);
        submitButton = (Button) findViewById(R.id.btn_submit);
        bindListeners();
    }

    public void bindListeners() {
        submitButton.setOnClickListener(this);
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Validation runs only when the field loses focus. The label's visibility is the
                // state that updateSubmitState reads.
                if (!hasFocus) {
                    String text = nameEdit.getText().toString().trim();
                    if (TextUtil.isBlank(text)) {
                        nameErrorText.setVisibility(View.VISIBLE);
                        nameErrorText.setText("请输入住客姓名");
                    } else {
                        nameErrorText.setVisibility(View.GONE);
                        nameErrorText.setText("");
                    }
                    // The button state is refreshed after the label changes, so a fixed field can
                    // re-enable submit right away.
                    updateSubmitState();
                }
            }
        });
        mobileEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    String text = mobileEdit.getText().toString().trim();
                    if (TextUtil.isBlank(text)) {
                        mobileErrorText.setVisibility(View.VISIBLE);
                        mobileErrorText.setText("请输入住客手机号");
                    } else if (text.length() != 11) {
                        mobileErrorText.setVisibility(View.VISIBLE);
                        mobileErrorText.setText("请输入11位手机号");
                    } else if (!TextUtil.isMobileNumber(text)) {
                        mobileErrorText.setVisibility(View.VISIBLE);
                        mobileErrorText.setText("请输入合规手机号");
                    } else {
                        mobileErrorText.setVisibility(View.GONE);
                        mobileErrorText.setText("");
                    }
                    updateSubmitState();
                }
            }
        });
        amountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    String text = amountEdit.getText().toString().trim();
                    if (TextUtil.isBlank(text)) {
                        amountErrorText.setVisibility(View.VISIBLE);
                        amountErrorText.setText("请输入预授权金额");
                    } else if (text.lastIndexOf(".") == (text.length() - 1)) {
                        amountErrorText.setVisibility(View.VISIBLE);
                        amountErrorText.setText("请输入正确的预授权金额");
                    } else if (Double.parseDouble(text) > 50000) {
                        amountErrorText.setVisibility(View.VISIBLE);
                        amountErrorText.setText("预授权金额不能超过5万");
                    } else {
                        amountErrorText.setVisibility(View.GONE);
                        amountErrorText.setText("");
                    }
                    updateSubmitState();
                }
            }
        });
        // On each change, the first character is dropped if TextUtil.removeNonLetters alters it,
        // and text made only of blanks is cleared. setText fires this watcher again on the new
        // text, so further leading characters are checked in turn.
        nameEdit.addTextChangedListener(new SubmitStateWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count){
                if (text.length() > 0) {
                    if (TextUtil.isNotBlank(text)) {
                        String firstChar = text.toString().substring(0, 1);
                        if (!firstChar.equals(TextUtil.removeNonLetters(firstChar))) {
                            nameEdit.setText(text.toString().substring(1));
                        }
                    } else {
                        nameEdit.setText("");
                    }
                }
            }
        });
        // The mobile watcher only refreshes the submit state; its format checks happen on focus
        // loss and on submit.
        mobileEdit.addTextChangedListener(new SubmitStateWatcher());
        amountEdit.addTextChangedListener(new SubmitStateWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // 保留两位小数
                if (text.toString().contains(".")) {
                    // Keeps at most two decimals. For "12.345", 6 - 1 - 2 = 3 > 2, so the text
                    // becomes subSequence(0, 5) = "12.34" and the cursor moves to the end.
                    if (text.length() - 1 - text.toString().indexOf(".") > 2) {
                        text = text.toString().subSequence(0,
                                text.toString().indexOf(".") + 3);
                        amountEdit.setText(text);
                        amountEdit.setSelection(text.length());
                    }
                }
                // 第一个为小数点
                if (text.toString().trim().substring(0).equals(".")) {
                    text = "0" + text;
                    amountEdit.setText(text);
                    amountEdit.setSelection(2);
                }
                // 以0开头
                if (text.toString().startsWith("0")
                        && text.toString().trim().length() > 1) {
                    if (!text.toString().substring(1, 2).equals(".")) {
                        amountEdit.setText(text.subSequence(0, 1));
                        amountEdit.setSelection(1);
                    }
                }
            }
        });
    }

    /**
     * Dispatches by view id to the date picker, the remark dialog or submission.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_date:
                String date = dateText.getText().toString().trim();
                // 选择入住日期
                int dialogYear;
                int dialogMonth;
                int dialogDay;
                // The picker opens on today when no date is set. Otherwise it opens on the stored
                // "year-month-day" text, with 1 subtracted from the month because Calendar months
                // are zero-based (a stored 3 becomes 2).
                if (TextUtils.isEmpty(date)) {
                    Calendar calendar = Calendar.getInstance();
                    dialogYear = calendar.get(Calendar.YEAR);
                    dialogMonth = calendar.get(Calendar.MONTH);
                    dialogDay = calendar.get(Calendar.DAY_OF_MONTH);
                } else {
                    String[] dateParts = date.split("-");
                    dialogYear = Integer.parseInt(dateParts[0]);
                    dialogMonth = Integer.parseInt(dateParts[1]) - 1;
                    dialogDay = Integer.parseInt(dateParts[2]);
                }

                final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                    // The flag alternates on each call, so calls take turns: one writes the date
                    // and the next is ignored.
                    boolean skipNext = false;
                    @Override
                    public void onDateSet(
                            DatePicker view,
                            int year,
                            int monthOfYear,
                            int dayOfMonth) {
                        if (skipNext) {
                            skipNext = false;
                        } else {
                            skipNext = true;
                            // The month is turned back to 1-based and no field is zero-padded;
                            // this matches the split("-") parsing above.
                            String time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                            dateText.setText(time);
                            updateSubmitState();
                        }
                    }
                };
                DatePickerDialog datePickerDialog;
                datePickerDialog = new DatePickerDialog(PreAuthRemoteActivity.this,
                        DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, dateSetListener, dialogYear, dialogMonth, dialogDay);
                // The minimum date is the current instant, so days before today cannot be picked.
                datePickerDialog.getDatePicker().setMinDate(Calendar.getInstance().getTime().getTime());
                datePickerDialog.show();
                break;
            case R.id.layout_remark:
                showRemarkDialog(remarkText.getText().toString());
                break;
            // The button state comes from focus-loss checks that may be stale, so each field is
            // checked again in the order date, amount, name, mobile, stopping at the first
            // failure.
            case R.id.btn_submit:
                String checkInDate = dateText.getText().toString().trim();
                if (TextUtil.isBlank(checkInDate)) {
                    Toast.makeText(this, "请选择入住日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                String amt = amountEdit.getText().toString().trim();
                // Any text that does not parse, including an empty string, lands in the catch and
                // shows the correct-amount toast.
                try {
                    Double amtDouble = Double.parseDouble(amt);
                    if (amtDouble > 50000) {
                        Toast.makeText(this, "预授权金额不能超过5万", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    Toast.makeText(PreAuthRemoteActivity.this, "请输入正确的预授权金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                String name = nameEdit.getText().toString().trim();
                if (TextUtil.isBlank(name)) {
                    Toast.makeText(this, "请输入住客姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The name is accepted only when cleanName returns it unchanged. The toast allows
                // Chinese, English, spaces, "-" and ".".
                if (!name.equals(TextUtil.cleanName(name))) {
                    Toast.makeText(this, "姓名只支持中文、英文、空格、“-”和“.”", Toast.LENGTH_SHORT).show();
                    return;
                }
                String mobile = mobileEdit.getText().toString().trim();
                if (TextUtil.isBlank(mobile)) {
                    Toast.makeText(this, "请输入住客手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Checked here too, since the field may not have lost focus before the tap.
                if (!TextUtil.isMobileNumber(mobile)) {
                    Toast.makeText(this, "请输入合规手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Room number and remark are optional: the room number is set on the guest only
                // when not blank, and the remark is passed even when empty.
                String roomNo = roomNoEdit.getText().toString().trim();
                String remark = remarkText.getText().toString().trim();
                GuestInfo guestInfo = new GuestInfo();
                guestInfo.setName(name);
                guestInfo.setMobile(mobile);
                guestInfo.setCheckInDate(checkInDate);
                if (TextUtil.isNotBlank(roomNo)) {
                    guestInfo.setRoomNo(roomNo);
                }
                // The channel type is always "1" for a remote pre-authorisation.
                submitPreAuth(amt, String.valueOf(1), guestInfo, remark);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Step one of two. The amount goes to the server as the trimmed text the user typed, not as
     * the parsed double.
     */
    private void submitPreAuth(
            final String amount,
            String channelType,
            final GuestInfo guest,
            String description) {
        Callback callback = new Callback() {
            @Override
            public void onSuccess(Object result) {
                handleResult((JSONObject) result);
            }

            @Override
            public void onFailure(String errCode, String errInfo) {
                Toast.makeText(PreAuthRemoteActivity.this, errInfo, Toast.LENGTH_LONG).show();
            }

            public void handleResult(JSONObject response) {
                // optString returns an empty string for a missing key, so a reply without these
                // fields still goes on to the SMS step.
                String outRequestNo = response.optString("out_request_no");
                String template = getResources().getString(R.string.pre_auth_sms_txt);
                // Arguments fill the pre_auth_sms_txt placeholders in order: business name,
                // request number, amount, code value. The template must match this order and
                // count.
                String smsBody = String.format(template,
                        getUser().getBusiName(),
                        outRequestNo,
                        amount,
                        response.optString("code_value")
                );
                submitPreAuthResult(guest.getMobile(), smsBody, outRequestNo);
            }
        };
        // The success result is cast to JSONObject, so createGuestOrder must deliver that type.
        action.createGuestOrder(getUser(), amount, channelType, guest, description, callback);
    }

    /**
     * Step two: sends the built SMS to the guest's mobile, keyed by the same request number.
     */
    private void submitPreAuthResult(final String mobile, String smsBody, final String outRequestNo) {
        Callback callback = new Callback() {
            @Override
            public void onSuccess(Object result) {
                handleResult((JSONObject) result);
            }

            @Override
            public void onFailure(String errCode, String errInfo) {
                Toast.makeText(PreAuthRemoteActivity.this, errInfo, Toast.LENGTH_LONG).show();
            }

            public void handleResult(JSONObject response) {
                Intent intent = new Intent();
                // The result screen reads the extras "mobile" and "out_request_no", so these keys
                // must stay in step with it.
                intent.putExtra("mobile", mobile);
                intent.putExtra("out_request_no", outRequestNo);
                intent.setClass(PreAuthRemoteActivity.this, PreAuthRemoteResultActivity.class);
                startActivity(intent);
                // Finishing removes the filled form, so Back from the result screen does not
                // return to it.
                finish();
            }
        };
        action.sendPreAuthSms(getUser(), mobile, smsBody, outRequestNo, callback);
    }

    /**
     * Builds a new dialog each time, prefilled with the current remark, so cancelling keeps the
     * old text.
     */
    private void showRemarkDialog(String note) {
        remarkDialog = new Dialog(this, R.style.dialog_input_style);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_remarks, null);
        final EditText noteEdit = (EditText) contentView.findViewById(R.id.note_edit);
        ImageView close = (ImageView) contentView.findViewById(R.id.dialog_close);
        Button submit = (Button) contentView.findViewById(R.id.dialog_button);
        // LengthFilter caps input at 30 characters, matching the hint.
        noteEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        noteEdit.setHint("限30字内");
        noteEdit.setText(note);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                remarkDialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String noteText = noteEdit.getText().toString();
                // A blank note clears the remark, so a remark made only of spaces is not kept.
                if (TextUtil.isNotBlank(noteText)) {
                    remarkText.setText(noteText);
                } else {
                    remarkText.setText("");
                }
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                remarkDialog.dismiss();
            }
        });
        remarkDialog.setContentView(contentView);
        remarkDialog.show();
        // Not cancelable, so Back and outside taps do not close it; only the close and confirm
        // buttons dismiss it.
        remarkDialog.setCancelable(false);
        Display display = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = remarkDialog.getWindow().getAttributes();
        // The width is set after show() as 83% of the screen width; for example 1080 px gives
        // 896.4, which the int cast truncates to 896.
        lp.width = (int) (PayHelper.getDisplaySize(display).x * 0.83); // 宽度设置为屏幕的0.83
        lp.gravity = Gravity.CENTER;
        remarkDialog.getWindow().setAttributes(lp);
    }

    /**
     * Enables submit only when all three error labels are GONE and a check-in date is shown. The
     * room number and remark play no part.
     */
    private void updateSubmitState() {
        if (nameErrorText.getVisibility() == View.GONE
                && mobileErrorText.getVisibility() == View.GONE
                && amountErrorText.getVisibility() == View.GONE
                && TextUtil.isNotBlank(dateText.getText().toString().trim())) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Refreshes the submit state after every edit. Subclasses override onTextChanged to rewrite
     * the text, and afterTextChanged still runs for them.
     */
    class SubmitStateWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitState();
        }
    }
}
