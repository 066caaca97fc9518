/*
 * Lists pre-authorisation orders of the "FREEZE" kind for a date range, optionally narrowed by the
 * text in the order-number field, and opens a detail screen for a tapped row. onCreate wires the
 * views and calls reloadData, which sets both dates to today, clears the query and loads page 1
 * through loadOrders. Changing a date or pressing search on the keyboard goes through search,
 * which empties the list and restarts at page 1. Scrolling to the footer loads further pages.
 * loadOrders shares pageNum, hasMore, loadTriggered and lastItem with the scroll listener, and its
 * callback appends rows and sets the footer through updateFooterState.
 */
package cn.belbeno.paypos.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.codes.MoneyConstants;
import cn.belbeno.paypos.action.AppActionImpl;
import cn.belbeno.paypos.action.Callback;
import cn.belbeno.paypos.action.PayApi;
import cn.belbeno.paypos.adapter.PreAuthOrderListAdapter;
import cn.belbeno.paypos.model.PayChannel;
import cn.belbeno.paypos.model.PrefundOrder;
import cn.belbeno.paypos.view.statusbar.StatusBarCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 预授权流水
 *
 */
public class PreAuthOrdersActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private static int           defaultPageSize    = 6;

    private PayApi              orderAction;

    private ListView            orderListView;

    private View                footerView;

    private LinearLayout loadMoreLayout;

    private View                loadMoreDivider;

    private ImageView           loadMoreImage;

    private AnimationDrawable   loadingAnimation;

    private TextView            loadMoreText;

    /**
     * Holds dash-separated date text; onClick splits it back into numbers, and loadOrders sends it
     * as the start of the range.
     */
    private TextView            startDateView;

    private TextView           endDateView;

    /**
     * Its trimmed text is the keyword sent with each page request.
     */
    private TextView            orderIdInput;

    private TextView            orderIdTitle;

    private PreAuthOrderListAdapter adapter;

    private List<PrefundOrder> orders             = new ArrayList<PrefundOrder>();

    private String              startDate, endDate;

    /**
     * Set by search just before it clears the list, and reset to false by the other load paths; it
     * is read only in search, right after being set.
     */
    private boolean             refreshing        = false;

    /**
     * True while a page request is out, so the scroll path asks for no page until it returns.
     */
    private boolean             loadTriggered     = false;

    /**
     * Adapter position of the last visible row, kept by onScroll; the footer sits at
     * orders.size().
     */
    private int                 lastItem          = 0;

    /**
     * 1-based page to fetch next; it advances only when a full page arrives, so a retry after
     * failure asks for the same page.
     */
    private int                 pageNum           = 1;

    /**
     * A page of exactly 8 rows means more may follow; fewer ends paging.
     */
    private int                 pageSize          = 8;

    /**
     * Once this is false, idle scrolling starts no request. It becomes true again in reloadData,
     * after an OK detail result, or when a full page arrives.
     */
    private boolean             hasMore           = true;

    private int                 channelIndex      = 0;

    private String              channelId         = "0";

    /**
     * Set when a row is tapped, and back to -1 after the list is rebuilt following an OK detail
     * result; -1 means no row is open.
     */
    private int                 selectedPosition  = -1;

    /**
     * Set when the detail screen returns OK or cancelled; reloadData then only clears it instead
     * of reloading.
     */
    private boolean             needRefresh       = false;

    private ArrayList<PayChannel> payChannels = new ArrayList<PayChannel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_auth_orders);
        StatusBarCompat.setStatusBarColor(PreAuthOrdersActivity.this, getResources().getColor(R.color.white));
        // Created before initViews and reloadData, because reloadData already requests the first
        // page.
        orderAction = new AppActionImpl(PreAuthOrdersActivity.this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // initViews must come first, because reloadData writes to the date and order-number views
        // it looks up.
        initViews();
        reloadData();
    }

    @Override
    public void initActionBar(){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("预授权记录");
        toolbarTitle.setText("预授权记录");
    }

    private void initViews() {

        LayoutInflater.from(PreAuthOrdersActivity.this);

        //查询日期
        startDateView = (TextView) findViewById(R.id.flow_date);
        endDateView= (TextView) findViewById(R.id.flow_end_date);

        //查询订单单号：
        orderIdInput = (TextView) findViewById(R.id.flow_order_id);
        orderIdTitle = (TextView) findViewById(R.id.flow_list_order_id_title);

        //显示列表
        orderListView = (ListView) findViewById(R.id.flow_list);
        footerView = LayoutInflater.from(PreAuthOrdersActivity.this).inflate(R.layout.load_more, null);
        loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.load_more_data_layout);
        loadMoreDivider = footerView.findViewById(R.id.load_more_data_solid);
        loadMoreImage = (ImageView) footerView.findViewById(R.id.load_more_data_img);
        loadMoreText = (TextView) footerView.findViewById(R.id.load_more_data_content);


        // 设置改变日期事件
        startDateView.setOnClickListener(PreAuthOrdersActivity.this);
        endDateView.setOnClickListener(PreAuthOrdersActivity.this);

        // 设置订单适配器,参数为订单列表
        adapter = new PreAuthOrderListAdapter(PreAuthOrdersActivity.this);
        adapter.setItems(orders);

        // 必须在设置适配器之前加载，不然ListView不显示
        orderListView.addFooterView(footerView, null, false);

        // With a footer attached, rows take positions 0 to orders.size()-1 and the footer takes
        // orders.size(); the false flag keeps the footer unselectable, so item clicks reach only
        // order rows.
        orderListView.setAdapter(adapter);
        // 单击设置item的跳转事件
        orderListView.setOnItemClickListener(this);
        orderListView.setOnScrollListener(this);

        // The keyboard's search action runs search with the trimmed field text; returning false
        // leaves the event unconsumed.
        orderIdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId ==EditorInfo.IME_ACTION_SEARCH) {//点击搜搜键后,开始搜索
                    search(orderIdInput.getText().toString().trim());
                }
                return false;
            }
        });
    }

    private void reloadData() {

        // A pending needRefresh is only cleared here. Otherwise the list, paging and query are
        // reset, and page 1 for today is requested.
        if (needRefresh){
            needRefresh = false;
        } else {

            if (orders.size() > 0) {
                if (orderListView.getFooterViewsCount() > 0) {
                    orderListView.removeFooterView(footerView);
                    orderListView.addFooterView(footerView, null, false);
                    orderListView.setAdapter(adapter);
                }
                orders.clear();
                adapter.notifyDataSetChanged();
            }
            channelIndex = 0;
            selectedPosition = -1;
            hasMore = true;
            // Both ends of the range start at today, zero-padded as yyyy-MM-dd.
            startDateView.setText(DateFormat.format("yyyy-MM-dd",
                    System.currentTimeMillis()));
            endDateView.setText(DateFormat.format("yyyy-MM-dd",
                    System.currentTimeMillis()));

            orderIdInput.setText("");

            pageNum = 1;
            refreshing = false;
            // The field was just emptied, so the first request goes with an empty keyword.
            loadOrders(orderIdInput.getText().toString());
        }

        Log.d("sosopay", "selectChannelIndex:"+channelIndex+",loadMoreDataFlag:"+hasMore+",pageNum:"+pageNum);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.flow_date:
                String[] startDates = null;
                // Split on "-" into year, month and day. This class sets the text either
                // zero-padded from DateFormat or unpadded from the picker, and parseInt reads both
                // alike, so "…-09-03" gives month index 8 and day 3.
                String startDateStr = startDateView.getText().toString().trim();
                int startYear = 0;
                int startMonth = 0;
                int startDay = 0;

                // An empty field falls back to today from Calendar, whose months are already
                // 0-based.
                if (TextUtils.isEmpty(startDateStr)) {
                    Calendar calendar = Calendar.getInstance();
                    startYear = calendar.get(Calendar.YEAR);
                    startMonth = calendar.get(Calendar.MONTH);
                    startDay = calendar.get(Calendar.DAY_OF_MONTH);// 获取日
                } else {
                    startDates = startDateStr.split("-");
                    startYear = Integer.parseInt(startDates[0]);
                    startMonth = Integer.parseInt(startDates[1]) - 1;// 月   从0开始 0-11
                    startDay = Integer.parseInt(startDates[2]);// 日
                }

                DatePickerDialog startDialog = new DatePickerDialog(PreAuthOrdersActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    // Alternates per listener: the first onDateSet writes the date and searches,
                    // the next is ignored, the one after is applied again, and so on. Each dialog
                    // gets a new listener, so the flag starts false whenever a picker opens.
                    boolean skipNext = false;

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        if (skipNext) {
                            skipNext = false;
                        } else {
                            skipNext = true;
                            // Built without zero padding, so month index 0 and day 5 end in
                            // "-1-5"; this text is then sent as the query date.
                            String datestr = year + "-" + (monthOfYear + 1)
                                    + "-" + dayOfMonth;
                            startDateView.setText(datestr);
                            // A new date restarts the list from page 1 with the current
                            // order-number text.
                            search(orderIdInput.getText().toString().trim());
                        }
                    }
                }, startYear, startMonth, startDay);
                startDialog.show();

                break;

            case  R.id.flow_end_date:
                String[] endDates = null;
                String endDateStr = endDateView.getText().toString().trim();
                int endYear = 0;
                int endMonth = 0;
                int endDay = 0;

                if (TextUtils.isEmpty(endDateStr)) {
                    Calendar calendar = Calendar.getInstance();
                    endYear = calendar.get(Calendar.YEAR);
                    endMonth = calendar.get(Calendar.MONTH);
                    endDay = calendar.get(Calendar.DAY_OF_MONTH);// 获取日
                } else {
                    endDates = endDateStr.split("-");
                    endYear = Integer.parseInt(endDates[0]);
                    endMonth = Integer.parseInt(endDates[1]) - 1;// 月   从0开始 0-11
                    endDay = Integer.parseInt(endDates[2]);// 日
                }

                DatePickerDialog endDialog = new DatePickerDialog(PreAuthOrdersActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,  new DatePickerDialog.OnDateSetListener() {
                    // Same alternation as the start-date listener: every second callback is
                    // ignored.
                    boolean skipNext = false;

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        if (skipNext) {
                            skipNext = false;
                        } else {
                            skipNext = true;
                            String datestr = year + "-" + (monthOfYear + 1)
                                    + "-" + dayOfMonth;
                            endDateView.setText(datestr);
                            search(orderIdInput.getText().toString().trim());
                        }
                    }
                }, endYear, endMonth, endDay);
                endDialog.show();
                break;
            case R.id.flow_order_search:
                search(orderIdInput.getText().toString().trim());
                break;

            case R.id.load_more_data_layout:
                // Reached from the footer, which is clickable only after a failed load; it
                // requests the current pageNum again without clearing rows.
                loadOrders(orderIdInput.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Kept so onActivityResult knows a row was opened; that row's order goes to the detail
        // screen as the "charge" extra.
        selectedPosition = position;
        PrefundOrder order = orders.get(position);
        Intent intent = new Intent();
        intent.putExtra("charge", order);

        intent.setClass(PreAuthOrdersActivity.this,PreAuthOrderDetailActivity.class);
        // Activity.RESULT_FIRST_USER serves as the request code; onActivityResult does not check
        // it.
        startActivityForResult(intent, Activity.RESULT_FIRST_USER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 只要交易有返回，不管成功失败都需要刷新列表
        if (Activity.RESULT_OK == resultCode) {
            needRefresh = true;
            // After an OK from the detail screen with a row open, the list is rebuilt from page 1
            // with the current dates and keyword, so changes made there appear.
            if (selectedPosition != -1){
                if (orders.size() > 0) {
                    if (orderListView.getFooterViewsCount() > 0) {
                        orderListView.removeFooterView(footerView);
                        orderListView.addFooterView(footerView, null, false);
                        orderListView.setAdapter(adapter);
                    }
                    orders.clear();
                    adapter.notifyDataSetChanged();
                }
                channelIndex = 0;
                selectedPosition = -1;
                hasMore = true;
                pageNum = 1;
                refreshing = false;
                loadOrders(orderIdInput.getText().toString());
            }

        } else if (resultCode == Activity.RESULT_CANCELED ){
            // A cancelled return only marks needRefresh; the rows stay as they were.
            needRefresh = true;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Counts the footer: with 8 rows and the footer on screen from position 0,
        // visibleItemCount 9 gives 8, equal to orders.size().
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(hasMore){//如果有更多数据，则执行
            Log.d("sosopay", "lastItem:"+lastItem+",adapterCount:"+adapter.getCount()+",chargeListSize:" + orders.size());
            if (scrollState == SCROLL_STATE_IDLE) {
                // The footer sits at position orders.size(), so this loads the next page once
                // scrolling stops with the footer as the last visible row. With pageSize 8, after
                // one full page orders hold 8 rows and the footer is at 8. Nothing is asked while a
                // page is still on its way.
                if (orders.size() == lastItem && !loadTriggered) {
                    refreshing = false;
                    loadOrders(orderIdInput.getText().toString().trim());
                }
            }
        }

    }

    /**
     * Reads the field again instead of the keyword parameter; each caller passes that same trimmed
     * text. It re-attaches the footer, rebinds the adapter, clears rows and returns to page 1
     * before loading; hasMore is left as it was.
     */
    private void search(String keyword) {
        //进行查询操作
        if (orderListView.getFooterViewsCount() > 0) {
            orderListView.removeFooterView(footerView);
        }
        orderListView.addFooterView(footerView, null, false);
        orderListView.setAdapter(adapter);
        // refreshing is true at the check just below, so the clear always happens.
        refreshing = true;
        //清空订单
        if (refreshing) {
            orders.clear();
            pageNum = 1;
        }

        // 加载订单
        loadOrders(orderIdInput.getText().toString().trim());

    }

    private void loadOrders(String keyword) {
        // Shows loading before the request; the divider reflects the rows already present and is
        // hidden right after search clears them.
        updateFooterState(MoneyConstants.LoadState.loading);
        // Set before the request so idle scroll events in the meantime start no second one; each
        // callback clears it.
        loadTriggered = true;

        //查询流水时的日期

        startDate = startDateView.getText().toString();
        endDate = endDateView.getText().toString();
        // An empty date field falls back to today in yyyy-MM-dd form.
        if (TextUtils.isEmpty(startDate)) {
            startDate = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
        }
        if (TextUtils.isEmpty(endDate)){
            endDate = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
        }

        // The keyword goes in the seventh argument and the fixed "FREEZE" in the last; channelId
        // stays "0".
        orderAction.queryPrefundOrders(getUser(), startDate, endDate,"", pageNum, pageSize, keyword,"", channelId, "FREEZE", new Callback() {

            @Override
            public void onSuccess(Object result) {
                loadTriggered = false;
                handleResult((List<PrefundOrder>)result);
            }

            public void handleResult(List<PrefundOrder> newUpdateList) {
                // No rows ends paging; 1 to 7 rows are appended and end paging; exactly 8 are
                // appended and pageNum advances. A first page of 8 moves to page 2, and a
                // following page of 3 ends with 11 rows. A longer result matches no branch and
                // changes nothing.
                if (newUpdateList.size() == 0) {
                    updateFooterState(MoneyConstants.LoadState.noData);
                    hasMore = false;
                } else if (newUpdateList.size() > 0 && newUpdateList.size() < pageSize) {
                    updateFooterState(MoneyConstants.LoadState.noData);
                    orders.addAll(newUpdateList);
                    adapter.notifyDataSetChanged();
                    hasMore = false;
                    // Puts lastItem on the footer position, so an idle scroll event that comes
                    // before onScroll reports again already meets the load condition.
                    lastItem = orders.size();
                } else if (newUpdateList.size() == pageSize) {
                    Log.d("sosopay", " newUpdateList.size() " + newUpdateList.size());
                    updateFooterState(MoneyConstants.LoadState.more);
                    orders.addAll(newUpdateList);
                    adapter.notifyDataSetChanged();
                    hasMore = true;
                    pageNum++;
                    lastItem = orders.size();
                }
            }

            @Override
            public void onFailure(String code, String message) {
                loadTriggered = false;
                // pageNum is unchanged, and the footer becomes a retry button that leads to
                // onClick.
                updateFooterState(MoneyConstants.LoadState.fail);

                Toast.makeText(PreAuthOrdersActivity.this, message, Toast.LENGTH_LONG).show();

            }
        });

    }

    /**
     * Sets the footer for loading, more, no data or failure; only failure makes it clickable and
     * routes taps to onClick's retry case.
     */
    private void updateFooterState(MoneyConstants.LoadState loadState) {

        //无数据时隐藏横条
        if (orders.size() == 0) {
            loadMoreDivider.setVisibility(View.GONE);
        }else{
            loadMoreDivider.setVisibility(View.VISIBLE);
        }

        //加载失败显示重试提示
        if (loadState == MoneyConstants.LoadState.fail) {
            loadMoreLayout.setClickable(true);
            loadMoreLayout.setOnClickListener(this);
            loadMoreImage.setVisibility(View.VISIBLE);
            loadMoreImage.setBackgroundResource(R.drawable.no_data_img);
            loadMoreText.setText("查询列表失败");
        }
        //无更多数据显示
        if (loadState == MoneyConstants.LoadState.noData) {
            loadMoreLayout.setClickable(false);
            loadMoreImage.setBackgroundResource(R.drawable.no_data_img);
            loadMoreImage.setVisibility(View.GONE);
            loadMoreText.setText("没有更多的数据可以显示");
        }

        //加载更多的提示
        if (loadState == MoneyConstants.LoadState.more) {
            loadMoreLayout.setClickable(false);
            loadMoreImage.setVisibility(View.GONE);
            loadMoreImage.setBackgroundResource(R.drawable.loading);
            loadMoreText.setText("加载更多数据");
        }

        //加载中的动画
        if (loadState == MoneyConstants.LoadState.loading) {
            loadMoreLayout.setClickable(false);
            loadMoreImage.setBackgroundResource(R.drawable.loading);
            // The background is cast to AnimationDrawable and started, so R.drawable.loading must
            // be an animation drawable.
            loadingAnimation = (AnimationDrawable) loadMoreImage.getBackground();
            loadingAnimation.start();
            loadMoreImage.setVisibility(View.VISIBLE);
            loadMoreText.setText("数据加载中...");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // When getTeType() is 5, logoutDevice is called on each pause; onResume calls loginDevice
        // under the same test.
        if (5 == getUser().getTeType().intValue()) {
            logoutDevice();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (5 == getUser().getTeType().intValue()) {
            loginDevice();
        }
    }

}
