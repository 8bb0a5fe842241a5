// Stand-in for the platform's Tracer: opens plain spans that only time themselves (no tracing host here).
package kd.bos.trace;

public class Tracer {

	private Tracer() {
	}

	public static TraceSpan create(String type, String name) {
		return new TraceSpan();
	}
}
