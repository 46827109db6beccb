package gr.evvivex.softnet.ap0n.index.imp;

import gr.evvivex.softnet.ap0n.index.EdgeOperation;
import gr.evvivex.softnet.ap0n.index.IndexNodeType;
import gr.evvivex.softnet.ap0n.index.inf.INNode;

/**
 * An I-N node that records the appearance or deletion of an edge to the vertex id it holds.
 */
public class INEdgeNode implements INNode {

	private static final long serialVersionUID = 1L;

	private String id;
	private EdgeOperation operation;
	private long timestamp;

	/**
	 * id is the other end of the edge, not this key's vertex.
	 */
	public INEdgeNode(String id, EdgeOperation operation, long timestamp) {
		this.id = id;
		this.operation = operation;
		this.timestamp = timestamp;
	}

	/**
	 * The other end of the edge.
	 */
	@Override
	public String getId() {
		return id;
	}

	public EdgeOperation getOperation() {
		return operation;
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public IndexNodeType getType() {
		return IndexNodeType.EDGE;
	}

	@Override
	public int compareTo(INNode o) {
		int c = INVersionNode.compare(this, o);
		// Reached only when timestamp, type and id all tie. That means o is an edge node, so the
		// cast holds. Appearance and deletion of one edge at one time are both kept, with E+b@10
		// ahead of E-b@10.
		return c != 0 ? c : operation.compareTo(((INEdgeNode) o).operation);
	}

	@Override
	public String toString() {
		return (operation == EdgeOperation.APPEARANCE ? "E+" : "E-") + id + "@" + timestamp;
	}
}
