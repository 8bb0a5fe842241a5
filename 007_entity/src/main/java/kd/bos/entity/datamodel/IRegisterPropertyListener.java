/*
 * Each hook takes the registration arguments and returns arguments; simple and complex properties
 * are registered in separate calls.
 */
package kd.bos.entity.datamodel;

import kd.bos.entity.datamodel.events.RegisterPropertyArgs;

/**
 * 列表查询前注册属性：监听者可向查询的实体加入简单属性和复杂属性，并可加入过滤条件
 */
public interface IRegisterPropertyListener {

	RegisterPropertyArgs registerSimpleProperty(RegisterPropertyArgs args);

	RegisterPropertyArgs registerComplexProperty(RegisterPropertyArgs args);
}
