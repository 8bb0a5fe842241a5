/*
 * A single-method listener that receives a RegisterFlexPropertyArgs on each call.
 */
package kd.bos.entity.datamodel;

import kd.bos.entity.datamodel.events.RegisterFlexPropertyArgs;

/**
 * 弹性域维度展开为字段时，逐个维度属性得到通知
 */
public interface IRegisterFlexPropertyListener {

	void registerProperty(RegisterFlexPropertyArgs args);
}
