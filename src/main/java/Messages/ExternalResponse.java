/*
 * Holds one index task's answer, tied to its request only by the id given at construction. The
 * request type and the four payload fields start null and are filled one at a time through
 * setters, so a reader must expect any of them to be null.
 */
package Messages;

import gr.evvivex.softnet.ap0n.graph.Edge;
import gr.evvivex.softnet.ap0n.graph.Snapshot;
import gr.evvivex.softnet.ap0n.index.VolatileIndexKey;
import gr.evvivex.softnet.ap0n.utils.Interval;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * An index task's answer to an ExternalRequest, carrying the request id it answers.
 */
public class ExternalResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private UUID requestId;
	private ExternalRequestType externalRequestType;
	private VolatileIndexKey key;
	private List<Interval> lifetimes;
	/**
	 * Edge equality and hash use only the two ends, so two edges with the same ends but different
	 * timestamps share one entry here.
	 */
	private Map<Edge, Interval> edges;
	private Snapshot snapshot;

	public ExternalResponse(UUID requestId) {
		this.requestId = requestId;
	}

	public UUID getRequestId() {
		return requestId;
	}

	public ExternalRequestType getExternalRequestType() {
		return externalRequestType;
	}

	public void setExternalRequestType(ExternalRequestType externalRequestType) {
		this.externalRequestType = externalRequestType;
	}

	public VolatileIndexKey getKey() {
		return key;
	}

	public void setKey(VolatileIndexKey key) {
		this.key = key;
	}

	public List<Interval> getLifetimes() {
		return lifetimes;
	}

	public void setLifetimes(List<Interval> lifetimes) {
		this.lifetimes = lifetimes;
	}

	public Map<Edge, Interval> getEdges() {
		return edges;
	}

	public void setEdges(Map<Edge, Interval> edges) {
		this.edges = edges;
	}

	public Snapshot getSnapshot() {
		return snapshot;
	}

	public void setSnapshot(Snapshot snapshot) {
		this.snapshot = snapshot;
	}
}
