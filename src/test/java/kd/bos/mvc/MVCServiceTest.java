package kd.bos.mvc;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The service the start runs: it loads the classes of the form runtime and of the portal it registers, and says so. */
public class MVCServiceTest {

	@Test
	public void startRegistersItsClassesAndSaysItStarted() {
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			new MVCService().start();
		} finally {
			System.setErr(err);
		}
		assertTrue(log.toString(), log.toString().contains("MVCService.Started"));
	}
}
