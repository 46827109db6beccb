package gr.evvivex.softnet.ap0n.index.imp;

import gr.evvivex.softnet.ap0n.graph.Vertex;
import gr.evvivex.softnet.ap0n.index.IndexNodeType;
import gr.evvivex.softnet.ap0n.index.inf.INNode;

/**
 * An I-N node that records one version of a vertex, or its deletion.
 */
public class INVersionNode implements INNode {

	private static final long serialVersionUID = 1L;

	private Vertex vertex;
	private boolean deletion;

	/**
	 * vertex is null and deletion false until set. Adding the node to a set before setVertex
	 * throws NullPointerException in getTimestamp.
	 */
	public INVersionNode() {
	}

	public Vertex getVertex() {
		return vertex;
	}

	public void setVertex(Vertex vertex) {
		this.vertex = vertex;
	}

	public boolean isDeletion() {
		return deletion;
	}

	public void setDeletion(boolean deletion) {
		this.deletion = deletion;
	}

	@Override
	public long getTimestamp() {
		return vertex.getTimestamp();
	}

	@Override
	public IndexNodeType getType() {
		return IndexNodeType.VERSION;
	}

	@Override
	public String getId() {
		return vertex.getId();
	}

	@Override
	public int compareTo(INNode o) {
		int c = compare(this, o);
		// A tie here needs equal types, so o is a version node. false sorts first, so a version
		// precedes a deletion with the same time and id.
		return c != 0 ? c : Boolean.compare(deletion, ((INVersionNode) o).deletion);
	}

	/**
	 * The order shared by all I-N nodes: timestamp first, then VERSION before EDGE, then id.
	 */
	static int compare(INNode a, INNode b) {
		// Type order follows IndexNodeType's declaration order. For example, E+c@5, V:v@10,
		// V-v@10, E+a@10, E+b@10, E-b@10.
		int c = Long.compare(a.getTimestamp(), b.getTimestamp());
		if (c == 0) {
			c = a.getType().compareTo(b.getType());
		}
		return c != 0 ? c : a.getId().compareTo(b.getId());
	}

	@Override
	public String toString() {
		return (deletion ? "V-" : "V:") + vertex;
	}
}
