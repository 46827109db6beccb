package gr.evvivex.softnet.ap0n.index.imp;

import gr.evvivex.softnet.ap0n.graph.Edge;

import java.util.HashMap;
import java.util.Map;

/*
 * The IE (Interval Encoding) Node for an Edge has the following properties:
 * 
 * - the timepoint it represents (timestamp)
 * - the list of edges that start but havenot ended still 
 * - the lists of edges that have ended
 */
public class IEEdgeNode {
	/* the timepoint for which this node holds information */
	private long timestamp;
	
	/* edges that appear but have not yet disappeared */
	private Map<String, Edge> unbounded;
	
	/* edges that have disappeared but still appear in this timepoint*/
	private Map<String, Edge> bounded;
	
	public IEEdgeNode() {
		timestamp = 0;
		unbounded = new HashMap<>();
		bounded = new HashMap<>();
	}
	
	public IEEdgeNode(long timestamp) {
		this.timestamp = timestamp;
		unbounded = new HashMap<>();
		bounded = new HashMap<>();
	}

	public long getTimestamp() {
		return timestamp;
	}
	
	public void addUnboundedEdge(Edge edge) {
		unbounded.put(getIdForEdge(edge), edge);
	}

	/**
	 * Moves the edge from unbounded to bounded; throws if it was never added or was already
	 * expired.
	 */
	public void expireEdge(Edge edge) {
		moveTobounded(edge);
	}

	/**
	 * Returns null while the edge is still unbounded, the edge's own timestamp once it is bounded,
	 * and throws if it is in neither map.
	 */
	public Long getDeletionTimestamp(Edge edge) {
		String edgeId = getIdForEdge(edge);
		Edge e = unbounded.get(edgeId);
		if (e == null) {
			e = bounded.get(edgeId);
			if (e == null)
				throw new RuntimeException("Edge not in I-E!");
			else {
				return e.getTimestamp();
			}
		}
		return null;
	}
	
	/**
	 * Returns the live map, so changes made by callers alter this node.
	 */
	public Map<String, Edge> getUnbounded() {
		return unbounded;
	}

	public Map<String, Edge> getBounded() {
		return bounded;
	}

	

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("t: ").append(timestamp).append("\tUnbounded: ");
		for (Edge e : unbounded.values()) {
			s.append(e.toString()).append(" ");
		}
		s.append("\n\tBounded:");
		for (Edge e : bounded.values()) {
			s.append(" ").append(e.toString());
		}
		return s.append("\n").toString();
	}
	
	private void moveTobounded(Edge edge) {
		String edgeId = getIdForEdge(edge);
		Edge removed = unbounded.remove(edgeId);
		if (removed == null)
			throw new RuntimeException("Trying to remove a non existing edge! " + edge.toString());
		bounded.put(edgeId, edge);
	}
	
	/**
	 * Edges are keyed by their endpoint ids joined with a comma; Edge keeps its ends in one order,
	 * so an edge and its reverse share one entry.
	 */
	private String getIdForEdge(Edge edge) {
		return edge.getIdA() + "," + edge.getIdB();
	}
}
