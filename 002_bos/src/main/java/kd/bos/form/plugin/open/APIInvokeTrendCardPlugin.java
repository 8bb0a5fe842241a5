/*
 * Draws a fixed two-axis line chart when a new data record is created, unlike the histogram card,
 * which draws after binding. afterCreateNewData clears the point-line control and puts twelve
 * month categories on the x axis. It then builds a left count axis with two series and a right
 * response-time axis with one series, and sends the chart with bindData. Each of the three data
 * arrays holds twelve values matched by position to the categories. The third series points at y
 * axis index 1, which depends on the count axis being created first.
 */
package kd.bos.form.plugin.open;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.LineSeries;
import kd.bos.form.chart.PointLineChart;
import kd.bos.form.chart.Position;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.form.plugin.AbstractFormPlugin;

public class APIInvokeTrendCardPlugin extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // The key must name a point-line chart control on this form, otherwise the cast throws
        // ClassCastException.
        PointLineChart customchart = (PointLineChart) this.getControl("pointlinechartap");
        customchart.clearData();
        // 处理x轴刻度
        setHandlechartXaxisTick(customchart);
        // 处理图表数据
        setHandleChartData(customchart);
        // 边距
        customchart.setMargin(Position.right, "30px");
        // The top margin is 90px here, compared with 30px on the histogram card. The legend below
        // is stacked vertically at the top right with three entries.
        customchart.setMargin(Position.top, "90px");

    }

    private Axis setHandlechartXaxisTick(PointLineChart customchart) {
        // 获取类型参数请通过Axis.AxisType获取，例如category、time、value，其中category为类目，time为日期，value数值
        // 设置x轴，category类目
        Axis xAxis = customchart.createXAxis("月", AxisType.category);
        // 添加刻度值
        List<String> xDimensions = new ArrayList<String>();
        // There are twelve categories, so each of the three data arrays must also have twelve
        // entries in the same month order.
        xDimensions.add("2020.01");
        xDimensions.add("2020.02");
        xDimensions.add("2020.03");
        xDimensions.add("2020.04");
        xDimensions.add("2020.05");
        xDimensions.add("2020.06");
        xDimensions.add("2020.07");
        xDimensions.add("2020.08");
        xDimensions.add("2020.09");
        xDimensions.add("2020.10");
        xDimensions.add("2020.11");
        xDimensions.add("2020.12");
        xAxis.setCategorys(xDimensions);
        Map<String, Object> axisTick = new HashMap<>();
        // Interval 0 reserves a tick for every month so none of the twelve labels is skipped, and
        // show false hides the marks.
        axisTick.put("interval", 0);
        axisTick.put("show", false);
        xAxis.setPropValue("axisTick", axisTick);
        setLineColor(xAxis, "#999999");
        return xAxis;
    }

    /**
     * 处理图表数据
     */
    private void setHandleChartData(PointLineChart customchart) {
        // 设置y轴 value值
        Axis yAxis = customchart.createYAxis("数量/次", AxisType.value);
        // Max 2000 with interval 500 gives gridlines at 0, 500, 1000, 1500 and 2000. The highest
        // call count, 1800, fits under the top.
        yAxis.setMax(2000);
        yAxis.setInterval(500);
        Map<String, Object> axisTick = new HashMap<>();
        axisTick.put("show", false);
        yAxis.setPropValue("axisTick", axisTick);
        // 线 0,默认为0
        LineSeries expireSeries = customchart.createSeries("API调用统计趋势");
        expireSeries.setItemColor("#2386EE");
        Double[] handleData = getHandleChartData();
        expireSeries.setData(handleData);
        // 线 1
        LineSeries expireSeries1 = customchart.createSeries("API调用失败次数");
        // The failure counts range from 375 to 800 and share the count axis with the call totals,
        // so both lines can be compared on one scale.
        Double[] handleTaskData1 = getHandleChartData1();
        expireSeries1.setItemColor("#D9001B");
        expireSeries1.setData(handleTaskData1);
        // 设置y轴分隔线样式
        Map<String, Object> splitLine = new HashMap<>();
        Map<String, Object> lineStyle = new HashMap<>();
        lineStyle.put("type", "dotted");
        lineStyle.put("color", "#E2E2E2");
        splitLine.put("lineStyle", lineStyle);
        yAxis.setPropValue("splitLine", splitLine);
        setLineColor(yAxis, "#999999");
        // This axis is created second, so it takes index 1, the value the response-time series
        // refers to below.
        Axis y1Axis = customchart.createYAxis("平均响应时间/ms", AxisType.value); // 设置y轴 value值
        // Max 200 with interval 50 gives gridlines at 0, 50, 100, 150 and 200. The largest
        // response time, 23, reaches only about 11% of that height.
        y1Axis.setMax(200);
        y1Axis.setInterval(50);
        Map<String, Object> axisLabel = new HashMap<>();
        // Axis labels are switched on explicitly for this second axis. The first axis does not set
        // them.
        axisLabel.put("show", true);
        y1Axis.setPropValue("axisLabel", axisLabel);
        // Without the index call that follows, this series would be drawn against the count axis,
        // and values such as 18 would sit flat near zero.
        LineSeries expireSeriesend1 = customchart.createSeries("API平均响应时间");
        expireSeriesend1.setYAxisIndex(1); // 设置所引用的y轴
        Double[] handleTaskDataend1 = getHandleChartDataend1();
        expireSeriesend1.setItemColor("#66CC83");
        expireSeriesend1.setData(handleTaskDataend1);
        setLineColor(y1Axis, "#999999");
        // 显示图例,并放置在右侧
        customchart.setShowLegend(true);
        customchart.setLegendAlign(XAlign.right, YAlign.top);
        // 显示提示
        customchart.setShowTooltip(true);
        // 图例垂直
        customchart.setLegendVertical(true);
        // 图例右侧留出100像素内边距
        customchart.setLegendPropValue("padding", new int[] {0, 100, 0, 0});
        // 数据更新
        customchart.bindData(null);
    }

    private Double[] getHandleChartData() {
        // Monthly call totals for the first series, January to December by array position.
        Double[] data = new Double[12];
        data[0] = 1200D;
        data[1] = 1450D;
        data[2] = 1550D;
        data[3] = 1470D;
        data[4] = 1510D;
        data[5] = 1599D;
        data[6] = 1580D;
        data[7] = 1740D;
        data[8] = 1502D;
        data[9] = 1540D;
        data[10] = 1620D;
        data[11] = 1800D;

        return data;
    }

    private Double[] getHandleChartData1() {
        // Monthly failure counts, index-aligned with the totals above.
        Double[] data = new Double[12];
        data[0] = 498D;
        data[1] = 800D;
        data[2] = 510D;
        data[3] = 750D;
        data[4] = 480D;
        data[5] = 375D;
        data[6] = 560D;
        data[7] = 495D;
        data[8] = 520D;
        data[9] = 490D;
        data[10] = 380D;
        data[11] = 480D;

        return data;
    }

    private Double[] getHandleChartDataend1() {
        // Average response times in milliseconds, between 8 and 23, plotted on the right-hand
        // axis.
        Double[] data = new Double[12];
        data[0] = 18D;
        data[1] = 15D;
        data[2] = 23D;
        data[3] = 20D;
        data[4] = 18D;
        data[5] = 8D;
        data[6] = 20D;
        data[7] = 19D;
        data[8] = 20D;
        data[9] = 19D;
        data[10] = 11D;
        data[11] = 13D;

        return data;
    }

    /**
     * 设置坐标轴线颜色
     */
    private void setLineColor(Axis axix, String color) {
        // Same helper as on the histogram card. It wraps the color as axisLine → lineStyle →
        // color.
        Map<String, Object> axisLineMap = new HashMap<>();
        Map<String, Object> lineStyleMap = new HashMap<>();
        lineStyleMap.put("color", color);
        axisLineMap.put("lineStyle", lineStyleMap);
        axix.setPropValue("axisLine", axisLineMap);
    }

}
