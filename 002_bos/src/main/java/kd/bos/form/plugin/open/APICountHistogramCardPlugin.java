/*
 * Draws a fixed bar chart on the card once data is bound. afterBindData clears the histogram
 * control and builds a six-category x axis. It then builds a value y axis with one bar series plus
 * legend and tooltip settings, and sends the chart with bindData. The category list and the six
 * values from getHandleChartData line up by index, so the first category gets the first value. All
 * numbers are constants and nothing is read from the form model. Styling goes through setPropValue
 * as nested maps whose keys follow chart option names such as axisLine and splitLine.
 */
package kd.bos.form.plugin.open;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.chart.Axis;
import kd.bos.form.chart.AxisType;
import kd.bos.form.chart.BarSeries;
import kd.bos.form.chart.HistogramChart;
import kd.bos.form.chart.Position;
import kd.bos.form.chart.XAlign;
import kd.bos.form.chart.YAlign;
import kd.bos.form.plugin.AbstractFormPlugin;

public class APICountHistogramCardPlugin extends AbstractFormPlugin {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The key must name a histogram control on this form, otherwise the cast throws
        // ClassCastException.
        HistogramChart customchart = (HistogramChart) this.getControl("histogramchartap");
        customchart.clearData();
        // 处理x轴刻度
        setHandlechartXaxisTick(customchart);
        // 处理图表数据
        setHandleChartData(customchart);
        // 边距
        customchart.setMargin(Position.right, "30px");
        customchart.setMargin(Position.top, "30px");
        // 更改图例样式
        customchart.setLegendPropValue("itemWidth", 10);
        customchart.setLegendPropValue("itemHeight", 10);
    }

    /**
     * 处理x轴图表刻度
     */
    private Axis setHandlechartXaxisTick(HistogramChart customchart) {
        // 获取类型参数请通过Axis.AxisType获取，例如category、time、value，其中category为类目，time为日期，value数值
        // 设置x轴，category类目
        Axis xAxis = customchart.createXAxis("(应用)", AxisType.category);
        // 添加刻度值
        List<String> xDimensions = new ArrayList<String>();
        // These six labels must stay in the same order as the six values in getHandleChartData,
        // because bars are matched to categories by position.
        xDimensions.add("合同管理");
        xDimensions.add("采购价格管理");
        xDimensions.add("采购管理");
        xDimensions.add("销售价格管理");
        xDimensions.add("销售管理");
        xDimensions.add("库存管理");
        xAxis.setCategorys(xDimensions);
        xAxis.setPosition(Position.bottom);
        xAxis.setPropValue("nameGap", "5");
        Map map = new HashMap<>();
        // The padding array is in top, right, bottom, left order, so -25 and -35 move the axis
        // name down and to the left, away from the axis end.
        map.put("padding", new int[] {0, 0, -25, -35});
        xAxis.setPropValue("nameTextStyle", map);
        Map<String, Object> axisTick = new HashMap<>();
        // Interval 0 keeps a tick slot for every one of the six categories so no label is skipped,
        // and show false hides the tick marks themselves.
        axisTick.put("interval", 0);
        axisTick.put("show", false);
        xAxis.setPropValue("axisTick", axisTick);
        // The same grey is applied to the y axis later, so both axis lines match.
        setLineColor(xAxis, "#999999");
        return xAxis;
    }

    /**
     * 处理图表数据
     */
    private void setHandleChartData(HistogramChart customchart) {
        // 设置y轴 value值
        Axis yAxis = customchart.createYAxis("(个)", AxisType.value);
        yAxis.setPropValue("nameGap", "5");
        Map map = new HashMap<>();
        // With padding in top, right, bottom, left order, bottom 5 lifts the unit name and left
        // -15 shifts it left.
        map.put("padding", new int[] {0, 0, 5, -15});
        yAxis.setPropValue("nameTextStyle", map);
        BarSeries expireSeries = customchart.createBarSeries("供应链云");
        expireSeries.setBarWidth("20px");
        // 画轴动画
        expireSeries.setAnimationDuration(5);
        // The array has six entries, one per x category, so its length must follow any change to
        // the category list.
        Double[] handleData = getHandleChartData();
        expireSeries.setData(handleData);
        // 设置个性化颜色
        map = new HashMap<>();
        Map normap = new HashMap<>();
        // The value is JavaScript source text, not a plain color string, and it only has effect
        // together with the function path registered below. Both gradient stops use the same
        // color, so each bar is one flat color.
        map.put("color",
            "new echarts.graphic.LinearGradient(0, 0, 0, 1, [{\"offset\": 0,\"color\": '#02A7F0'}, {\"offset\": 1, \"color\": '#02A7F0'}])");
        normap.put("normal", map);
        expireSeries.setPropValue("itemStyle", normap);
        // 将normal颜色标记为函数表达式
        ArrayList list = new ArrayList<>();
        // The path entries follow the nesting built above: itemStyle holds normap, normap's key
        // normal holds map, and map's key color holds the expression.
        list.add("itemStyle");
        list.add("normal");
        list.add("color");
        expireSeries.addFuncPath(list);
        // 不显示标签
        expireSeries.setLabel(null);
        // 调整y轴的尺寸梯度
        yAxis.setMax(20);
        yAxis.setInterval(5);
        Map<String, Object> axisTick = new HashMap<>();
        axisTick.put("show", false);
        yAxis.setPropValue("axisTick", axisTick);
        Map<String, Object> splitLine = new HashMap<>();
        Map<String, Object> lineStyle = new HashMap<>();
        // The split lines are the horizontal gridlines of the value axis, drawn dotted in light
        // grey so they stay fainter than the axis line.
        lineStyle.put("type", "dotted");
        lineStyle.put("color", "#E2E2E2");
        splitLine.put("lineStyle", lineStyle);
        yAxis.setPropValue("splitLine", splitLine);
        setLineColor(yAxis, "#999999");
        // 显示图例,并放置在右侧
        customchart.setShowLegend(true);
        customchart.setLegendAlign(XAlign.right, YAlign.top);
        // 显示提示
        customchart.setShowTooltip(true);
        // 数据更新
        customchart.bindData(null);
    }

    /**
     * 处理图表数据
     */
    private Double[] getHandleChartData() {
        // The length 6 must equal the number of x categories. A shorter array leaves the later
        // categories without a bar.
        Double[] data = new Double[6];
        data[0] = 17D;
        data[1] = 16D;
        data[2] = 12D;
        data[3] = 11D;
        data[4] = 8D;
        data[5] = 3D;
        return data;
    }

    /**
     * 设置坐标轴线颜色
     */
    private void setLineColor(Axis axix, String color) {
        // Builds axisLine → lineStyle → color as nested maps and sets it on the given axis. Both
        // axes use it so their line colors are set in one place.
        Map<String, Object> axisLineMap = new HashMap<>();
        Map<String, Object> lineStyleMap = new HashMap<>();
        lineStyleMap.put("color", color);
        axisLineMap.put("lineStyle", lineStyleMap);
        axix.setPropValue("axisLine", axisLineMap);

    }

}
