/*
 * Defines a rating control's design-time settings and emits them as the client map, refusing to do
 * so when the total score is not positive. Each getter declares a default equal to its field's
 * initial value. createControl copies each setting into the map under the same name after the
 * inherited entries.
 */
package kd.bos.metadata.form.control;

import java.math.BigDecimal;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Rate;
import kd.bos.metadata.form.ControlAp;

public class RateAp extends ControlAp<Rate> {

	/**
	 * Initial values mirror the declared defaults: normal type, total 5, multiple-score text, 18px
	 * icons, 5 stars, mode 0 and half stars off.
	 */
	private String rateType = "normal";
	private BigDecimal totalScore = new BigDecimal("5");
	private int showTextType = 0;
	private int iconSize = 18;
	private int starsNum = 5;
	private int rateMode = 0;
	private boolean allowHalf;

	/**
	 * 评分呈现类型：normal常规；icon字体图标
	 */

	@SimplePropertyAttribute
	@DefaultValueAttribute("normal")
	public String getRateType() {
		return rateType;
	}

	public void setRateType(String rateType) {
		this.rateType = rateType;
	}
	
	/**
     * 总分，默认 5
     * */
    @SimplePropertyAttribute
    @DefaultValueAttribute("5")
	public BigDecimal getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(BigDecimal totalScore) {
		this.totalScore = totalScore;
	}
	
    /**
     * 显示多个或单个分数，0:显示多个， 1：显示单个
     * */
    @SimplePropertyAttribute
    @DefaultValueAttribute("0")
	public int getShowTextType() {
		return showTextType;
	}

	public void setShowTextType(int showTextType) {
		this.showTextType = showTextType;
	}
	
    /**
     * 评分单位大小，单位px， 默认18
     * */
    @SimplePropertyAttribute
    @DefaultValueAttribute("18")
	public int getIconSize() {
		return iconSize;
	}

	public void setIconSize(int iconSize) {
		this.iconSize = iconSize;
	}
	
    /**
     * 评分单位个数，默认5个
     * */
    @SimplePropertyAttribute
    @DefaultValueAttribute("5")
	public int getStarsNum() {
		return starsNum;
	}

	public void setStarsNum(int starsNum) {
		this.starsNum = starsNum;
	}
	
    /**
     * 是否可以使用半星，默认false
     * */
    @SimplePropertyAttribute(name = "AllowHalf")
    @DefaultValueAttribute("false")
	public boolean isAllowHalf() {
		return allowHalf;
	}

	public void setAllowHalf(boolean allowHalf) {
		this.allowHalf = allowHalf;
	}
    
    /**
     * 评分模式控制
     * 0:默认正常模式，可滑动评分，也可以点击评分；
     * 1:锁定评分模式，只可点击评分；
     * 2:锁定评分模式，只可滑动评分；
     * 3:锁定评分模式，可以设置锁定与不锁定的形状（仅对iconfont类型有效），锁定情况下可滑动评分，但不可点击评分；
     * 4:锁定评分模式，可以设置锁定与不锁定的形状（仅对iconfont类型有效），锁定情况下可点击评分，但不可滑动评分；
     * */
    @SimplePropertyAttribute
    @DefaultValueAttribute("0")
	public int getRateMode() {
		return rateMode;
	}

	public void setRateMode(int rateMode) {
		this.rateMode = rateMode;
	}
	
	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "rate");
		ctl.put("rateType", getRateType());
		// A total of zero or below stops the build. For example, totalScore 0 compares equal to
		// ZERO and throws, while 0.5 passes; the partly filled map is discarded along with the
		// exception.
		if (getTotalScore().compareTo(BigDecimal.ZERO) <= 0) {
			// The message's three placeholders receive the control name, its key and the rejected
			// total.
			String msg = String.format(getTotalScoreErrorMessage(), getName(), getKey(), getTotalScore());
			throw new KDBizException(msg);
		}
		// The BigDecimal itself is put in the map, so a total such as 4.5 keeps its fraction.
		ctl.put("totalScore", getTotalScore());
		ctl.put("showTextType", getShowTextType());
		ctl.put("iconSize", getIconSize());
		ctl.put("starsNum", getStarsNum());
		ctl.put("allowHalf", isAllowHalf());
		ctl.put("rateMode", getRateMode());
		return ctl;
	}

	@Override
	protected Rate createRuntimeControl() {
		return new Rate();
	}

	/**
	 * Looked up through ResManager under the key RateAp_0 in bos-metadata on every call;
	 * createControl fills its %s slots.
	 */
	private String getTotalScoreErrorMessage() {
		return ResManager.loadKDString("%s %s: 总分必须大于0，当前值为 %s", "RateAp_0", "bos-metadata", new Object[0]);
	}
}
