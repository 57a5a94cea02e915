/*
 * Builds the usage-time ring chart block: a ring split by usage type, a legend row with one entry
 * per type, and the total time with its unit. Callers pass a UseDetailTotal with setCycleViewData
 * and then call refresh. refresh turns each type's share into a CycleSegment, rebuilds the legend
 * and hands the segment list to the inner CycleView. New data is not shown until refresh runs.
 */
package com.taldalia.avatar.appcenter.view.collect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.utils.StringUtils;

import com.taldalia.avatar.R;
import com.taldalia.avatar.appcenter.model.UseDetailTotal;
import com.taldalia.avatar.appcenter.model.UseDetailTotalItem;
import com.taldalia.avatar.models.LogL;

import java.util.ArrayList;

/**
 * 时间统计环形图模块
 */
public class CollectCycleView extends LinearLayout {
    private Context context;
    private UseDetailTotal useDetail;
    private CycleView cycleView;
    private TextView totalTimeView;
    private TextView secondTextView;
    private LinearLayout legendLayout;
    /**
     * The same list object is given to the CycleView, so clearing it here also empties the ring's
     * data until it is handed over again.
     */
    private ArrayList<CycleView.CycleSegment> segments;

    public void setCycleViewData(UseDetailTotal data) {
        useDetail = data;
    }

    /**
     * Maps the unit code from StringUtils.getTimeUnit to a label: 0 is days, 1 is hours, and any
     * other value falls back to minutes.
     */
    public String getUnitName(int unit) {
        String unitName = null;

        switch (unit) {
            case 0:
                unitName = getResources().getString(R.string.DayTime);
                break;

            case 1:
                unitName = getResources().getString(R.string.HourTime);
                break;

            default:
                unitName = getResources().getString(R.string.MinTime);
                break;
        }
        return unitName;
    }

    /**
     * Requires setCycleViewData to have been called first with data whose type list is set.
     */
    public void refresh() {
        // Both are cleared first so that a second refresh replaces the old segments and legend
        // entries instead of appending to them.
        segments.clear();
        legendLayout.removeAllViews();

        for (UseDetailTotalItem item : useDetail.mTypeInfo) {
            CycleView.CycleSegment segment = new CycleView.CycleSegment();

            // Each segment takes its type's colour, and its share is truncated to four decimals.
            // For example, 1 of 3 minutes gives 10000 / 3 = 3333, so 0.3333. A zero total yields 0
            // instead of dividing by zero.
            segment.color = item.mTypeColor;
            // 先乘以10000转换成整数，再除10000
            segment.percent = useDetail.mTotalUseTime == 0 ? 0
                    : (float) (item.mUseTime * 10000L / useDetail.mTotalUseTime) / 10000;
            segments.add(segment);

            // 生成图例项
            CycleLegendItem legend = new CycleLegendItem(context);
            legend.setLegend(item.mTypeName, item.mTypeColor);
            // A width of 0 with weight 1 gives each legend entry an equal share of the row.
            LinearLayout.LayoutParams param = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
            legend.setLayoutParams(param);
            legendLayout.addView(legend);
        }
        LogL.d("CollectCycleView notifyDataChanged>>");

        // Handing over the list makes the ring redraw.
        cycleView.setCycleViewData(segments);

        totalTimeView.setText(StringUtils.formatTimeValue(useDetail.mTotalUseTime));
        // The unit label is chosen from the same total that formats the number.
        secondTextView.setText(getUnitName(StringUtils.getTimeUnit(useDetail.mTotalUseTime)));
    }

    public CollectCycleView(Context context) {
        this(context, null);
    }

    public CollectCycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollectCycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        inflate(context, R.layout.view_collect_cycle, this);
        segments = new ArrayList<CycleView.CycleSegment>();

        cycleView = (CycleView) findViewById(R.id.CycleView);
        totalTimeView = (TextView) findViewById(R.id.MainText);
        legendLayout = (LinearLayout) findViewById(R.id.detailIconLay);
        secondTextView = (TextView) findViewById(R.id.SecondText);
    }
}
