/*
 * Shows a paged list of the current user's charge records, filtered by begin and end date, an
 * optional order id, a trade status and a pay channel. Each filter change goes through
 * reloadQuery, which empties the list and calls loadPage for page one. loadPage sends the query
 * through PayApi, and its callback appends rows, advances pageNum and sets the footer state.
 * Scrolling to the footer fetches the next page while loadMoreFlag is true, and querySerial drops
 * answers to superseded queries. Tapping a row opens TradeDetailActivity, and a RESULT_OK answer
 * reloads the list from page one.
 */
package cn.belbeno.paypos.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.action.AppActionImpl;
import cn.belbeno.paypos.action.Callback;
import cn.belbeno.paypos.action.PayApi;
import cn.belbeno.paypos.adapter.ChargeListAdapter;
import cn.belbeno.paypos.codes.MoneyConstants.LoadState;
import cn.belbeno.paypos.model.ChargeInfo;
import cn.belbeno.paypos.model.PayChannel;
import cn.belbeno.paypos.util.CommonUtils;
import cn.belbeno.paypos.util.TextUtil;
import cn.belbeno.paypos.view.MGridView;
import cn.belbeno.paypos.view.statusbar.StatusBarCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流水查询
 */
public class TradeQueryActivity extends BaseActivity implements OnClickListener, OnScrollListener, OnItemClickListener {

    private static int reservedCount = 6;

    /* 控件 */
    private TextView beginDateView, endDateView, orderIdView, orderIdTitle, channelText;
    private ImageView channelIcon;
    private ListView listView;
    private LinearLayout channelLayout;
    private Dialog channelDialog;
    //listview footview
    private View footerView;
    /**
     * Footer parts: loadMoreLayout is the tap target for a retry, loadMoreSolid is a line shown
     * only when rows exist, and loadMoreImg with loadMoreContent are the icon and message that
     * updateFooterState switches.
     */
    private LinearLayout loadMoreLayout;
    private View loadMoreSolid;
    private ImageView loadMoreImg;
    private TextView loadMoreContent;
    //动画
    private AnimationDrawable loadingAnimation;


    private ChargeListAdapter adapter;
    /**
     * Sends the charge query; it is built in onCreate with this activity.
     */
    private PayApi action;

    /* 时间类型 */
    private String beginDate, endDate;
    /**
     * Handed to the adapter through setItems, so rows change by editing this list and calling
     * notifyDataSetChanged.
     */
    private List<ChargeInfo> chargeList = new ArrayList<ChargeInfo>();

    //是否刷新
    private boolean reloading = false;
    //单选按钮类型，默认是空
    private String radioType = "";
    //最后显示的一条数据位置
    private int lastVisibleIndex = 0;
    //默认页
    private int pageNum = 1;
    //默认每页记录数
    private int pageSize = 8;
    //查询序号，只显示最近一次查询的应答
    private int querySerial = 0;
    //是否加载标志
    private boolean loadMoreFlag = true;
    //  判断加载哪个渠道
    private int selectChannelIndex = 0;
    //渠道类型
    private String channelType = "0";

    /**
     * 当前点击的列表项在ListView中的位置
     */
    private int selectedPosition = -1;

    /**
     * 是否从详情页面返回；若是，则不执行初始化刷新
     * */
    private boolean returningFromDetail = false;

