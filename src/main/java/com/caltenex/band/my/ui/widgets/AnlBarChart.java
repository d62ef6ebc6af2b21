/*
 * Bar chart widget that renders one or more value series as plain or stacked bars over a bottom x
 * axis, with both y axes hidden. initChart applies the styling. setMaxValue and setLimitLine fix
 * the y range and add dashed reference lines. setData builds or refreshes the chart's single data
 * set and animates it. getMarkerPosition maps a highlighted entry back to pixel coordinates so a
 * marker can sit on the touched bar.
 */
package com.caltenex.band.my.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.caltenex.band.my.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计柱状图
 */
public class AnlBarChart extends BarChart {

    /**
     * Kept from construction so initChart can read the axis color resource.
     */
    private Context context;

    public AnlBarChart(Context context) {
        super(context);
        this.context = context;
    }

    public AnlBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AnlBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    // 初始化图表样式
    public void initChart() {
        this.setDrawBarShadow(false);
        this.setDrawValueAboveBar(false);

        this.setDescription("");

        // 默认最多展示9组数据
        this.setMaxVisibleValueCount(9);
        this.setPinchZoom(false);
        this.setDrawGridBackground(false);
        this.setDoubleTapToZoomEnabled(false);
        this.setScaleEnabled(false);
        // 关闭图注
        Legend legend = this.getLegend();
        legend.setEnabled(false);

        int lineColor = context.getResources().getColor(R.color.dark_grey); // 刻度颜色

        // x坐标轴 显示 放在图像底部
        XAxis xAxis = getXAxis();
        // 位置 底部
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // 不绘制网格线
        xAxis.setDrawGridLines(false);
        // x间隔
        xAxis.setSpaceBetweenLabels(1);
        // x线的颜色
        xAxis.setAxisLineColor(lineColor);
        // 轴线宽度
        xAxis.setAxisLineWidth(1f);
        // 刻度颜色
        xAxis.setTextColor(lineColor);

        // y坐标轴 显示 放在图像左侧
        YAxis axisLeft = getAxisLeft();
        // 不绘制轴线
        axisLeft.setDrawAxisLine(false);
        // Both y axes have their lines, grid and labels turned off, so only the x axis and any
        // limit lines are visible; their ranges still scale the bars.
        axisLeft.setDrawGridLines(false);
        // 不显示标签
        axisLeft.setDrawLabels(false);
        // 值得最小值 从0开始
        axisLeft.setAxisMinValue(0f);
        // 轴线颜色
        axisLeft.setAxisLineColor(Color.WHITE);

        // y坐标轴 放在图像右侧
        YAxis axisRight = getAxisRight();
        // 不绘制轴线
        axisRight.setDrawAxisLine(false);
        // 不显示标签
        axisRight.setDrawLabels(false);
        axisRight.setDrawGridLines(false);
        axisRight.setAxisMinValue(0f);
        axisRight.setAxisLineColor(Color.WHITE);

    }

    // 设置Y轴的平均参考线
    public void setLimitLine(float average, int color) {
        // Each call adds another line to the left axis; earlier lines stay.
        LimitLine limitLine = new LimitLine(average);
        limitLine.setLineColor(color);
        // 线的参数
        limitLine.setLineWidth(1f);
        // 虚线
        limitLine.enableDashedLine(20f, 12f, 2f);
        getAxisLeft().addLimitLine(limitLine);
    }

    // 设置Y轴数值的 最大值
    public void setMaxValue(float maxValue) {
        // Sets the same ceiling on both axes, which initChart already floors at 0, so both span
        // the same 0-to-max range.
        getAxisRight().setAxisMaxValue(maxValue);
        getAxisLeft().setAxisMaxValue(maxValue);
    }

    /**
     * Builds one entry per index of the first list. Each list is one stack layer: with one list
     * the bars are plain, and with more each bar stacks the values at that index. For example,
     * lists [3,5] and [1,2] give {3,1} at x 0 and {5,2} at x 1. Every list must be at least as
     * long as the first. Null input, no lists or an empty first list leave the chart unchanged.
     */
    public void setData(List<String> xVals, int[] colors, int highLightColor, List<Float>... valueLists) {

        if (xVals == null || colors == null || valueLists == null || valueLists.length < 1 || valueLists[0].size() <= 0) {
            return;
        }
        ArrayList<BarEntry> yVals = new ArrayList<>();
        for (int j = 0; j < valueLists[0].size(); j++) {
            // 单组数据 非堆叠柱状图
            if (valueLists.length <= 1) {
                BarEntry barEntry = new BarEntry(valueLists[0].get(j), j);
                yVals.add(barEntry);
            }
            // 多组数据 堆叠柱状图
            else {
                float[] stackedValues = new float[valueLists.length];
                for (int i = 0; i < valueLists.length; i++) {
                    stackedValues[i] = valueLists[i].get(j);
                }
                BarEntry barEntry = new BarEntry(stackedValues, j);
                yVals.add(barEntry);
            }
        }
        // When a data set already exists, only its values and x labels are replaced, so colors and
        // highLightColor from later calls are not applied; both notify calls make the data bounds
        // and the view recompute.
        if (getData() != null && getData().getDataSetCount() > 0) {
            BarDataSet barDataSet = (BarDataSet) getData().getDataSetByIndex(0);
            barDataSet.setYVals(yVals);
            getData().setXVals(xVals);
            getData().notifyDataChanged();
            notifyDataSetChanged();
        } else {
            BarDataSet barDataSet = new BarDataSet(yVals, "");
            // 柱子之间的空隙
            barDataSet.setBarSpacePercent(10f);
            barDataSet.setColors(colors);
            // 高光的 不透明度
            barDataSet.setHighLightAlpha(255);
            // 高光颜色
            barDataSet.setHighLightColor(highLightColor);
            // 不显示数值
            barDataSet.setDrawValues(false);

            List<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(barDataSet);

            BarData barData = new BarData(xVals, dataSets);
            barData.setDrawValues(false);
            this.setData(barData);

        }
        // Runs on both paths, so every refresh replays the one-second grow-in.
        animateY(1000);
    }


    @Override
    protected float[] getMarkerPosition(Entry e, Highlight highlight) {
        int dataSetIndex = highlight.getDataSetIndex();
        float x = e.getXIndex();
        float y = e.getVal();

        if (this instanceof BarChart) {
            float space = mData.getGroupSpace();

            int setCount = mData.getDataSetCount();
            int i = e.getXIndex();
            x = (dataSetIndex + i * (setCount - 1) + i + space / 2f) + i * space;

            y = e.getVal() * mAnimator.getPhaseY();
        } else {
            y = e.getVal() * mAnimator.getPhaseY();
        }

        float[] pos = new float[]{x, y};

        // Uses the transformer of the axis the highlighted set depends on, so the pixel position
        // matches the scale that set was drawn with.
        getTransformer(mData.getDataSetByIndex(dataSetIndex).getAxisDependency()).pointValuesToPixel(pos);

        return pos;
    }
}
