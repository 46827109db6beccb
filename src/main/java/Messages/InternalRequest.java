package Messages;

import gr.evvivex.softnet.ap0n.graph.Edge;
import gr.evvivex.softnet.ap0n.index.imp.INEdgeNode;

import java.io.Serializable;

/**
 * A request between index tasks: add an I-N edge node to a hosted key, or expire a hosted edge
 * in the I-E.
 */
public class InternalRequest implements Serializable {

	/**
	 * Instances cross task boundaries by Java serialization, so both sides need this same
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;

	private InternalRequestType internalRequestType;
	private String hostId;
	private INEdgeNode edgeNode;
	private Edge edge;

	/**
	 * Only the type is set here; hostId, edgeNode and edge stay null until their setters run.
	 */
	public InternalRequest(InternalRequestType internalRequestType) {
		this.internalRequestType = internalRequestType;
	}

	public InternalRequestType getInternalRequestType() {
		return internalRequestType;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public INEdgeNode getEdgeNode() {
		return edgeNode;
	}

	public void setEdgeNode(INEdgeNode edgeNode) {
		this.edgeNode = edgeNode;
	}

	public Edge getEdge() {
		return edge;
	}

	public void setEdge(Edge edge) {
		this.edge = edge;
	}
}
