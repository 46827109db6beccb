package gr.evvivex.softnet.ap0n.graph;

import java.io.Serializable;

/**
 * An undirected edge, named by its two ends. The ends are kept in one fixed order (the smaller id
 * as A), so Edge(a, b, t) and Edge(b, a, t) name the same edge, the same I-E entry and the same
 * hosting task.
 */
public class Edge implements Serializable {

	private static final long serialVersionUID = 1L;

	private String idA;
	private String idB;
	private long timestamp;

	public Edge(String idA, String idB, long timestamp) {
		// Case-sensitive String order. For example, Edge("y", "x", 2) stores idA "x" and idB "y".
		// A null id throws NullPointerException.
		boolean ordered = idA.compareTo(idB) <= 0;
		this.idA = ordered ? idA : idB;
		this.idB = ordered ? idB : idA;
		this.timestamp = timestamp;
	}

	public Edge(Edge edge) {
		this(edge.idA, edge.idB, edge.timestamp);
	}

	public String getIdA() {
		return idA;
	}

	public String getIdB() {
		return idB;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * True when the vertex is either end of this edge.
	 */
	public boolean reachesNode(String id) {
		return idA.equals(id) || idB.equals(id);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Edge)) {
			return false;
		}
		Edge other = (Edge) o;
		// The timestamp is left out, so the same two ends at any time are one edge. The tests look
		// edges up with timestamp 0.
		return idA.equals(other.idA) && idB.equals(other.idB);
	}

	@Override
	public int hashCode() {
		// Uses only the ends, matching equals.
		return 31 * idA.hashCode() + idB.hashCode();
	}

	@Override
	public String toString() {
		return idA + "-" + idB + "@" + timestamp;
	}
}
