package kd.bos.servicehelper;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.service.ServiceFactory;

public class DispatchServiceHelperTest {

	public static class EchoService {
		public String echo(String text) {
			return "echo:" + text;
		}
	}

	@BeforeClass
	public static void register() {
		RequestContext.getOrCreate();
		ServiceFactory.putService("EchoService", EchoService.class.getName());
	}

	@Test
	public void callsServiceByNameInEitherForm() {
		// Three string arguments bind to the overload that takes an app id first.
		assertEquals("echo:a", DispatchServiceHelper.invokeBOSService("EchoService", "echo", "a"));
		assertEquals("echo:b", DispatchServiceHelper.invokeBOSService("bos", "EchoService", "echo", "b"));
	}
}
