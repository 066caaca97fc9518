/*
 * Shows payment and refund totals for a chosen date range (today, yesterday, this or last week,
 * this or last month), split by payment channel, and prints them as a receipt. A radio click or
 * resetAndLoad sets queryType; loadStatistics turns it into yyyy-MM-dd bounds; queryStatistics
 * sends them to PayApi. Its callback sums the returned rows into totals, builds per-channel rows
 * with percentage shares for the list adapter, and fills the summary texts. isLoading and
 * refreshPending let only one query run at a time, and a range picked meanwhile replaces the
 * running query's result. Terminals of type 5 call loginDevice and logoutDevice on resume and
 * pause, and the others bind the print service.
 */
package cn.belbeno.paypos.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.action.AppActionImpl;
import cn.belbeno.paypos.action.Callback;
import cn.belbeno.paypos.action.PayApi;
import cn.belbeno.paypos.adapter.ChannelTradeStatisticAdapter;
import cn.belbeno.paypos.codes.MoneyConstants;
import cn.belbeno.paypos.model.ChannelTradeStatistic;
import cn.belbeno.paypos.model.StatisticalChargeInfo;
import cn.belbeno.paypos.model.TradeStatistic;
import cn.belbeno.paypos.util.ReceiptPrinter;
import cn.belbeno.paypos.util.TextUtil;
import cn.belbeno.paypos.view.MListView;
import cn.belbeno.paypos.view.statusbar.StatusBarCompat;

import com.gprinter.aidl.GpService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Also serves as the click listener for the range radios and for the footer layout when it is in
 * the fail state, so onClick handles every view id passed to it here.
 */
