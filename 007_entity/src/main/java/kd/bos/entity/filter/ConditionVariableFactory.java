/*
 * Hands out one shared analysis instance for each class name and creates it on the first request.
 */
package kd.bos.entity.filter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.TypesContainer;

/**
 * 比较方式变量解析类的实例，按类名创建一次后共用
 */
public class ConditionVariableFactory {

	private static final ConditionVariableFactory INSTANCE = new ConditionVariableFactory();

	private final Map<String, IConditionVariableAnalysis> instances = new ConcurrentHashMap<>();

	/**
	 * Private, so the instance from getSingleInstance is the only one and its cache is shared.
	 */
	private ConditionVariableFactory() {
	}

	public static ConditionVariableFactory getSingleInstance() {
		return INSTANCE;
	}

	public IConditionVariableAnalysis getOrRegisterVariableInstance(String className) {
		// computeIfAbsent on a ConcurrentHashMap creates at most one instance for each name, even
		// under concurrent calls. All threads then share that instance, so an analysis that kept
		// per-call state in fields would mix calls. A class that does not implement the interface
		// fails the cast.
		return instances.computeIfAbsent(className, name -> (IConditionVariableAnalysis) TypesContainer.createInstance(name));
	}
}
