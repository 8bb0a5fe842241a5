// Stand-in for the platform's MessageAcker: a consumer tells the queue a message is done with.
package kd.bos.mq;

public interface MessageAcker {

	void ack(String messageId);
}