    private ArrayList<PayChannel> payChannels = new ArrayList<PayChannel>();

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_query);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        action = new AppActionImpl(this);

        Intent intent = this.getIntent();
        // Either extra may be missing; refresh then shows today's date in that field.
        beginDate = intent.getStringExtra("beginDate");
        endDate = intent.getStringExtra("endDate");

        // The views must be bound first, since refresh fills them and runs the first query.
        initViews();
        refresh();
    }

    @Override
    public void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("流水查询");
        toolbarTitle.setText("流水查询");
    }

    private void initViews() {
        beginDateView = (TextView) findViewById(R.id.flow_date);
        endDateView = (TextView) findViewById(R.id.flow_end_date);
        orderIdView = (TextView) findViewById(R.id.flow_order_id);
        orderIdTitle = (TextView) findViewById(R.id.flow_list_order_id_title);
        channelText = (TextView) findViewById(R.id.tv_channel);
        channelIcon = (ImageView) findViewById(R.id.iv_channel);
        listView = (ListView) findViewById(R.id.flow_list);
        channelLayout = (LinearLayout) findViewById(R.id.layout_channel);

        // Inflated without a parent, so it can be removed and added back as the list footer during
        // reloads.
        footerView = LayoutInflater.from(this).inflate(R.layout.load_more, null);
        loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.load_more_data_layout);
        loadMoreSolid = footerView.findViewById(R.id.load_more_data_solid);
        loadMoreImg = (ImageView) footerView.findViewById(R.id.load_more_data_img);
        loadMoreContent = (TextView) footerView.findViewById(R.id.load_more_data_content);

        beginDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);

        //add footerView in listView
        adapter = new ChargeListAdapter(this);
        adapter.setItems(chargeList);
        // Added before setAdapter and marked not selectable, so tapping it does not reach
        // onItemClick and list positions match chargeList indexes.
        listView.addFooterView(footerView, null, false);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        channelText.setOnClickListener(this);

        //订单搜索
        orderIdView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a query. Returning false lets the default
                // handling of the action continue.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    reloadQuery(orderIdView.getText().toString().trim());
                }
                return false;
            }

        });
    }

    private void refresh() {
        // Set by onActivityResult. The reset is skipped once, so the list, dates and order id are
        // kept after coming back from the detail page.
        if (returningFromDetail) {// 若是从详情页面返回的，不执行初始化操作
            returningFromDetail = false;
        } else {
            if (chargeList.size() > 0) {
                // Removing and re-adding the footer, then setting the adapter again, puts the
                // footer back after the rows.
                if (listView.getFooterViewsCount() > 0) {
                    listView.removeFooterView(footerView);
                    listView.addFooterView(footerView, null, false);
                    listView.setAdapter(adapter);
                }
                chargeList.clear();
                adapter.notifyDataSetChanged();
            }

            //加载更多所涉及数据
            selectChannelIndex = 0;
            selectedPosition = -1;
            loadMoreFlag = true;

            // Dates passed in the intent take priority; otherwise the field shows today in
            // yyyy-MM-dd.
            if (TextUtil.isNotBlank(beginDate)) {
                beginDateView.setText(beginDate);
            } else {
                beginDateView.setText(DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()));
            }
            if (TextUtil.isNotBlank(endDate)) {
                endDateView.setText(endDate);
            } else {
                endDateView.setText(DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()));
            }
            orderIdView.setText("");
            pageNum = 1;
            reloading = false;
            // The order id box was just cleared, so the first query has no order filter.
            loadPage(orderIdView.getText().toString());
        }
        Log.d("sosopay", "selectChannelIndex:" + selectChannelIndex + "," + "radioType:" + radioType + "," + "loadMoreDataFlag:"
                + loadMoreFlag + "," + "pageNum:" + pageNum);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.flow_date:
                String beginTime = beginDateView.getText().toString().trim();
                int yearBegin, monthBegin, dayBegin;
                if (TextUtils.isEmpty(beginTime)) {
                    Calendar beginCalendar = Calendar.getInstance();
                    yearBegin = beginCalendar.get(Calendar.YEAR);
                    monthBegin = beginCalendar.get(Calendar.MONTH);
                    dayBegin = beginCalendar.get(Calendar.DAY_OF_MONTH);
                } else {
                    // Expects year, month and day separated by "-". The month is lowered by one
                    // because the picker counts months from zero, so "2" becomes index 1. Text in
                    // another shape makes parseInt or the array index throw.
                    String[] beginParts = beginTime.split("-");
                    yearBegin = Integer.parseInt(beginParts[0]);
                    monthBegin = Integer.parseInt(beginParts[1]) - 1;
                    dayBegin = Integer.parseInt(beginParts[2]);
                }
                new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new OnDateSetListener() {
                    // Every second call to this listener is ignored, so if the picker reports one
                    // choice twice the list reloads only once.
                    boolean handled = false;

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if (handled) {
                            handled = false;
                        } else {
                            handled = true;
                            // Month and day are not zero-padded: month index 2 and day 5 give
                            // "-3-5" after the year. The split above reads this shape back.
                            String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                            beginDateView.setText(date);
                            reloadQuery(orderIdView.getText().toString().trim());
                        }
                    }
                }, yearBegin, monthBegin, dayBegin).show();
                break;
            case R.id.flow_end_date:
                String endTime = endDateView.getText().toString().trim();
                int yearEnd, monthEnd, dayEnd;
                if (TextUtils.isEmpty(endTime)) {
                    Calendar endCalendar = Calendar.getInstance();
                    yearEnd = endCalendar.get(Calendar.YEAR);
                    monthEnd = endCalendar.get(Calendar.MONTH);
                    dayEnd = endCalendar.get(Calendar.DAY_OF_MONTH);
                } else {
                    String[] endParts = endTime.split("-");
                    yearEnd = Integer.parseInt(endParts[0]);
                    monthEnd = Integer.parseInt(endParts[1]) - 1;
                    dayEnd = Integer.parseInt(endParts[2]);
                }
                // Same handling as the begin date, applied to the end date field.
                new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new OnDateSetListener() {
                    boolean handled = false;

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if (handled) {
                            handled = false;
                        } else {
                            handled = true;
                            String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                            endDateView.setText(date);
                            reloadQuery(orderIdView.getText().toString().trim());
                        }
                    }
                }, yearEnd, monthEnd, dayEnd).show();
                break;
            case R.id.tv_channel:
                // Opening the dialog resets the filter to channel "0" first. Closing the dialog
                // without a choice (its close button, a touch outside or back) then reloads with
                // that value.
                channelType = "0";
                channelIcon.setImageResource(R.drawable.arrow_right);
                showChannelDialog(getUser().getChannels());
                break;
            case R.id.iv_channel:
                // Clears the channel filter and reloads without opening the dialog.
                channelType = "0";
                channelIcon.setImageResource(R.drawable.arrow_right);
                reloadQuery(orderIdView.getText().toString().trim());
                break;
            case R.id.radio_all:
            case R.id.radio_paid:
            case R.id.radio_refund:
                // The button's tag is the trade status it filters on, empty for all.
                radioType = view.getTag().toString();
            // The radio cases fall through to here, so a status change reloads just as the search
            // button does.
            case R.id.flow_order_search:
                reloadQuery(orderIdView.getText().toString().trim());
                break;
            case R.id.load_more_data_layout:
                // Reached through the footer tap after a failure. Rows are kept and the same page
                // is requested again.
                loadPage(orderIdView.getText().toString().trim());
                break;
        }
    }

    private void showChannelDialog(List<PayChannel> channels) {
        // The dialog is built once. Later calls show the cached dialog and ignore the channels
        // argument, so the grid keeps the channels it was first built with.
        if (channelDialog != null) {
            channelDialog.show();
        } else {
            // With no channels, nothing opens and nothing reloads, although the caller has already
            // reset channelType to "0".
            if (channels == null || channels.size() < 1) {
                return;
            }
            ArrayList<Map<String, Object>> menuTypeList = new ArrayList<Map<String, Object>>();
            for (PayChannel channel : channels) {
                Map<String, Object> item = new HashMap<String, Object>();
                // PAYMENT_TYPE must be numeric text, or Integer.valueOf throws. Channels whose
                // type maps to no icon (-1) are left out of the grid.
                int payIconRes = CommonUtils.getPayIconRes(Integer.valueOf(channel.getPAYMENT_TYPE()));
                if (payIconRes != -1) {
                    item.put("itemImage", payIconRes);
                    item.put("itemText", channel.getPAYMENT_NAME());
                    // The type is bound to textView_ItemType so the item click can read it back
                    // from the cell.
                    item.put("itemType", channel.getPAYMENT_TYPE());
                    menuTypeList.add(item);
                }
            }
            LayoutInflater inflater = LayoutInflater.from(this);

            channelDialog = new Dialog(this, R.style.dialog_bottom_full);
            View menuView = inflater.inflate(R.layout.dialog_applytype, null);

            MGridView menuGrid = (MGridView) menuView.findViewById(R.id.applytype_gv);
            ImageView closeBack = (ImageView) menuView.findViewById(R.id.iv_close);

            closeBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss() does not fire the cancel listener, so this is the only reload for
                    // the close button.
                    channelDialog.dismiss();
                    reloadQuery(orderIdView.getText().toString().trim());
                }
            });

            SimpleAdapter adapter = new SimpleAdapter(this, menuTypeList, R.layout.gridview_item_new, new String[]{"itemImage",
                    "itemText", "itemType"}, new int[]{R.id.imageView_ItemImage, R.id.textView_ItemText, R.id.textView_ItemType});
            menuGrid.setAdapter(adapter);
            menuGrid.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    channelDialog.dismiss();
                    // Every position takes the default branch.
                    switch (position) {
                        default:// 其他支付方式
                            TextView textView = (TextView) view.findViewById(R.id.textView_ItemType);
                            // The channel is read from the clicked cell's text, so it matches what
                            // that cell shows.
                            channelType = textView.getText().toString();
                            channelIcon.setImageResource(CommonUtils.getPayIconRes(Integer.valueOf(channelType)));
                            reloadQuery(orderIdView.getText().toString().trim());
                            break;
                    }
                }
            });

            channelDialog.setContentView(menuView);
            channelDialog.setCanceledOnTouchOutside(true);
            channelDialog.setCancelable(true);
            // Touching outside the dialog or pressing back cancels it, and the list reloads with
            // the channel reset by the caller.
            channelDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    reloadQuery(orderIdView.getText().toString().trim());
                }
            });
            channelDialog.show();
            // The window is set up after show(): placed at the bottom, full width, and as tall as
            // its content.
            Window dialogWindow = channelDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.dialog_bottom_animation);
            dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * 交易记录行点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // Kept so onActivityResult knows a row was opened; it reloads only when this is not -1.
        selectedPosition = position;
        // The position equals the chargeList index because the footer is the only extra view and
        // comes after the rows.
        ChargeInfo chargeInfo = chargeList.get(position);
        Intent intent = new Intent();
        intent.putExtra("charge", chargeInfo);
        intent.setClass(this, TradeDetailActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (RESULT_OK == resultCode) {// 详情页面返回 RESULT_OK 时刷新交易列表
            // Set here so that refresh, if it runs next, skips its reset once.
            returningFromDetail = true;
            if (selectedPosition != -1) {
                if (chargeList.size() > 0) {
                    if (listView.getFooterViewsCount() > 0) {// 移除footer,使listview重算
                        listView.removeFooterView(footerView);
                        listView.addFooterView(footerView, null, false);
                        listView.setAdapter(adapter);
                    }
                    chargeList.clear();
                    adapter.notifyDataSetChanged();
                }

                // 加载更多所涉及数据
                selectChannelIndex = 0;
                selectedPosition = -1;
                loadMoreFlag = true;
                pageNum = 1;
                reloading = false;
                // Unlike refresh, this keeps the dates, order id text, status and channel; only
                // the rows and paging restart.
                loadPage(orderIdView.getText().toString());
            }
        } else if (resultCode == RESULT_CANCELED) {// 从详情页面返回的
            returningFromDetail = true;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Index of the last row on screen. For example, first 3 with 6 visible gives 8, which is
        // the footer's position when chargeList holds 8 rows.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (loadMoreFlag) {
            Log.d("sosopay", "lastItem:" + lastVisibleIndex + "," + "adapterCount:" + adapter.getCount() + "," + "chargeListSize:" + chargeList.size());
            // When scrolling stops with the footer as the last visible row (index ==
            // chargeList.size()), the next page loads. loadMoreFlag blocks this while a page
            // loads and after the last page.
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && chargeList.size() == lastVisibleIndex) {
                reloading = false;
                loadPage(orderIdView.getText().toString().trim());

            }
        }

    }

    /**
     * 刷新订单列表
     */
    private void reloadQuery(String orderId) {
        // The footer is taken out and put back before setAdapter, so it sits after the emptied
        // list.
        if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footerView);
        }

        listView.addFooterView(footerView, null, false);
        listView.setAdapter(adapter);
        reloading = true; // 刷新标志为true,为查询后的list做准备

        if (reloading) {
            chargeList.clear();
            adapter.notifyDataSetChanged();
            pageNum = 1;
        }
        // The query reads the order id from the box again, trimmed.
        loadPage(orderIdView.getText().toString().trim());
    }

    /**
     * The footer shows loading first. Empty date fields are sent as today's date. pageNum only
     * advances after a full page arrives. While the page loads, scrolling asks for no other page;
     * a failure gives loadMoreFlag back as it was. Only the answer of the latest call is shown, so
     * a query changed or repeated before its answer does not add the earlier one's rows.
     */
    private void loadPage(String orderId) {
        updateFooterState(LoadState.loading);
        // Saved so that onFailure can put back the value that was there before this call.
        final boolean loadMoreBefore = loadMoreFlag;
        loadMoreFlag = false;
        // Each call takes a new number. Both callbacks return early for an answer whose number is
        // no longer the latest.
        final int serial = ++querySerial;
        // The dates are read from the fields on every call, so picker changes also apply to later
        // pages.
        beginDate = beginDateView.getText().toString();
        endDate = endDateView.getText().toString();

        if (TextUtils.isEmpty(beginDate)) {
            beginDate = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
        }
        if (TextUtils.isEmpty(endDate)) {
            endDate = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
        }
        action.queryChargeList(getUser(), beginDate, endDate, radioType, pageNum,
                pageSize, orderId, channelType, new Callback() {
                    @Override
                    public void onSuccess(final Object result) {
                        if (serial != querySerial) {
                            return;
                        }
                        // result must be a List<ChargeInfo>, or this cast throws.
                        handleCharges((List<ChargeInfo>) result);
                    }

                    private void handleCharges(List<ChargeInfo> newUpdateList) {
                        // With pageSize 8: zero rows stops loading with the no-more message. One
                        // to seven rows are appended and loading stops, since a short page is the
                        // last. Exactly eight rows are appended, pageNum rises and the next page
                        // is allowed. A larger page matches no branch and changes nothing.
                        if (newUpdateList.size() == 0) {
                            updateFooterState(LoadState.noData);
                            loadMoreFlag = false;
                        } else if (newUpdateList.size() > 0 && newUpdateList.size() < pageSize) {
                            //最后一页数据新增后加载状态和加载标志修正
                            updateFooterState(LoadState.noData);
                            chargeList.addAll(newUpdateList);
                            adapter.notifyDataSetChanged();
                            loadMoreFlag = false;
                            // Set to the row count, the same value that onScrollStateChanged
                            // compares against.
                            lastVisibleIndex = chargeList.size();
                        } else if (newUpdateList.size() == pageSize) {
                            //整页数据，可继续加载下一页
                            Log.d("sosopay", " newUpdateList.size() " + newUpdateList.size());
                            updateFooterState(LoadState.more);
                            chargeList.addAll(newUpdateList);
                            adapter.notifyDataSetChanged();
                            loadMoreFlag = true;
                            pageNum ++;
                            lastVisibleIndex = chargeList.size();
                        }
                    }

                    @Override
                    public void onFailure(String msgCode, String msg) {
                        if (serial != querySerial) {
                            return;
                        }
                        // No rows are added and pageNum stays the same, so a retry asks for the
                        // same page.
                        loadMoreFlag = loadMoreBefore;
                        updateFooterState(LoadState.fail);
                        Toast.makeText(TradeQueryActivity.this, msg, Toast.LENGTH_LONG)
                                .show();
                    }
                });

    }

    private void updateFooterState(LoadState status) {
        // The callback calls this before appending rows, so right after the first page arrives the
        // line still follows the empty state until the next footer update.
        if (chargeList.size() == 0) {// 列表无数据，footer 无底色线
            loadMoreSolid.setVisibility(View.GONE);
        } else {
            loadMoreSolid.setVisibility(View.VISIBLE);
        }

        // Only the fail state makes the footer clickable and routes taps to onClick, whose
        // load_more_data_layout case calls loadPage again.
        if (status == LoadState.fail) {
            loadMoreLayout.setClickable(true);// 查询失败可被点击

            // 为loadMoreLayout加点击事件
            loadMoreLayout.setOnClickListener(this);

            loadMoreImg.setVisibility(View.VISIBLE);
            loadMoreImg.setBackgroundResource(R.drawable.no_data_img);

            loadMoreContent.setText("查询列表失败");

        }

        if (status == LoadState.noData) {
            loadMoreLayout.setClickable(false);
            loadMoreImg.setBackgroundResource(R.drawable.no_data_img);
            // The icon is hidden, so the background set just above is not shown.
            loadMoreImg.setVisibility(View.GONE);

            loadMoreContent.setText("没有更多的数据可以显示");
        }

        if (status == LoadState.more) {
            loadMoreLayout.setClickable(false);
            loadMoreImg.setVisibility(View.GONE);
            loadMoreImg.setBackgroundResource(R.drawable.loading);

            loadMoreContent.setText("加载更多数据");
        }

        if (status == LoadState.loading) {
            loadMoreLayout.setClickable(false);

            loadMoreImg.setBackgroundResource(R.drawable.loading);
            // The loading drawable must be an AnimationDrawable for this cast. The animation
            // restarts on each loading update.
            loadingAnimation = (AnimationDrawable) loadMoreImg.getBackground();
            loadingAnimation.start();
            loadMoreImg.setVisibility(View.VISIBLE);
            loadMoreContent.setText("数据加载中...");

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When getTeType() returns 5, the device is logged out on pause and logged in again in
        // onResume, so the two calls stay paired while the screen is in front.
        if (5 == this.getUser().getTeType()) {
            this.logoutDevice();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (5 == this.getUser().getTeType()) {
            this.loginDevice();
        }
    }

}
