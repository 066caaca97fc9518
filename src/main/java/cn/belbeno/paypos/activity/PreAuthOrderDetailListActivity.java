/*
 * Shows, as a paged list, the prefund orders tied to the single order passed in the "charge"
 * extra. onCreate builds the list with a load-more footer, then reloadData resets paging and calls
 * loadOrders. loadOrders asks PayApi for one page, and its callback appends rows, advances pageNum
 * and sets the footer through updateFooterState. Scrolling until the footer is the last visible
 * row asks for the next page. loadTriggered keeps requests one at a time, and hasMore stops them
 * once a short or empty page comes back.
 */
package cn.belbeno.paypos.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import cn.belbeno.paypos.adapter.PreAuthOrderDetailListAdapter;
import cn.belbeno.paypos.model.PayChannel;
import cn.belbeno.paypos.model.PrefundOrder;
import cn.belbeno.paypos.view.statusbar.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 预授权流水
 *
 */
public class PreAuthOrderDetailListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private static int  defaultPageSize = 6;

    /**
     * Created in onCreate before reloadData, since the first loadOrders call already goes through
     * it.
     */
    private PayApi              orderAction;

    private ListView          orderListView;

    private View              footerView;

    private LinearLayout loadMoreLayout;

    private View                loadMoreDivider;

    private ImageView         loadMoreImage;

    private AnimationDrawable loadingAnimation;

    private TextView          loadMoreText;

    /**
     * Read from the "charge" extra in reloadData; its order number goes with every page request,
     * so nothing loads without that extra.
     */
    private PrefundOrder order;

    private PreAuthOrderDetailListAdapter adapter;

    /**
     * Not assigned in this class, so page requests send them as null.
     */
    private String    startDate, endDate;

    /**
     * The same list the adapter was given in initViews; rows are added and cleared in place, so
     * the adapter must be notified after each change.
     */
    private List<PrefundOrder> orders  = new ArrayList<PrefundOrder>();
    /**
     * True while a page request is out, so the scroll path asks for no page until it returns.
     */
    private boolean           loadTriggered     = false;

    private String            keyword           = "";

    /**
     * Adapter position of the last visible row, kept by onScroll; the footer sits at
     * orders.size(), which is what the scroll check compares against.
     */
    private int               lastItem          = 0;

    /**
     * 1-based number of the next page to fetch; it advances only after a full page arrives, so a
     * failed request repeats the same page.
     */
    private int               pageNum           = 1;

    /**
     * A returned page of exactly this many rows means more may follow; fewer means the end.
     */
    private int               pageSize          = 10;

    /**
     * Cleared once a short or empty page arrives; while it is false, scrolling fetches nothing.
     */
    private boolean           hasMore           = true;

    private int               channelIndex      = 0;

    private String            channelId         = "0";

    private int selectedPosition = -1;

    private boolean needRefresh = false;


    private ArrayList<PayChannel> payChannels = new ArrayList<PayChannel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pre_auth_order_detail_list);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        orderAction = new AppActionImpl(this);

        // initViews must run before reloadData, because reloadData clears the list and updates
        // footer views that initViews looks up.
        initViews();
        reloadData();
    }

    @Override
    public void initActionBar(){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("操作明细");
        toolbarTitle.setText("操作明细");
    }

    private void initViews() {
        orderListView = (ListView) findViewById(R.id.order_list);
        // Inflated without a parent; its child views are looked up once here and reused by
        // updateFooterState.
        footerView = LayoutInflater.from(PreAuthOrderDetailListActivity.this).inflate(R.layout.load_more, null);
        loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.load_more_data_layout);
        loadMoreDivider = footerView.findViewById(R.id.load_more_data_solid);
        loadMoreImage = (ImageView) footerView.findViewById(R.id.load_more_data_img);
        loadMoreText = (TextView) footerView.findViewById(R.id.load_more_data_content);
        // 设置订单适配器,参数为订单列表
        adapter = new PreAuthOrderDetailListAdapter(this);
        adapter.setItems(orders);
        // 必须在设置适配器之前加载，不然ListView不显示
        orderListView.addFooterView(footerView, null, false);

        // Because a footer is attached, rows take positions 0 to orders.size()-1 and the footer
        // takes orders.size(); the false flag above keeps the footer unselectable.
        orderListView.setAdapter(adapter);
        // 设置item的单击事件
        orderListView.setOnItemClickListener(this);
        orderListView.setOnScrollListener(this);
    }

    private void reloadData() {

        order =  (PrefundOrder) getIntent().getSerializableExtra("charge");

        // When rows remain they are dropped; if the footer is attached it is first removed, added
        // again and the adapter rebound, so the footer is again the only row.
        if (orders.size() > 0) {
            if (orderListView.getFooterViewsCount() > 0) {
                orderListView.removeFooterView(footerView);
                orderListView.addFooterView(footerView, null, false);
                orderListView.setAdapter(adapter);
            }
            orders.clear();
            adapter.notifyDataSetChanged();
        }
        // Paging goes back to page 1 and loadTriggered is cleared before the loading footer is
        // shown, so the loadOrders call below starts fresh.
        channelIndex = 0;
        selectedPosition = -1;
        hasMore = true;
        pageNum = 1;
        loadTriggered = false;
        updateFooterState(MoneyConstants.LoadState.loading);

        loadOrders();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 只要交易有返回，不管成功失败都需要刷新列表
        if (Activity.RESULT_OK == resultCode) {
            needRefresh = true;
            // reloadData sets this to -1; only another value removes that row from the list.
            if (selectedPosition != -1){
                orders.remove(selectedPosition);
                adapter.notifyDataSetChanged();
            }
        } else if (resultCode == Activity.RESULT_CANCELED ){
            needRefresh = true;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Counts the footer: with rows 0 to 9 and the footer all on screen, firstVisibleItem 0 and
        // visibleItemCount 11 give 10, the footer's position.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Once the last page has come back, hasMore is false and idle scrolling does nothing.
        if(hasMore){//如果有更多数据，则执行
            Log.d("sosopay", "lastItem:"+lastItem+",adapterCount:"+adapter.getCount()+",chargeListSize:" + orders.size());

            if (scrollState == SCROLL_STATE_IDLE) {
                // Order rows sit at positions 0 to size-1 and the footer at size, so equality
                // means the footer is the last visible row, and the next page is fetched unless
                // one is still on its way.
                if (orders.size() == lastItem && !loadTriggered) {
                    loadOrders();
                }
            }
        }

    }

    private void loadOrders() {
        // Set before the request so scroll events in the meantime start no second one; both
        // callbacks clear it.
        loadTriggered = true;
        // Sends pageNum and pageSize, an empty keyword, the number of the order from the extra,
        // channelId "0", and the unassigned date fields.
        orderAction.queryPrefundOrders(getUser(), startDate, endDate, keyword, pageNum, pageSize, "",order.getOrderNo(), channelId, "",  new Callback() {
            @Override
            public void onSuccess(Object result) {
                // Cleared before the rows are handled, so a scroll right after this page can ask
                // for the next one.
                loadTriggered = false;
                handleResult((List<PrefundOrder>)result);
            }

            public void handleResult(List<PrefundOrder> newUpdateList) {
                // No rows ends paging; 1 to pageSize-1 rows are appended and end paging; exactly
                // pageSize rows are appended and pageNum advances. With pageSize 10, a page of 4
                // ends paging and a page of 10 moves to page 2. A longer result matches no branch
                // and leaves the list and flags as they were.
                if (newUpdateList.size() == 0) {
                    updateFooterState(MoneyConstants.LoadState.noData);
                    hasMore = false;
                } else if (newUpdateList.size() > 0 && newUpdateList.size() < pageSize) {
                    updateFooterState(MoneyConstants.LoadState.noData);
                    orders.addAll(newUpdateList);
                    adapter.notifyDataSetChanged();
                    hasMore = false;
                    // Putting lastItem on the footer position means an idle scroll event that
                    // arrives before the next onScroll already meets the load condition.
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
                // pageNum stays as it was, so the next request asks for the same page again.
                updateFooterState(MoneyConstants.LoadState.fail);

                Toast.makeText(PreAuthOrderDetailListActivity.this, message, Toast.LENGTH_LONG).show();

            }
        });

    }

    /**
     * The divider follows the row count at call time, so a call made before rows are appended
     * reflects the earlier count.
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
            // Only the failure state makes the footer clickable, sending taps to onClick.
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
    protected void onDestroy() {
       super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
