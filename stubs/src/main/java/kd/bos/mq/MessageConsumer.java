// Stand-in for the platform's MessageConsumer: takes the messages of a queue.
package kd.bos.mq;

public interface MessageConsumer {

	void onMessage(Object message, String messageId, boolean resend, MessageAcker acker);
}
