/*
 * Grid adapter for one month's calendar that marks days holding normal, alarm or locked recordings
 * and GPS data. The constructor fixes the month and runs getCalendar once. That call sets the
 * month length, the first weekday, the previous month's length and the cell count (35 or 42), and
 * fills dayNumber with labels for the leading, current and trailing days. setMonthDatas rebuilds
 * the four day maps, and getView reads them together with the click date to style each cell.
 * Callers need notifyDataSetChanged after setMonthDatas or setClickDate to see the change.
 */
package com.melbetra.forest.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melbetra.forest.redforest.R;
import com.melbetra.forest.video.base.entity.MonthData;
import com.melbetra.forest.video.base.utils.LunarCalendar;
import com.melbetra.forest.video.base.utils.SpecialCalendar;
import com.symetia.rmmapdemo.utils.LogManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CalendarAdapter extends BaseAdapter {
	private static final String TAG = "CalendarAdapter";
	private int daysOfMonth = 0;            //某月的天数
	private int dayOfWeek = 0;              //某月第一天为星期几
	private int lastDaysOfMonth = 0;        //上一个月天数
	private Context context;

	/**
	 * Each entry has the form "day.", for example "31.", and getView parses the part before the
	 * dot. It always holds 42 entries, even when items is 35.
	 */
	private String[] dayNumber = new String[42];  //一个gridview中的日期存入此数组中42
	private SpecialCalendar mSpecialCalendar = null;
	private LunarCalendar mLunarCalendar = null;
	private int clickDay;
	private int clickYear;
	private int clickMonth;

	private int showYear;
	private int showMonth;

	private String animalsYear = "";
	private String leapMonth = "";
	private String cyclical = "";

	// 日常录像、报警录像、锁定录像
	private Map<Integer, String> mNormalMap = new ConcurrentHashMap<>();
	/**
	 * The normal, alarm and lock maps are keyed by list index, with the day as a String value, so
	 * getView finds days with containsValue.
	 */
	private Map<Integer, String> mAlarmMap = new ConcurrentHashMap<>();
	private Map<Integer, String> mLockMap = new ConcurrentHashMap<>();
	/**
	 * Keyed by day of month, so a later entry for the same day replaces an earlier one.
	 */
	private Map<Integer, Boolean> mGpsMap = new ConcurrentHashMap<>();

	private int currentYear;//日历控件对应年
	private int currentMonth;//日历控件对应月
	private int items = 42;   //gridview中显示的格子数：35或42

	/**
	 * Minimum width applied to every cell in getView. It stays 0 until setGridMaxWidth is called.
	 */
	private int maxWidth;

	/**
	 * The maps are cleared first so marks from earlier data never carry over, and a null list
	 * leaves all four empty.
	 */
	public void setMonthDatas(List<MonthData> listMonth){
		clearMaps();
		getDayNormal(listMonth);
		getGpsMap(listMonth);
	}

	private void clearMaps(){
		mNormalMap.clear();
		mAlarmMap.clear();
		mLockMap.clear();
		mGpsMap.clear();
	}

	/**
	 * Only stores the date, and getView compares it with currentYear and currentMonth to pick the
	 * highlighted cell.
	 */
	public void setClickDate(int clickYear,int clickMonth,int clickDay){
		this.clickYear = clickYear;
		this.clickMonth = clickMonth;
		this.clickDay = clickDay;
	}

	private CalendarAdapter() {

	}

	public CalendarAdapter(Context context, int year, int month) {
		this();
		this.context = context;
		mSpecialCalendar = new SpecialCalendar();
		mLunarCalendar = new LunarCalendar();
		currentYear = year;
		currentMonth = month;
		// The month is fixed here, and nothing changes currentYear or currentMonth later, so
		// showing another month needs a new adapter.
		getCalendar(currentYear, currentMonth);
	}

	public void setGridMaxWidth(int maxWidth){
		this.maxWidth = maxWidth;
	}

	public int getCount() {
		// Set to 35 or 42 by getCalendar, so when it is 35 the last seven dayNumber labels are
		// never drawn.
		return items;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item,parent,false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		/*
		动态调整ITEM的宽度
		 */
		convertView.setMinimumWidth(maxWidth);

		// Takes the number before the dot, so "31." gives 31, and leading and trailing cells yield
		// days of the adjacent months.
		int day = Integer.valueOf(dayNumber[position].split("\\.")[0]);
		viewHolder.mDayText.setText(String.valueOf(day));

		// Only positions dayOfWeek to dayOfWeek+daysOfMonth-1 belong to the shown month, so
		// dayOfWeek 3 with 30 days covers positions 3 to 32.
		if (position < daysOfMonth + dayOfWeek && position >= dayOfWeek) {
			viewHolder.mDayText.setAlpha(1f);
			//视频状态
			if (mNormalMap.containsValue(String.valueOf(day))) {
				// When a day is in several maps, normal wins over alarm and alarm wins over lock,
				// otherwise the background is transparent.
				setTextStatus(viewHolder.mDayText,
						Color.WHITE,
						R.drawable.playback_normal_record);
			}else if (mAlarmMap.containsValue(String.valueOf(day))) {
				setTextStatus(viewHolder.mDayText,
						Color.WHITE,
						R.drawable.playback_alarm_record);
			}else if (mLockMap.containsValue(String.valueOf(day))) {
				setTextStatus(viewHolder.mDayText,
						Color.WHITE,
						R.drawable.lock_day_bg);
			}else {
				setTextStatus(viewHolder.mDayText,
						Color.WHITE,
						R.color.transparent);
			}
			//GPS标记
			if (mGpsMap.get(day)!=null&&mGpsMap.get(day)){
				// A missing map entry counts as no GPS, and the marker is set both ways because
				// cell views are recycled.
				viewHolder.mGpsMarkImageView.setVisibility(View.VISIBLE);
			}else {
				viewHolder.mGpsMarkImageView.setVisibility(View.GONE);
			}
			//点击状态
			if (currentYear == clickYear && currentMonth==clickMonth && day==clickDay){
				// The click is detected while drawing, so the listener fires on every redraw of
				// this cell, not just on the tap.
				viewHolder.mCalendarView.setBackgroundResource(R.drawable.btn_mark_bg);
				boolean hasDate = mNormalMap.containsValue(String.valueOf(day))||
						mAlarmMap.containsValue(String.valueOf(day))||
						mLockMap.containsValue(String.valueOf(day));
				boolean hasGps = mGpsMap.get(day) != null && mGpsMap.get(day);
				if (onCalendarListener!=null){
					onCalendarListener.onClickData(hasDate,hasGps);
					onCalendarListener.onClickMonth(clickYear,clickMonth,clickDay);
				}
			}else {
				viewHolder.mCalendarView.setBackgroundResource(R.color.transparent);
			}
		} else {

			// Cells from adjacent months are never highlighted and are dimmed to 40% opacity.
			viewHolder.mCalendarView.setBackgroundResource(R.color.transparent);
			//非当月的数据与边界应当修改颜色
			viewHolder.mDayText.setTextColor(Color.WHITE);
			viewHolder.mDayText.setAlpha(0.4f);
		}

		return convertView;
	}

	/**
	 * Caches the three cell views, which the generated binding class fills during
	 * ButterKnife.bind.
	 */
	static class ViewHolder {
		@BindView(R.id.lay_calendar)
		public View mCalendarView;
		@BindView(R.id.tv_day)
		public TextView mDayText;
		@BindView(R.id.iv_gps_marker)
		public ImageView mGpsMarkImageView;

		public ViewHolder(View self) {
			ButterKnife.bind(this, self);
		}
	}

	/**
	 * colorId is a color value rather than a resource id, since it goes straight to setTextColor.
	 */
	private void setTextStatus(TextView view, int colorId, int bgResId) {
		view.setTextColor(colorId);
		view.setBackgroundResource(bgResId);
	}

	/*
	普通、报警、锁定信息
	 */
	private void getDayNormal(List<MonthData> data) {
		if (data==null)
			return;;
		// Entries are keyed by index, so one day can land in several maps: day 5 with properties 1
		// and 64 goes into both normal and lock, and getView then shows it as normal.
		for (int i =0;i<data.size();i++){
			MonthData monthData = data.get(i);
			/*
			正常：1
			报警：2-63
			锁定：64
			 */
			if (monthData.property==1) {
				mNormalMap.put(i,String.valueOf(monthData.day));
			}else if (monthData.property>1&&monthData.property<64){
				mAlarmMap.put(i,String.valueOf(monthData.day));
			}else if (monthData.property==64){
				mLockMap.put(i,String.valueOf(monthData.day));
			}
		}
	}

	private void getGpsMap(List<MonthData> data) {
		if (data==null)
			return;;
		for (int i =0;i<data.size();i++){
			MonthData monthData = data.get(i);
			mGpsMap.put(monthData.day,monthData.isHasGps);
		}
	}

	/**
	 * Cells needed are dayOfWeek+daysOfMonth, or only daysOfMonth when dayOfWeek is 7, and more
	 * than 35 needs six rows. For example, 31 days starting on weekday 5 need 36 cells, giving 42.
	 */
	private void getCalendar(int year, int month) {
		boolean isLeapyear = mSpecialCalendar.isLeapYear(year);              //是否为闰年
		daysOfMonth = mSpecialCalendar.getDaysOfMonth(isLeapyear, month);  //某月的总天数
		dayOfWeek = mSpecialCalendar.getWeekdayOfMonth(year, month);      //某月第一天为星期几
		// For January month-1 is 0, so the previous month's length depends on how SpecialCalendar
		// treats month 0.
		lastDaysOfMonth = mSpecialCalendar.getDaysOfMonth(isLeapyear, month-1); //上一个月的总天数

		int day = daysOfMonth;
		if (dayOfWeek != 7){
			day = daysOfMonth + dayOfWeek;
		}
		if (day > 35) {
			items = 42;
		}else{
			items = 35;
		}
		getweek(year, month);

	}
	/**
	 * 获取日期值
	 */
	private void getweek(int year, int month) {
		// Counts the days of the following month for the trailing cells, starting at 1.
		int j = 1;
		for (int i = 0; i < dayNumber.length; i++) {
			if (i < dayOfWeek) {  //前一个月
				// Leading cells show the last dayOfWeek days of the previous month, so a 30-day
				// month with dayOfWeek 3 gives 28, 29 and 30.
				int temp = lastDaysOfMonth - dayOfWeek + 1;
				dayNumber[i] = (temp + i) + "."+"";
			} else if (i < daysOfMonth + dayOfWeek) {   //本月
				String day = String.valueOf(i - dayOfWeek + 1);   //得到的日期
				dayNumber[i] = (i - dayOfWeek + 1) + "."+"";
				// These values depend only on year and month, so setting them again on each
				// in-month cell gives the same result.
				setShowYear(year);
				setShowMonth(month);
				setAnimalsYear(mLunarCalendar.animalsYear(year));
				setLeapMonth(mLunarCalendar.leapMonth == 0 ? "" : String.valueOf(mLunarCalendar.leapMonth));
				setCyclical(mLunarCalendar.cyclical(year));

			}else {       //下一个月
				dayNumber[i] = (j) + ".";
				j++;
			}
		}

		// Joins all 42 labels with ':' only for a debug log.
		String dayLog = "";
		for (int i = 0; i < dayNumber.length; i++) {
			dayLog = dayLog + dayNumber[i] + ":";
		}
		LogManager.d("DAYNUMBER",dayLog);

	}

	/**
	 * 点击每一个item时返回item中的日期
	 *
	 * @param position
	 * @return
	 */
	public String getDateByClickItem(int position) {
		// Returns the raw label with its trailing dot, such as "12.", so position must be below
		// 42.
		return dayNumber[position];
	}

	/**
	 * 在点击gridView时，得到这个月中第一天的位置
	 *
	 * @return
	 */
	public int getStartPositon() {
		// Adds 7 to the grid position of the 1st that getView uses, so dayOfWeek 3 returns 10.
		return dayOfWeek + 7;
	}

	/**
	 * 在点击gridView时，得到这个月中最后一天的位置
	 *
	 * @return
	 */
	public int getEndPosition() {
		// Uses the same offset of 7, so dayOfWeek 3 with 30 days returns 39.
		return (dayOfWeek + daysOfMonth + 7) - 1;
	}

	public int getShowYear() {
		return showYear;
	}

	private void setShowYear(int showYear) {
		this.showYear = showYear;
	}

	public int getShowMonth() {
		return showMonth;
	}

	private void setShowMonth(int showMonth) {
		this.showMonth = showMonth;
	}

	public String getAnimalsYear() {
		return animalsYear;
	}

	private void setAnimalsYear(String animalsYear) {
		this.animalsYear = animalsYear;
	}

	public String getLeapMonth() {
		return leapMonth;
	}

	private void setLeapMonth(String leapMonth) {
		this.leapMonth = leapMonth;
	}

	public String getCyclical() {
		return cyclical;
	}

	private void setCyclical(String cyclical) {
		this.cyclical = cyclical;
	}

	public int getDaysOfMonth() {
		return daysOfMonth;
	}

	private OnCalendarListener onCalendarListener;

	public void setOnCalendarListener(OnCalendarListener onCalendarListener) {
		this.onCalendarListener = onCalendarListener;
	}

	/**
	 * Both callbacks run from getView, onClickData first, each time the highlighted cell is drawn.
	 */
	public interface OnCalendarListener{
		void onClickData(boolean isHasData,boolean isHasGps);
		void onClickMonth(int year,int month,int day);
	}
}
