/*
 * Keeps a snapshot's vertices and edges in TreeMaps, so both come back sorted by id.
 */
package gr.evvivex.softnet.ap0n.graph;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * The vertices and edges of one snapshot, kept in id order.
 */
public class Graph implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, Vertex> nodes = new TreeMap<String, Vertex>();
	private Map<String, Edge> edges = new TreeMap<String, Edge>();

	public void addNode(Vertex vertex) {
		nodes.put(vertex.getId(), vertex);
	}

	public void addEdge(Edge edge) {
		// The key is the ordered pair of ends, so an edge given again in either direction replaces
		// the earlier one.
		edges.put(edge.getIdA() + "," + edge.getIdB(), edge);
	}

	public Collection<Vertex> getNodes() {
		return nodes.values();
	}

	public Collection<Edge> getEdges() {
		return edges.values();
	}
}
