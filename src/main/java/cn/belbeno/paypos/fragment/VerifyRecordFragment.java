/*
 * Shows one day's verify orders in a paged list, where a date field, an order-number field and a
 * search button set the query. Each query asks PayApi for one page of pageSize rows, dated from
 * the chosen day to the next day. Each page is appended to the orders list that the adapter shows.
 * Scrolling onto the footer, or tapping it after a failure, fetches the next page, while a new
 * date or search clears the list and starts again at page 1. loadMoreFlag, pageNum and querySerial
 * tie these paths together, and a successful detail screen removes the tapped row instead of
 * reloading.
 */
package cn.belbeno.paypos.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belbeno.paypos.R;
import cn.belbeno.paypos.action.AppActionImpl;
import cn.belbeno.paypos.action.Callback;
import cn.belbeno.paypos.action.PayApi;
import cn.belbeno.paypos.activity.VerifyActivity;
import cn.belbeno.paypos.activity.VerifyDetailActivity;
import cn.belbeno.paypos.adapter.VerifyListAdapter;
import cn.belbeno.paypos.codes.MoneyConstants.LoadState;
import cn.belbeno.paypos.model.PayChannel;
import cn.belbeno.paypos.model.VerifyOrder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class VerifyRecordFragment extends BaseFragment implements
		View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	public interface OnFragmentInteractionListener {

	}

	private PayApi orderQueryAction;
	private AnimationDrawable loadingAnimation;

	private static int maxFooterCount = 6;

	/**
	 * Stores the section number in the arguments bundle, where onAttach and onHiddenChanged read
	 * it to set the activity title; arguments are restored when the system recreates the fragment,
	 * unlike constructor parameters.
	 */
	public static VerifyRecordFragment newInstance(int sectionNumber) {
		VerifyRecordFragment fragment = new VerifyRecordFragment();
		Bundle args = new Bundle();
		args.putInt("section_number", sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	private View rootView;// 根容器
	private TextView dateText;// 查询日期
	private TextView orderNumberText;// 订单号
	private ImageView searchButton;// 查询按钮
	private ListView recordList;// 记录
	private View loadMoreFooter;// 上拉加载

	private LinearLayout loadMoreLayout;
	private View loadMoreSolid;
	private ImageView loadMoreImg;
	private TextView loadMoreText;

	private VerifyListAdapter orderAdapter;
	private String dateStart;// 开始日期
	private String dateEnd;//结束日期
	/**
	 * refreshList sets this true before clearing the list; reload and onScrollStateChanged set it
	 * false.
	 */
	private boolean refreshing = false;
	

	private int radioType = 1;// 分单类型
	private int lastVisibleItem = 0;// 底部可见流水项位置，用于判断是否上拉加载下一页
	/**
	 * Grows only after a full page arrives, so a failed page is asked for again with the same
	 * number when the footer is tapped.
	 */
	private int pageNum = 1;// 页索引
	private int pageSize = 5;// 每页加载5条记录
	private int querySerial = 0;// 查询序号，只显示最近一次查询的应答
	private boolean loadMoreFlag = true;// 是否允许上拉加载记录开关

	private int selectChannelIndex = 0;// 渠道索引
	private String status_filter = "0";// 记录查询类型
																				
	/**
	 * onActivityResult removes a row only when this is not -1.
	 */
	private int selectedPosition = -1;// 选中行位置
	/**
	 * Set by onActivityResult so that the next reload keeps the current list and query; reload
	 * clears it after skipping once.
	 */
	private boolean skipReload = false;

	private ArrayList<PayChannel> channels = new ArrayList<PayChannel>();
	/**
	 * onItemClick and onScrollStateChanged both treat list position N as orders.get(N) and
	 * position orders.size() as the footer.
	 */
	private List<VerifyOrder> orders = new ArrayList<VerifyOrder>();

	private OnFragmentInteractionListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every query in loadOrders goes through this object, and it is built here, before
		// onCreateView starts the first load.
		orderQueryAction = new AppActionImpl(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_record, container, false);
		// The views must exist before reload runs, because reload writes the date field and
		// loadOrders reads it.
		initViews(rootView);
		reload();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/* 初始化控件 */
	private void initViews(View rootView) {
		LayoutInflater.from(getActivity());

		dateText = (TextView) rootView.findViewById(R.id.flow_date);
		orderNumberText = (TextView) rootView
				.findViewById(R.id.verification_number_id);
		searchButton = (ImageView) rootView.findViewById(R.id.flow_order_search);
		recordList = (ListView) rootView.findViewById(R.id.record_list);
		
		/* 加载分页栏 */
		loadMoreFooter = LayoutInflater.from(getActivity()).inflate(
				R.layout.load_more, null);
		loadMoreLayout = (LinearLayout) loadMoreFooter
				.findViewById(R.id.load_more_data_layout);
		loadMoreSolid = (View) loadMoreFooter
				.findViewById(R.id.load_more_data_solid);
		loadMoreImg = (ImageView) loadMoreFooter
				.findViewById(R.id.load_more_data_img);
		loadMoreText = (TextView) loadMoreFooter
				.findViewById(R.id.load_more_data_content);

		dateText.setOnClickListener(this);// 日期选择事件
		searchButton.setOnClickListener(this);// 查询事件

		orderAdapter = new VerifyListAdapter(getActivity());
		orderAdapter.setItems(orders);
		// The footer is added as not selectable, so taps on it never reach onItemClick, and it is
		// added before setAdapter, an order that older platform versions require.
		recordList.addFooterView(loadMoreFooter, null, false);
		recordList.setAdapter(orderAdapter);
		recordList.setOnItemClickListener(this);
		recordList.setOnScrollListener(this);	
	}

	private void reload() {

		if (!skipReload) {
			/* 删除分页栏 */
			if (orders.size() > 0) {
				// Removing the footer, adding it again and then setting the adapter repeats the
				// add-before-setAdapter order used in initViews.
				if (recordList.getFooterViewsCount() > 0) {
					recordList.removeFooterView(loadMoreFooter);// 移除上拉加载的按钮、效果栏
					recordList.addFooterView(loadMoreFooter, null, false);
					recordList.setAdapter(orderAdapter);
				}
				orders.clear();
				orderAdapter.notifyDataSetChanged();
			}

			// 查询条件
			selectChannelIndex = 0;// 默认为第一条
			selectedPosition = -1;
			radioType = 1;// 默认分单类型

			loadMoreFlag = true;

			// 重置日期、订单号
			dateText.setText(DateFormat.format("yyyy-MM-dd",
					System.currentTimeMillis()));
			orderNumberText.setText("");
			pageNum = 1;// 第1页

			refreshing = false;// 不采用添加刷新
			loadOrders(orderNumberText.getText().toString());// 加载全部流水
		} else {
			// Only one reload is skipped, because the flag is cleared here and the reload after
			// that resets the list again.
			skipReload = false;
		}
		Log.d("sosopay", "selectChannelIndex:"
				+ selectChannelIndex + ",radioType:" + radioType
				+ ",loadMoreDataFlag:" + loadMoreFlag + ",pageNum:" + pageNum);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any activity that is not a VerifyActivity fails this cast, and the exception is thrown
		// again with the activity named in its message.
		try {
			((VerifyActivity) activity).setTitleForSection(getArguments()
					.getInt("section_number"));
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing a hidden fragment does not attach it again, so the title that onAttach set is
		// restored here.
		if (!hidden) {
			((VerifyActivity) getActivity()).setTitleForSection(getArguments()
					.getInt("section_number"));
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	/**
	 * 响应事件 1点击日期控件 2查询基本条件 3上拉加载
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flow_date:// 点击日期控件，触发事件,弹出浮层，选择交易流水时间
			String tempDate = dateText.getText().toString().trim();

			int dYear;// 选择的日期年
			int dMonthOfYear;// 选择的日期月
			int dDayOfMonth;// 选择的日期日
			// 初始化为当前系统时间
			if (TextUtils.isEmpty(tempDate)) {
				Calendar c = Calendar.getInstance();// 获得一个日历
				dYear = c.get(Calendar.YEAR);// 获得年份
				dMonthOfYear = c.get(Calendar.MONTH);// 获得月份，从0开始计数
				dDayOfMonth = c.get(Calendar.DAY_OF_MONTH);// 获得日期
			} else {
				// reload writes zero-padded text and the picker writes unpadded text, and parseInt
				// reads both; the minus one is there because DatePickerDialog counts months from
				// 0, so month 2 becomes 1.
				String[] dateParts = tempDate.split("-");
				dYear = Integer.parseInt(dateParts[0]);
				dMonthOfYear = Integer.parseInt(dateParts[1]) - 1;
				dDayOfMonth = Integer.parseInt(dateParts[2]);
			}
			new DatePickerDialog(getActivity(),
					new DatePickerDialog.OnDateSetListener() {
						// busy flips on every call, so only every other onDateSet call updates the
						// date and queries again; a second call straight after the first is
						// ignored.
						boolean busy = false;

						@Override
						public void onDateSet(DatePicker datePicker,
								int selectedYear, int selectedMonthOfYear,
								int selectedDayOfMonth) {
							if (busy) {
								busy = false;
							} else {
								busy = true;

								// Adding one turns the picker's 0-based month back into 1 to 12
								// without padding, so month index 2 and day 5 give year-3-5.
								String date = selectedYear + "-"
										+ (selectedMonthOfYear + 1 + "") + "-"
										+ selectedDayOfMonth;
								dateText.setText(date);
								// A new date always starts a fresh first-page query through
								// refreshList.
								refreshList(orderNumberText.getText().toString()
										.trim());
							}
						}
					}, dYear, dMonthOfYear, dDayOfMonth).show();
			break;
		case R.id.flow_order_search:// 点击查询按钮，刷新流水列表
			refreshList(orderNumberText.getText().toString().trim());
			break;
		// The footer is clickable only after a failure (see updateFooter); pageNum was not
		// advanced then, so the same page is fetched again.
		case R.id.load_more_data_layout:
			loadOrders(orderNumberText.getText().toString().trim());
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position is remembered so that onActivityResult can remove this row if the detail
		// screen returns RESULT_OK.
		selectedPosition = position;
		VerifyOrder order = orders.get(position);
		Intent recordDetailIntent = new Intent();
		recordDetailIntent.putExtra("verifyOrder",
				order);
		recordDetailIntent.setClass(getActivity(),
				VerifyDetailActivity.class);// 指定意图下个Activity启动的类
		// onActivityResult acts only on resultCode, never on this request code.
		startActivityForResult(recordDetailIntent, 1);
	}
	
	/**
	 * Activity调用完成
	 */
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			// Both RESULT_OK and RESULT_CANCELED set skipReload, so the next reload keeps the
			// current list and page instead of resetting to today.
			skipReload = true;
			// 验证流水
			if (selectedPosition != -1) {
				// The verified order is dropped from the list in place; the loaded pages and
				// pageNum stay as they are.
				orders.remove(selectedPosition);
				orderAdapter.notifyDataSetChanged();// 刷新listview
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// 返回
			// 不需要重新装载交易流水
			skipReload = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The footer counts as a row: with 5 orders and rows 3 to 5 visible (first 3, count 3)
		// this gives 5, which equals orders.size() and means the footer is on screen.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount - 1;// 底部流水项位置
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底部时，加载新元素
		if (loadMoreFlag) {
			Log.d("sosopay",
					"lastItem:" + lastVisibleItem + ",adapterCount:"
							+ orderAdapter.getCount() + ",verifyList:"
							+ orders.size());
			// The next page loads only when scrolling stops with the footer as the last visible
			// row. loadMoreFlag stops this while a page loads and once a short or empty page has
			// arrived.
			if ((scrollState == SCROLL_STATE_IDLE)
					&& (orders.size() == lastVisibleItem)) {
				refreshing = false;
				loadOrders(orderNumberText.getText().toString().trim());
			}
		}
	}

	/* 刷新list */
	private void refreshList(String orderNumber) {
		// The footer is taken off if present and then always added back, and the adapter is set
		// again, so the footer follows the cleared rows.
		if (recordList.getFooterViewsCount() > 0) {
			recordList.removeFooterView(loadMoreFooter);// 移除分页栏
		}
		recordList.addFooterView(loadMoreFooter, null, false);
		recordList.setAdapter(orderAdapter);
		refreshing = true;// 清空
		if (refreshing) {
			// Clearing the list and setting pageNum back to 1 makes the next answer the first page
			// of the new query.
			orders.clear();
			orderAdapter.notifyDataSetChanged();
			pageNum = 1;
		}
		loadOrders(orderNumberText.getText().toString().trim());
	}

	private void loadOrders(String orderNumber) {
		// While this page loads, scrolling asks for no other page; a failure gives the flag back.
		// Only the answer of the latest call is shown, so a search repeated or changed before its
		// answer does not add the earlier one's rows.
		final boolean loadMoreBefore = loadMoreFlag;
		loadMoreFlag = false;
		final int serial = ++querySerial;
		// The date text is read again on each call, so a scroll load after the date changed uses
		// the new date even without a search.
		dateStart = dateText.getText().toString();

		// 如果用户在日期选择框没有选择则是当前日期
		if (TextUtils.isEmpty(dateStart)) {
			dateStart = DateFormat.format("yyyy-MM-dd",
					System.currentTimeMillis()).toString();
		}
		dateEnd = dateStart;
		
		// 结束日期为开始日期的次日
		Calendar c = Calendar.getInstance();
		// The start date is year-month-day joined by "-", padded or not; the end date is the
		// day after it, so the query covers the picked date.
		String[] start = dateStart.split("-");
		c.set(Integer.parseInt(start[0]), Integer.parseInt(start[1]) - 1, Integer.parseInt(start[2]));
		// Calendar.add rolls over month and year ends, so day 31 of month 1 gives day 1 of month 2
		// as the end date.
		c.add(Calendar.DAY_OF_MONTH, 1);
		dateEnd = DateFormat.format("yyyy-MM-dd",
					c.getTimeInMillis()).toString();	

		// pageNum and pageSize are read when the call is made, so later changes to them do not
		// alter this request.
		orderQueryAction.queryVerifyOrders(getUser(), orderNumber,
				dateStart , dateEnd, 
				null, pageNum, pageSize, new Callback() {

					@Override
					public void onSuccess(Object result) {
						if (serial != querySerial) {
							return;
						}
						// The result is cast, unchecked, to a list of VerifyOrder.
						onOrdersLoaded((List<VerifyOrder>) result);
					}

					public void onOrdersLoaded(List<VerifyOrder> newOrders) {
						if (newOrders.size() == 0) {// 若为0表示没有数据了
							// An empty page keeps the earlier rows and shows the no-data footer;
							// loadMoreFlag stays false, so scrolling stops asking for pages.
							updateFooter(LoadState.noData);
							loadMoreFlag = false;
						} else if (newOrders.size() > 0
								&& newOrders.size() < pageSize) {// 若>0、<pageSize表示有数据但与pageSize不相等
							// 数据不足一页，不再加载
							updateFooter(LoadState.noData);
							orders.addAll(newOrders);
							orderAdapter.notifyDataSetChanged();
							loadMoreFlag = false;
							// lastVisibleItem now points at the footer's new index until the next
							// onScroll call replaces it.
							lastVisibleItem = orders.size();
						} else if (newOrders.size() == pageSize) {// 若>0并等于pageSize表示有数据
							Log.d("sosopay", " newUpdateList.size() " + newOrders.size());
							updateFooter(LoadState.more);
							orders.addAll(newOrders);
							orderAdapter.notifyDataSetChanged();
							loadMoreFlag = true;// 保持加载数据
							// Only a full page moves to the next page number: with pageSize 5, a
							// 5-row answer moves from page 1 to page 2, while a 3-row answer ends
							// paging at page 1.
							pageNum++;
							lastVisibleItem = orders.size();
						}
					}

					@Override
					public void onFailure(String errorCode, String errorMessage) {
						if (serial != querySerial) {
							return;
						}
						loadMoreFlag = loadMoreBefore;
						updateFooter(LoadState.fail);
						// The toast needs the activity, which is gone once the screen was left.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), errorMessage,
									Toast.LENGTH_LONG).show();
						}
					}
				});

	}

	/**
	 * Sets the footer's divider, icon, text and clickability for one LoadState; only the fail
	 * state makes the footer clickable and sends its taps to onClick for a retry.
	 */
	private void updateFooter(LoadState state) {
		if (orders.size() == 0) {// 没有记录
			loadMoreSolid.setVisibility(View.GONE);
		} else {
			loadMoreSolid.setVisibility(View.VISIBLE);
		}
		// 加载失败...
		if (state == LoadState.fail) {// 加载失败
			loadMoreLayout
					.setClickable(true);/* 可以点击:让用户点击加载 */
			loadMoreLayout.setOnClickListener(this);
			loadMoreImg.setVisibility(View.VISIBLE);
			loadMoreImg.setBackgroundResource(R.drawable.no_data_img);
			loadMoreText.setText("查询列表失败");
		}

		// 没有数据...
		if (state == LoadState.noData) {
			loadMoreLayout.setClickable(false);
			loadMoreImg.setBackgroundResource(R.drawable.no_data_img);
			loadMoreImg.setVisibility(View.GONE);
			loadMoreText.setText("没有更多的数据可以显示");
		}

		// 向上滚动加载更多
		if (state == LoadState.more) {
			loadMoreLayout.setClickable(false);
			loadMoreImg.setVisibility(View.GONE);
			loadMoreImg.setBackgroundResource(R.drawable.loading);
			loadMoreText.setText("加载更多数据");
		}

		// 初次加载
		if (state == LoadState.loading) {
			loadMoreLayout.setClickable(false);
			loadMoreImg.setBackgroundResource(R.drawable.loading);
			loadingAnimation = (AnimationDrawable) loadMoreImg.getBackground();
			loadingAnimation.start();
			loadMoreImg.setVisibility(View.VISIBLE);
			loadMoreText.setText("数据加载中...");
		}
	}
}
