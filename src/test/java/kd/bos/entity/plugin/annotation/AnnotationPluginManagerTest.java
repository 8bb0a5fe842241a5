/*
 * Exercises AnnotationPluginManager and FormPluginWrapper with small plug-in classes that all
 * implement Loadable. ByNamePlugin names StandardPlugin.load in a PluginMethod annotation, and
 * ByExpressionPlugin picks OtherPlugin.save with an execution expression. manager() registers
 * Loadable in a plugin registry and passes the classes to init; isOverridePluginMethod then
 * reports which method of which class a plug-in targets. The wrapper test hands the scanned
 * methods to the wrapper directly instead of going through the manager.
 */
package kd.bos.entity.plugin.annotation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class AnnotationPluginManagerTest {

	public interface Loadable {
		void load();

		void save();
	}

	public static class StandardPlugin implements Loadable {
		@Override
		public void load() {
		}

		@Override
		public void save() {
		}
	}

	public static class OtherPlugin implements Loadable {
		@Override
		public void load() {
		}

		@Override
		public void save() {
		}
	}

	/**
	 * The method is named by the binary class name, with $ before the nested class, followed by
	 * the method.
	 */
	@PluginOverride({ @PluginMethod(methodName = "kd.bos.entity.plugin.annotation.AnnotationPluginManagerTest$StandardPlugin.load") })
	public static class ByNamePlugin extends StandardPlugin {
	}

	/**
	 * The expression writes a dot before OtherPlugin, where the method name above uses $.
	 */
	@PluginOverride(expression = "execution(* kd.bos.entity.plugin.annotation.AnnotationPluginManagerTest.OtherPlugin.save())")
	public static class ByExpressionPlugin implements Loadable {
		@Override
		public void load() {
		}

		@Override
		public void save() {
		}
	}

	private static AnnotationPluginManager manager(Class<?>... plugins) {
		AnnotationPluginManager manager = new AnnotationPluginManager();
		manager.init(new AbstractPluginRegistry() {
			@Override
			protected void registerInterfaces() {
				// Loadable is the only interface registered, and all four plug-in classes
				// implement it.
				registerInterface(Loadable.class);
			}
		}, plugins);
		return manager;
	}

	@Test
	public void overriddenMethodsAreFoundByNameAndByExpression() {
		AnnotationPluginManager manager = manager(StandardPlugin.class, OtherPlugin.class, ByNamePlugin.class, ByExpressionPlugin.class);
		assertTrue(manager.isOverridePluginMethod(StandardPlugin.class, "load"));
		assertFalse(manager.isOverridePluginMethod(StandardPlugin.class, "save"));
		assertTrue(manager.isOverridePluginMethod(OtherPlugin.class, "save"));
		assertFalse(manager.isOverridePluginMethod(OtherPlugin.class, "load"));
		// Carrying the annotation does not mark the plug-in's own save; only the method its
		// expression names is marked.
		assertFalse(manager.isOverridePluginMethod(ByExpressionPlugin.class, "save"));
	}

	@Test
	public void aMethodIsAnnotatedWhenItsScanFoundIt() throws NoSuchMethodException {
		FormPluginWrapper wrapper = new FormPluginWrapper(StandardPlugin.class);
		wrapper.setAnnotatedPluginMethods(Collections.singletonList(new AnnotatedPluginMethod(StandardPlugin.class.getMethod("load"))));
		assertTrue(wrapper.isAnnotatedPluginMethod(StandardPlugin.class.getMethod("load")));
		assertFalse(wrapper.isAnnotatedPluginMethod(StandardPlugin.class.getMethod("save")));
		// no plug-in declared an override, so no method was scanned
		assertFalse(new FormPluginWrapper(OtherPlugin.class).isAnnotatedPluginMethod(OtherPlugin.class.getMethod("load")));
	}
}
