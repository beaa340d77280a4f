/*
 * Lets the user pick one date or a start/end range on a vertical calendar, then hands the choice
 * back either as an activity result or as an event sent to Flutter. loadData reads the mode flags,
 * preset dates and blocked and allowed scopes from the intent and sets up the calendar. viewLoaded
 * wires three listeners: month scrolling, which fetches per-day marker counts, date taps, and the
 * confirm button. startTime and endTime are epoch-millisecond strings that the tap listener writes
 * and that notifyButton, termEditCheck and onSelectData read. When a term id is given, confirming
 * first asks the server how many scheduled courses the change would remove.
 */
package com.wellalio.education.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.wellalio.education.R;
import com.wellalio.education.base.BaseActivity;
import com.wellalio.education.bean.resp.DataResp;
import com.wellalio.education.bean.resp.DotResp;
import com.wellalio.education.bean.resp.TermEditCheckResp;
import com.wellalio.education.config.ToolBarConfig;
import com.wellalio.education.print.ToastUtil;
import com.wellalio.education.ui.dialog.DialogTips;
import com.wellalio.education.uitls.DateUtils;
import com.wellalio.education.uitls.RetrofitHelper;
import com.wellalio.education.uitls.ScreenUtil;
import com.wellalio.education.uitls.WeekUtils;
import com.fkh.support.engine.retrofit.ResponseListener;
import com.idlefish.flutterboost.FlutterBoostPlugin;
import com.maning.calendarlibrary.MNCalendarVertical;
import com.maning.calendarlibrary.listeners.OnCalendarRangeChooseListener;
import com.maning.calendarlibrary.model.DateScopeBean;
import com.maning.calendarlibrary.model.MNCalendarEventModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectDateActivity extends BaseActivity {
    private MNCalendarVertical calendarVertical;
    /**
     * Used only to format the header dates as yyyy-MM-dd.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * startTime and endTime are epoch milliseconds kept as strings, and only calendar taps set
     * them. dayTotal holds the last inclusive day count computed by setShowDate.
     */
    private String startTime, endTime, dayTotal, termId, classId;
    private ArrayList<DateScopeBean> invalid_scope_list = new ArrayList<>();//不可选的区间段
    /**
     * Filled from intent extras in loadData, then overwritten by taps. In range mode a new start
     * clears endDate.
     */
    private Date startDate = null, endDate = null;  //初始化选中的开始与结束日期
    private TextView btn_confirm;
    /**
     * isFromFlutter also forces isSelectOld to true in loadData.
     */
    private boolean singleDay = false, isSelectOld = false, isFromFlutter = false;
    private View infoHeadLay;    //单日选择时隐藏的头部信息
    private DateScopeBean validScopeBean;
    /**
     * Cache keyed by "yyyy-MM" month, holding the per-day counts returned for that month.
     */
    private HashMap<String, List<Integer>> dotMap = new HashMap<>();

    @Override
    protected ToolBarConfig getToolBarConfig(Bundle savedInstanceState) {
        ToolBarConfig config = new ToolBarConfig();
        config.title = "日期选择";
        return config;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        btn_confirm = findViewById(R.id.btn_confirm);
        calendarVertical = findViewById(R.id.calendarVertical);
        infoHeadLay = findViewById(R.id.infoHeadLay);
    }

    /**
     * Returns early if the month is already cached or no class id was passed. A month is cached
     * only when a response arrives, so a failed request is retried on the next scroll to it.
     */
    private void getBluedot(String month) {
        if(dotMap.containsKey(month) || TextUtils.isEmpty(classId)) {
            return;
        }

        RetrofitHelper.sendRequest(schoolService.classBlueDot(classId, month), new ResponseListener<DataResp<List<DotResp>>>() {
            @Override
            public void onSuccess(DataResp<List<DotResp>> result) {
                for(DotResp dot : result.getData()){
                    // One response may contain several months. Months already cached are skipped
                    // so their markers are not added to the calendar twice.
                    if(dotMap.containsKey(dot.getMonth())) {
                        continue;
                    }

                    dotMap.put(dot.getMonth(), dot.getDot());
                    List<Integer> list = dot.getDot();
                    ArrayList<MNCalendarEventModel> calendarEventModels = new ArrayList<MNCalendarEventModel>();
                    // The list position i is used as the day number, and only entries with a count
                    // above zero become event markers.
                    for(int i = 0; i < list.size(); i++) {
                        Integer num =  list.get(i);
                        if(num > 0) {
                            String date = dot.getMonth() + "-" + WeekUtils.formateTimeNumber(i) + " 23:59:59";
                            Date d = TimeUtils.string2Date(date, "yyyy-MM-dd");

                            MNCalendarEventModel model = new MNCalendarEventModel();
                            model.setEventDate(d);
                            calendarEventModels.add(model);
                        }
                    }

                    calendarVertical.addEventDatas(calendarEventModels);
                }
            }

            // Failures are ignored and nothing is cached.
            @Override
            public void onFail(String code, String message) {

            }
        });
    }

    @Override
    protected void viewLoaded(Bundle savedInstanceState) {
        calendarVertical.setOnCurrentCalendarListener(new MNCalendarVertical.OnCurrentCalendarListener() {
            @Override
            public void onCurrentCalendar(Calendar calendar) {
                if(calendar == null) {
                    return;
                }

                // Formatted as "yyyy-MM" so it matches the dotMap keys and the request parameter.
                String month = DateUtils.getRuleTime(calendar.getTimeInMillis(), "yyyy-MM");
                getBluedot(month);
            }
        });

        calendarVertical.setOnCalendarRangeChooseListener(new OnCalendarRangeChooseListener() {
            @Override
            public void onRangeDate(Date startDate, Date endDate) {
                // The start is kept both as a millis string, for the result and button state, and
                // as a Date, for the Flutter event.
                SelectDateActivity.this.startTime = String.valueOf(startDate.getTime());
                SelectDateActivity.this.startDate = startDate;
                if (!singleDay) {
                    // In range mode the end is null until the second tap. Only a full range
                    // updates the header; a new start clears the old end.
                    if (endDate != null) {
                        setShowDate(startDate, endDate);
                        SelectDateActivity.this.endTime = String.valueOf(endDate.getTime());
                        SelectDateActivity.this.endDate = endDate;
                    } else {
                        SelectDateActivity.this.endTime = null;
                        SelectDateActivity.this.endDate = null;
                    }
                }
                // Run on every tap so the button follows the current start and end values.
                notifyButton();
                // In single-day mode a tap ends the screen at once. Flutter callers go through
                // onSelectData, while others get only startTime in the result intent.
                if (singleDay && isFromFlutter) {
                    onSelectData();
                } else if (singleDay) {
                    Intent intent = new Intent();
                    intent.putExtra("startTime", startTime);
                    SelectDateActivity.this.setResult(RESULT_OK,intent);
                    SelectDateActivity.this.finish();
                }
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // termEditCheck parses both stored times as longs, so it needs a start and an end
                // to have been chosen.
                if(!TextUtils.isEmpty(termId)) {
                    termEditCheck();
                } else {
                    onSelectData();
                }
            }
        });
    }

    /**
     * 时间段调整前校验
     */
    private void termEditCheck() {
        // The stored millis strings are turned back into longs and formatted with seconds for the
        // server check.
        long startTime = Long.valueOf(SelectDateActivity.this.startTime);
        long endTime = Long.valueOf(SelectDateActivity.this.endTime);
        RetrofitHelper.sendRequest(schoolService.termEditCheck(termId,
                DateUtils.getRuleTime(startTime, "yyyy-MM-dd HH:mm:ss"),
                DateUtils.getRuleTime(endTime, "yyyy-MM-dd HH:mm:ss")),  new ResponseListener<DataResp<TermEditCheckResp>>(){

            @Override
            public void onSuccess(DataResp<TermEditCheckResp> result) {
                int restTermCourseNum = result.getData().getRestTermCourseNum();
                // A non-zero count means courses would be deleted. The dialog shows that count,
                // and only its confirm listener continues to onSelectData.
                if(restTermCourseNum != 0) {
                    DialogTips dialog = new DialogTips(getContext(),
                            String.format("修改学期将删除%d节已排学期课程,确定需要修改吗？", restTermCourseNum),
                            R.mipmap.wait, "确定", "取消", new DialogTips.OnBtnClickListener() {
                        @Override
                        public void onBtnClick() {
                            onSelectData();
                        }
                    });
                    dialog.show();
                } else {
                    // Zero affected courses: the selection is returned without asking.
                    onSelectData();
                }
            }

            @Override
            public void onFail(String code, String message) {
                // On failure the server message is shown and the screen stays open.
                ToastUtil.show(message);
            }
        });
    }

    /**
     * 选择完日期后触发此逻辑
     */
    private void onSelectData() {
        // The Flutter branch sends {"selectDate": {"startDate", "endDate"}} as yyyy-MM-dd strings
        // on "DZMessageChannel". The other branch returns millis strings in an intent, adding
        // endTime only in range mode. Both branches then finish.
        if(isFromFlutter) {
            Map data = new HashMap();
            Map dateData= new HashMap();
            // A single-day pick reports the same date as both start and end.
            if(this.endDate == null) {
                this.endDate = this.startDate;
            }

            dateData.put("startDate", TimeUtils.date2String(startDate, "yyyy-MM-dd"));
            dateData.put("endDate", TimeUtils.date2String(endDate, "yyyy-MM-dd"));
            data.put("selectDate", dateData);
            FlutterBoostPlugin.singleton().sendEvent("DZMessageChannel", data);
        } else {
            Intent intent = new Intent();
            intent.putExtra("startTime",startTime);
            if (!singleDay) {
                intent.putExtra("endTime",endTime);
            }
            setResult(RESULT_OK,intent);
        }

        finish();
    }

    @Override
    protected void loadData(Bundle savedInstanceState) {
        termId = getIntent().getStringExtra("termId");
        classId = getIntent().getStringExtra("classId");
        singleDay = getIntent().getBooleanExtra("singleDay", false);
        isSelectOld = getIntent().getBooleanExtra("isSelectOld", false);
        isFromFlutter = getIntent().getBooleanExtra("isFromFlutter", false);
        // Screens opened from Flutter can always select past dates.
        if(isFromFlutter) {
            isSelectOld = true;
        }

        // A non-zero "timestamp" presets the start date, but a non-zero "startTime" extra below
        // overrides it. A value of 0 means the extra is absent.
        long timestamp = getIntent().getLongExtra("timestamp", 0);
        ArrayList<DateScopeBean> arrayList = (ArrayList<DateScopeBean>) getIntent().getSerializableExtra("invalid_scope");
        if (arrayList != null) {
            invalid_scope_list.addAll(arrayList);
        }

        validScopeBean = (DateScopeBean) getIntent().getSerializableExtra("validScopeBean");
        if(0 != timestamp) {
            startDate = TimeUtils.millis2Date(timestamp);
        }

        long startTime = getIntent().getLongExtra("startTime", 0);
        long endTime = getIntent().getLongExtra("endTime", 0);
        if(0 != startTime) {
            startDate = TimeUtils.millis2Date(startTime);
        }
        if(0 != endTime) {
            endDate = TimeUtils.millis2Date(endTime);
        }

        // Modes must be set on the calendar before setSelectSection applies the preset range and
        // scopes.
        calendarVertical.setSingleDay(singleDay);
        calendarVertical.setSelectOld(isSelectOld);
        calendarVertical.setSelectEndOld(isFromFlutter);

        // Single-day mode has no confirm button, because a tap finishes the screen.
        btn_confirm.setVisibility(singleDay ? View.GONE : View.VISIBLE);
        // The startTime and endTime fields are still null at this point, because intent values
        // only fill the Date fields. The button therefore starts disabled even when dates are
        // preset, until the user taps.
        notifyButton();
        calendarVertical.setSelectSection(startDate,endDate,invalid_scope_list, validScopeBean);
        calendarVertical.setStartDate(startDate);
        // Fills the header only when both preset dates exist.
        setShowDate(startDate, endDate);
        if(singleDay) {
            infoHeadLay.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(classId)) {
            // After a 150 ms delay, markers are requested for the current, previous and next month
            // relative to today, not relative to the preset date.
            calendarVertical.postDelayed(() -> {
                Calendar currentCalendar = Calendar.getInstance();
                Calendar lastCalendar = Calendar.getInstance();
                Calendar nextCalendar = Calendar.getInstance();
                lastCalendar.add(Calendar.MONTH, -1);
                nextCalendar.add(Calendar.MONTH, 1);

                getBluedot(DateUtils.getRuleTime(currentCalendar.getTimeInMillis(), "yyyy-MM"));
                getBluedot(DateUtils.getRuleTime(lastCalendar.getTimeInMillis(), "yyyy-MM"));
                getBluedot(DateUtils.getRuleTime(nextCalendar.getTimeInMillis(), "yyyy-MM"));
            },150);
        }
    }

    /**
     * Single-day mode needs only a start, and range mode needs both ends. A disabled button is
     * drawn at 30% opacity and does not respond to clicks.
     */
    private void notifyButton() {
        if (singleDay) {
            if (TextUtils.isEmpty(startTime)) {
                btn_confirm.setAlpha(0.3f);
                btn_confirm.setClickable(false);
            } else {
                btn_confirm.setAlpha(1f);
                btn_confirm.setClickable(true);
            }
            return;
        }
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            btn_confirm.setAlpha(0.3f);
            btn_confirm.setClickable(false);
        } else {
            btn_confirm.setAlpha(1f);
            btn_confirm.setClickable(true);
        }
    }

    private void setTime(int resource, String start, String end) {
        // This builds a two-line label and value. The label span covers 0 to start.length() in
        // grey at 12sp. The second span covers the newline plus the value in darker text at 16sp.
        // For example, a 4-character label and a 10-character date make a 15-character string,
        // with the second span running from 4 to 15.
        String str = String.format("%1s\n%2s", start, end);
        SpannableString ss = new SpannableString(str);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, start.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), start.length(), start.length() + end.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


        ss.setSpan(new AbsoluteSizeSpan(ScreenUtil.sp2px(12), false), 0, start.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(ScreenUtil.sp2px(16), false), start.length(), start.length() + end.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        ((TextView)findViewById(resource)).setText(ss);
    }

    private void setShowDate(Date startTime,Date endTime) {
        // With one end missing, the header keeps its previous text.
        if (startTime == null || endTime == null) {
            return;
        }
        // The count is inclusive: the whole-day difference plus one. The same day gives 0 + 1 = 1,
        // and an end 48 hours after the start gives 2 + 1 = 3. The long division truncates any
        // partial day.
        double calc = (int) ((endTime.getTime() - startTime.getTime()) / (1000L*60*60*24)) + 1;
        dayTotal = String.valueOf((int) Math.ceil(calc));
        setText(R.id.tv_time, String.format("共计\n%d天", (int)Math.ceil(calc)));
        setTime(R.id.tv_end, "结束时间", sdf.format(endTime));
        setTime(R.id.tv_start, "开始时间", sdf.format(startTime));
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_time_select;
    }
}
