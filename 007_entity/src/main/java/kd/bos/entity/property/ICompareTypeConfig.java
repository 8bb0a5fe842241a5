/*
 * Lets a field carry its own CompareTypeConfig through a plain getter and setter.
 */
package kd.bos.entity.property;

import kd.bos.entity.CompareTypeConfig;

/**
 * 带自定义比较方式配置的字段
 */
public interface ICompareTypeConfig {

	CompareTypeConfig getCompareTypeConfig();

	void setCompareTypeConfig(CompareTypeConfig compareTypeConfig);
}
