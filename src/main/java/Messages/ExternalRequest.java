/*
 * Carries one query task's request to the index tasks as a serializable message: what is asked,
 * over which interval, a request id that answers repeat, the sender and how many answers are still
 * awaited.
 */
package Messages;

import gr.evvivex.softnet.ap0n.utils.Interval;

import java.io.Serializable;
import java.util.UUID;

/**
 * A request from a query execution task to one index task (unicast) or to all of them (broadcast).
 */
public class ExternalRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private ExternalRequestType externalRequestType;
	private Interval interval;
	private UUID requestId;
	private int senderId;
	/**
	 * Only decrementExpectedResponsesCount changes it after construction, one per call, with no
	 * floor at zero.
	 */
	private int expectedResponsesCount;
	/**
	 * The constructor leaves it null until setKeyId is called.
	 */
	private String keyId;

	public ExternalRequest(ExternalRequestType externalRequestType, Interval interval, UUID requestId, int senderId,
			int expectedResponsesCount) {
		this.externalRequestType = externalRequestType;
		this.interval = interval;
		this.requestId = requestId;
		this.senderId = senderId;
		this.expectedResponsesCount = expectedResponsesCount;
	}

	public ExternalRequestType getExternalRequestType() {
		return externalRequestType;
	}

	public Interval getInterval() {
		return interval;
	}

	public UUID getRequestId() {
		return requestId;
	}

	public int getSenderId() {
		return senderId;
	}

	public int getExpectedResponsesCount() {
		return expectedResponsesCount;
	}

	public void decrementExpectedResponsesCount() {
		expectedResponsesCount--;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}
}