public class TradeStatisticsActivity extends BaseActivity implements
        View.OnClickListener {

    private RadioButton currentDayRadio;
    private RadioButton lastDayRadio;
    private RadioButton currentMonthRadio;
    private RadioButton lastMonthRadio;

    private LinearLayout detailLayout;
    private TextView detailLoadMoreText;

    private MListView statisticListView;
    private ChannelTradeStatisticAdapter channelAdapter;

    private View loadMoreView;
    private LinearLayout loadMoreLayout;
    private View loadMoreDivider;
    private ImageView loadMoreImage;
    private AnimationDrawable loadingAnimation;
    private TextView loadMoreText;

    private TextView titleText;
    private TextView totalAmountText;
    private TextView payCountText;
    private TextView payAmountText;
    private TextView refundCountText;
    private TextView refundAmountText;

    private View detailLoadMoreView;
    private LinearLayout detailLoadMoreLayout;
    private View detailLoadMoreDivider;
    private ImageView detailLoadMoreImage;

    /**
     * isLoading is true from the start of a query until its callback ends; refreshPending records
     * that another range was picked during that time.
     */
    private boolean isLoading = false;
    private boolean refreshPending = false;

    /**
     * The rows of the last loaded range, kept by handleStatistics for printing.
     */
    private List<TradeStatistic> tradeStatistics = new ArrayList<>();
    /**
     * Handed to the adapter in initViews; rows are only added or cleared here, and each change is
     * followed by notifyDataSetChanged.
     */
    private List<ChannelTradeStatistic> channelStatistics = new ArrayList<>();

    private int selectedType = -1;
    /**
     * Holds the latest picked range, 0 to 5; a pending refresh reads it when the running query
     * ends, so the last pick wins.
     */
    private int queryType = 0;

    private int currentPage = 1;
    private int firstPage = 1;
    private int pageSize = 15;
    private int offset = 0;

    private boolean hasMore = true;

    /**
     * Recomputed from zero by handleStatistics on each successful result, and then shown through
     * TextUtil.fenToYuan.
     */
    private BigDecimal totalPayAmount;
    private BigDecimal totalRefundAmount;
    private Integer totalPayCount;
    private Integer totalRefundCount;
    private Button printButton;

    /**
     * Set when loadStatistics runs, before the query answers; the detail screen and the receipt
     * date both read them.
     */
    private String beginDate;
    private String endDate;
    /**
     * Stays null until onServiceConnected runs and goes back to null on disconnect.
     */
    private GpService printService = null;
    private PayApi payApi;
    /**
     * Non-null only after bindPrintService, which is what onDestroy checks before unbinding.
     */
    private PrinterServiceConnection printConnection = null;

    /**
     * Binds by action, restricted by setPackage to a service in this app's own package;
     * BIND_AUTO_CREATE starts the service if it is not running.
     */
    private void bindPrintService() {
        printConnection = new PrinterServiceConnection();
        Intent intent = new Intent();
        intent.setAction("com.gprinter.aidl.GpPrintService");
        intent.setPackage(getPackageName());
        bindService(intent, printConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Keeps printService in step with the binding; it is an inner class so it can write the
     * activity's field.
     */
    class PrinterServiceConnection implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("ServiceConnection", "onServiceDisconnected() called");
            // Cleared so the binder of a service that has gone is not used afterwards.
            printService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the AIDL interface so its methods can be called on it.
            printService = GpService.Stub.asInterface(service);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_statistics);
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.white));

        // Only terminals whose type is not 5 bind the print service; type 5 uses loginDevice and
        // logoutDevice instead.
        if (5 != getUser().getTeType()) {
            bindPrintService();
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // payApi must exist and initViews must have run before resetAndLoad, because that call
        // starts a query and writes to the list views.
        payApi = new AppActionImpl(this);
        initViews();

        // Loads today's figures so the screen is filled on first display.
        resetAndLoad();
    }

    @Override
    public void initActionBar() {
        // Needs setSupportActionBar and toolbarTitle from onCreate; it hides the built-in title so
        // only the custom toolbar text shows it.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("交易统计");
        toolbarTitle.setText("交易统计");
    }

    private void initViews() {
        currentDayRadio = (RadioButton) findViewById(R.id.statistis_current_day);
        lastDayRadio = (RadioButton) findViewById(R.id.statistis_last_day);
        currentMonthRadio = (RadioButton) findViewById(R.id.statistis_current_month);
        lastMonthRadio = (RadioButton) findViewById(R.id.statistis_last_month);

        statisticListView = (MListView) findViewById(R.id.statistic_list_view);
        printButton = (Button) findViewById(R.id.print_btn);
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printStatistics();
            }
        });

        titleText = (TextView) findViewById(R.id.tv_titleName);
        totalAmountText = (TextView) findViewById(R.id.tv_totalAmt);
        payCountText = (TextView) findViewById(R.id.tv_payCount);
        payAmountText = (TextView) findViewById(R.id.tv_payAmt);
        refundCountText = (TextView) findViewById(R.id.tv_refundCount);
        refundAmountText = (TextView) findViewById(R.id.tv_refundAmt);

        detailLayout = (LinearLayout) findViewById(R.id.layout_detail);

        // Two separate footer views come from the same layout, each with its own layout, divider,
        // image and text; updateFooter drives only the first set.
        loadMoreView = LayoutInflater.from(this).inflate(R.layout.load_more, null);
        loadMoreLayout = (LinearLayout) loadMoreView.findViewById(R.id.load_more_data_layout);
        loadMoreDivider = (View) loadMoreView.findViewById(R.id.load_more_data_solid);
        loadMoreImage = (ImageView) loadMoreView.findViewById(R.id.load_more_data_img);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.load_more_data_content);

        detailLoadMoreView = LayoutInflater.from(this).inflate(R.layout.load_more, null);
        detailLoadMoreLayout = (LinearLayout) detailLoadMoreView.findViewById(R.id.load_more_data_layout);
        detailLoadMoreDivider = (View) detailLoadMoreView.findViewById(R.id.load_more_data_solid);
        detailLoadMoreImage = (ImageView) detailLoadMoreView.findViewById(R.id.load_more_data_img);
        detailLoadMoreText = (TextView) detailLoadMoreView.findViewById(R.id.load_more_data_content);

        final RadioGroup flowRadioGroup = (RadioGroup) findViewById(R.id.flow_rg_amt);
        ViewTreeObserver vto = flowRadioGroup.getViewTreeObserver();
        // Makes the four range radios square on each pre-draw pass, using the measured size of
        // currentDayRadio as the size for all four.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw()  {
                int height=flowRadioGroup.getMeasuredHeight();
                if(currentDayRadio.getMeasuredHeight()>currentDayRadio.getMeasuredWidth())//如果item的高度大于宽度，则让item的高度等于宽度，否则让宽度等于高度
                {
                    // A tall button sets the height of all four to its width; for example, a
                    // measured size of 120 by 80 gives each a height of 80.
                    currentDayRadio.getLayoutParams().height=currentDayRadio.getMeasuredWidth();
                    lastDayRadio.getLayoutParams().height=currentDayRadio.getMeasuredWidth();
                    currentMonthRadio.getLayoutParams().height=currentDayRadio.getMeasuredWidth();
                    lastMonthRadio.getLayoutParams().height=currentDayRadio.getMeasuredWidth();
                }
                else
                {
                    // Otherwise the height becomes each button's width; a measured size of 80 by
                    // 120 gives each a width of 80.
                    currentDayRadio.getLayoutParams().width=currentDayRadio.getMeasuredHeight();
                    lastDayRadio.getLayoutParams().width=currentDayRadio.getMeasuredHeight();
                    currentMonthRadio.getLayoutParams().width=currentDayRadio.getMeasuredHeight();
                    lastMonthRadio.getLayoutParams().width=currentDayRadio.getMeasuredHeight();
                }
                // Returning true lets the pending draw go ahead.
                return true;
            }
        });
        currentDayRadio.setOnClickListener(this);
        lastDayRadio.setOnClickListener(this);
        currentMonthRadio.setOnClickListener(this);
        lastMonthRadio.setOnClickListener(this);

        channelAdapter = new ChannelTradeStatisticAdapter(this);
        // The adapter receives the same list object that handleStatistics fills and onClick
        // clears.
        channelAdapter.setItems(channelStatistics);
        statisticListView.setAdapter(channelAdapter);
    }

    /**
     * Resets to today's range and first page, and empties the list before loading so rows from an
     * earlier range are not left on screen.
     */
    private void resetAndLoad() {
        queryType = 0;
        currentPage = 1;
        if (channelStatistics.size() > 0) {
            channelStatistics.clear();
            channelAdapter.notifyDataSetChanged();
        }
        loadStatistics(queryType);
        // setChecked marks the radio without a click, so onClick does not start a second query.
        currentDayRadio.setChecked(true);
    }

    @Override
    public void onClick(View view) {

        // Opens the trade query screen for the range currently shown, passing the bounds that the
        // last loadStatistics call set.
        if (view.getId() == R.id.layout_detail) {
            Intent intent = new Intent(this, TradeQueryActivity.class);
            intent.putExtra("beginDate", beginDate);
            intent.putExtra("endDate", endDate);
            startActivity(intent);
            return;
        } else {

            // The list is cleared on any other click, including while a query is still running;
            // the pending reload fills it again.
            if (channelStatistics != null) {
                channelStatistics.clear();
                channelAdapter.notifyDataSetChanged();
            }

            // Logs queryType before the switch, so it shows the previous range, not the one just
            // picked.
            Log.d("sosopay", "StatisticalFragment ==> type: " + queryType);
            switch (view.getId()) {

                case R.id.statistis_current_day:
                    queryType = 0;
                    titleText.setText("今日收入");
                    loadStatistics(queryType);
                    break;
                case R.id.statistis_last_day:
                    queryType = 1;
                    titleText.setText("昨日收入");
                    loadStatistics(queryType);
                    break;
                // The week types change queryType but leave titleText as it was.
                case R.id.statistis_current_weeks:
                    queryType = 2;
                    loadStatistics(queryType);
                    break;
                case R.id.statistis_last_weeks:
                    queryType = 3;
                    loadStatistics(queryType);
                    break;
                case R.id.statistis_current_month:
                    queryType = 4;
                    titleText.setText("本月收入");
                    loadStatistics(queryType);
                    break;
                case R.id.statistis_last_month:
                    queryType = 5;
                    titleText.setText("上月收入");
                    loadStatistics(queryType);
                    break;

                default:
                    break;
            }
        }
    }

    private void loadStatistics(int type) {
        // isLoading is cleared only in the success and failure callbacks. A request made while one
        // is running is kept pending and made when that one ends, in place of its result.
        if (!isLoading) {
            isLoading = true;
            updateFooter(MoneyConstants.LoadState.loading);

            // New calendars on each call start from the current time; setFirstDayOfWeek(MONDAY)
            // makes the DAY_OF_WEEK sets below resolve within the Monday-to-Sunday week that holds
            // today.
            Calendar beginCalendar = Calendar.getInstance(Locale.CHINA);
            Calendar endCalendar = Calendar.getInstance(Locale.CHINA);
            beginCalendar.setFirstDayOfWeek(Calendar.MONDAY);
            endCalendar.setFirstDayOfWeek(Calendar.MONDAY);

            // Type 0 uses a single day: begin and end are both today's date.
            if (type == 0) {
                beginCalendar.add(Calendar.DATE, 0);
                beginDate = DateFormat.format("yyyy-MM-dd", beginCalendar.getTime()).toString();
                endDate = beginDate;
                Log.d("sosopay", "今日开始：" + beginDate + ", 今日结束：" + endDate);
                queryStatistics(beginDate, endDate);

            } else if (type == 1) {
                // One day back, and the month or year rolls over as needed; begin and end are both
                // that day.
                beginCalendar.add(Calendar.DATE, -1);
                beginDate = DateFormat.format("yyyy-MM-dd", beginCalendar.getTime()).toString();
                endDate = beginDate;
                Log.d("sosopay", "昨日开始：" + beginDate + ", 昨日结束：" + endDate);
                queryStatistics(beginDate, endDate);

            } else if (type == 2) {
                //获取本周一的日期
                beginCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                // beginCalendar was moved to this week's Monday and endCalendar to its Sunday,
                // both inside the Monday-first week set above.
                beginDate = DateFormat.format("yyyy-MM-dd", beginCalendar.getTime()).toString();
                //一周从周一开始，周日为本周最后一天
                endCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                endDate = DateFormat.format("yyyy-MM-dd", endCalendar.getTime()).toString();
                Log.d("sosopay", "本周一：" + beginDate + ", 本周日：" + endDate);
                queryStatistics(beginDate, endDate);
            } else if (type == 3) {

                // Moves to this week's Monday, then back one week; the end gets the same step from
                // this week's Sunday, giving a full Monday-to-Sunday week.
                beginCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                beginCalendar.add(Calendar.WEEK_OF_MONTH, -1);
                beginDate = DateFormat.format("yyyy-MM-dd", beginCalendar.getTime()).toString();

                endCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                endCalendar.add(Calendar.WEEK_OF_MONTH, -1);
                endDate = DateFormat.format("yyyy-MM-dd", endCalendar.getTime()).toString();
                Log.d("sosopay", "上周一：" + beginDate + ", 上周日：" + endDate);
                queryStatistics(beginDate, endDate);
            } else if (type == 4) {

                // Day 1 through the last day of the current month; getActualMaximum follows the
                // month's real length, for example 28, 30 or 31.
                beginCalendar.set(Calendar.DAY_OF_MONTH, beginCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                beginDate = DateFormat.format("yyyy-MM-dd", beginCalendar.getTime()).toString();
                endDate = DateFormat.format("yyyy-MM-dd", endCalendar.getTime()).toString();

                Log.d("sosopay", "本月 初：" + beginDate + ", 本月末：" + endDate);
                queryStatistics(beginDate, endDate);

            } else if (type == 5) {

                // Day 1, then one day back, lands on the last day of the previous month, even
                // across a year; min and max are then read for that month.
                beginCalendar.set(Calendar.DAY_OF_MONTH, 1);
                beginCalendar.add(Calendar.DATE, -1);
                beginCalendar.set(Calendar.DAY_OF_MONTH, beginCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                endCalendar.set(Calendar.DAY_OF_MONTH, 1);
                endCalendar.add(Calendar.DATE, -1);
                endCalendar.set(Calendar.DAY_OF_MONTH, endCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                beginDate = DateFormat.format("yyyy-MM-dd", beginCalendar.getTime()).toString();
                endDate = DateFormat.format("yyyy-MM-dd", endCalendar.getTime()).toString();

                Log.d("sosopay", "上月初：" + beginDate + ", 上月末：" + endDate);
                queryStatistics(beginDate, endDate);

            } else {
                // Types outside 0 to 5 send no query.
                Toast.makeText(this, "查询的日期类别错误！", Toast.LENGTH_SHORT).show();
            }

        } else {
            // The range is not lost: the callback of the running query reloads with queryType.
            refreshPending = true;
        }
    }

    private void queryStatistics(String beginDate, String endDate) {

        // The callback runs the result handling, the pending check and the error toast; the
        // handling writes views, which assumes PayApi calls back on the UI thread.
        payApi.queryTradeStatistics(getUser(), beginDate, endDate, new Callback() {
            @Override
            public void onSuccess(Object result) {
                // Unchecked cast: the result must be a list of TradeStatistic.
                List<TradeStatistic> statistics = (List<TradeStatistic>) result;

                // Another range was picked meanwhile: its query replaces this result.
                if (refreshPending) {
                    // isLoading is cleared before the reload, because otherwise loadStatistics
                    // would only set refreshPending again.
                    refreshPending = false;
                    isLoading = false;
                    loadStatistics(queryType);
                    return;
                }
                handleStatistics(statistics);
            }

            public void handleStatistics(List<TradeStatistic> tradeStatistics) {

                // Totals restart at zero so each result replaces the earlier figures rather than
                // adding to them.
                totalPayCount = 0;
                totalRefundCount = 0;
                totalPayAmount = BigDecimal.ZERO;
                totalRefundAmount = BigDecimal.ZERO;
                // Kept on the activity so printStatistics can print the same rows later.
                TradeStatisticsActivity.this.tradeStatistics = tradeStatistics;

                // An empty result leaves the totals at zero and only updates the footer.
                if (tradeStatistics.size() == 0) {
                    updateFooter(MoneyConstants.LoadState.noData);

                } else if (tradeStatistics.size() > 0) {

                    // The first pass gets the totals, which the second pass needs to compute
                    // shares; a count or amount that is not a number throws NumberFormatException
                    // here.
                    for (TradeStatistic statistic : tradeStatistics) {
                        totalPayCount += Integer.valueOf(statistic.getPay_count());
                        totalRefundCount += Integer.valueOf(statistic.getRefund_count());
                        totalPayAmount = totalPayAmount.add(new BigDecimal(statistic.getPay_amt()));
                        totalRefundAmount = totalRefundAmount.add(new BigDecimal(statistic.getRefund_amt()));
                    }

                    // The second pass builds a list row for each channel, appending to
                    // channelStatistics, which onClick or resetAndLoad emptied before the query.
                    for (TradeStatistic statistic : tradeStatistics) {

                        BigDecimal payAmount = new BigDecimal(statistic.getPay_amt());
                        BigDecimal payCount = new BigDecimal(statistic.getPay_count());
                        // A channel with both a zero pay amount and a zero pay count gets no list
                        // row, but its refunds still count in the totals.
                        if (payAmount.compareTo(BigDecimal.ZERO) != 0
                                || payCount.compareTo(BigDecimal.ZERO) != 0) {

                            ChannelTradeStatistic channelTradeStatistic = new ChannelTradeStatistic();
                            channelTradeStatistic.setChannel_type(statistic.getChannel_type());
                            channelTradeStatistic.setAmt(TextUtil.fenToYuan(statistic.getPay_amt()));

                            if (totalPayAmount.compareTo(BigDecimal.ZERO) == 0) {
                                channelTradeStatistic.setAmt_ratio("0.0");
                            } else {
                                // The share is the channel amount times MoneyConstants.HUNDRED,
                                // divided by the total to two decimals, rounded half up; for
                                // example, a product of 100 over a total of 3 gives 33.33.
                                channelTradeStatistic.setAmt_ratio(new BigDecimal(statistic.getPay_amt())
                                        .multiply(MoneyConstants.HUNDRED).divide(totalPayAmount, 2, BigDecimal.ROUND_HALF_UP).toPlainString()
                                );
                            }

                            channelTradeStatistic.setCount(statistic.getPay_count());

                            // A zero total gives the fixed text "0.0" instead of dividing by zero;
                            // the count share uses the same rounding as the amount share.
                            if (totalPayCount == 0) {
                                channelTradeStatistic.setCount_ratio("0.0");
                            } else {
                                channelTradeStatistic.setCount_ratio(new BigDecimal(statistic.getPay_count())
                                        .multiply(MoneyConstants.HUNDRED).divide(new BigDecimal(totalPayCount), 2, BigDecimal.ROUND_HALF_UP).toPlainString()
                                );
                            }

                            channelStatistics.add(channelTradeStatistic);
                        }
                    }

                    channelAdapter.notifyDataSetChanged();

                    // This page holds the whole range, so the footer shows the no-more-data state
                    // after a non-empty result as well.
                    updateFooter(MoneyConstants.LoadState.noData);
                }

                // The net figure is payments minus refunds and can be negative.
                BigDecimal totalAmount = totalPayAmount.subtract(totalRefundAmount);

                totalAmountText.setText("￥" + TextUtil.fenToYuan(totalAmount.toPlainString()));
                payCountText.setText(String.valueOf(totalPayCount));
                payAmountText.setText(TextUtil.fenToYuan(totalPayAmount.toPlainString()));
                refundCountText.setText(String.valueOf(totalRefundCount));
                refundAmountText.setText(TextUtil.fenToYuan(totalRefundAmount.toPlainString()));

                // Cleared last, after the views are filled, so a range picked during this handling
                // is kept pending.
                isLoading = false;
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Toast.makeText(TradeStatisticsActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                // Cleared before the retry so loadStatistics passes its guard and runs the pending
                // range.
                isLoading = false;
                if (refreshPending) {
                    refreshPending = false;
                    loadStatistics(queryType);
                }
            }
        });

    }

    /**
     * Prints the per-channel pay and refund figures of the range on screen. Channels without
     * payments, or without refunds, are left off that part of the receipt.
     */
    private void printStatistics() {
        List<StatisticalChargeInfo> payStatistics = new ArrayList<>();
        List<StatisticalChargeInfo> refundStatistics = new ArrayList<>();
        // Reads the rows of the last successful result; before any result the list is empty and
        // empty pay and refund lists are printed.
        for (TradeStatistic statistic : tradeStatistics) {
            // This is a string comparison, so only the exact text "0" counts as no payments; the
            // refund check works the same way.
            if (!"0".equals(statistic.getPay_count())) {
                payStatistics.add(statisticalInfo(statistic.getChannel_type(), statistic.getPay_count(), statistic.getPay_amt()));
            }
            if (!"0".equals(statistic.getRefund_count())) {
                refundStatistics.add(statisticalInfo(statistic.getChannel_type(), statistic.getRefund_count(), statistic.getRefund_amt()));
            }
        }
        // A single-day range prints one date; a longer range prints begin 至 end.
        String statDate = beginDate.equals(endDate) ? beginDate : beginDate + " 至 " + endDate;
        new ReceiptPrinter(this, payStatistics, refundStatistics, statDate).printStat();
    }

    /**
     * Builds one receipt line from a channel, a count and an amount, kept as the strings the rows
     * hold.
     */
    private StatisticalChargeInfo statisticalInfo(String paymentTerm, String num, String amount) {
        StatisticalChargeInfo info = new StatisticalChargeInfo();
        info.setPaymentTerm(paymentTerm);
        info.setNum(num);
        info.setAmount(amount);
        return info;
    }

    private void updateFooter(MoneyConstants.LoadState state) {

        // The divider shows only when the list has rows.
        if (channelStatistics.size() == 0) {
            loadMoreDivider.setVisibility(View.GONE);
        } else {
            loadMoreDivider.setVisibility(View.VISIBLE);
        }

        // In the fail state the footer becomes clickable with this activity as its listener.
        if (state == MoneyConstants.LoadState.fail) {
            loadMoreLayout.setClickable(true);
            loadMoreLayout.setOnClickListener(this);
            loadMoreImage.setVisibility(View.VISIBLE);
            loadMoreImage.setBackgroundResource(R.drawable.no_data_img);
            loadMoreText.setText("查询列表失败");
        }

        if (state == MoneyConstants.LoadState.noData) {
            loadMoreLayout.setClickable(false);
            loadMoreImage.setBackgroundResource(R.drawable.no_data_img);
            loadMoreImage.setVisibility(View.GONE);
            loadMoreText.setText("没有更多的数据可以显示");
        }
        if (state == MoneyConstants.LoadState.more) {
            loadMoreLayout.setClickable(false);
            loadMoreImage.setVisibility(View.GONE);
            loadMoreImage.setBackgroundResource(R.drawable.loading);
            loadMoreText.setText("加载更多数据");
        }

        // The loading drawable must be an animation-list, because the background is cast to
        // AnimationDrawable and started here.
        if (state == MoneyConstants.LoadState.loading) {
            loadMoreLayout.setClickable(false);
            loadMoreImage.setBackgroundResource(R.drawable.loading);
            loadingAnimation = (AnimationDrawable) loadMoreImage
                    .getBackground();
            loadingAnimation.start();
            loadMoreImage.setVisibility(View.VISIBLE);
            loadMoreText.setText("数据加载中...");
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Type 5 terminals call loginDevice each time the screen resumes.
        if (5 == getUser().getTeType()) {
            loginDevice();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // It is paired with loginDevice in onResume, so each pause of a type 5 terminal calls
        // logoutDevice.
        if (5 == getUser().getTeType()) {
            logoutDevice();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // printConnection is set only by bindPrintService, so type 5 terminals skip unbindService;
        // a bind that never connected is released as well.
        if (printConnection != null) {
            unbindService(printConnection);
        }
    }
}
