package gr.evvivex.softnet.ap0n.graph;

import java.io.Serializable;

/**
 * The graph as it stands at one timestamp. A partitioned index answers with one part per task,
 * and the parts are merged into one.
 */
public class Snapshot implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setTimestamp runs.
	 */
	private Long timestamp;
	private Graph graph;

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public Graph getGraph() {
		return graph;
	}

	public void setGraph(Graph graph) {
		this.graph = graph;
	}

	/**
	 * Adds the other snapshot's vertices and edges to this one's graph.
	 */
	public void mergeSnapshot(Snapshot other) {
		// Both graphs must be non-null. On a shared vertex id or shared ends, the other's element
		// replaces this one's. Timestamps are not merged, and other is left unchanged.
		for (Vertex v : other.graph.getNodes()) {
			graph.addNode(v);
		}
		for (Edge e : other.graph.getEdges()) {
			graph.addEdge(e);
		}
	}

	/**
	 * Prints the vertex and edge counts to standard output.
	 */
	public void printStats() {
		System.out.println("Vertices: " + graph.getNodes().size() + ", edges: " + graph.getEdges().size());
	}

	@Override
	public String toString() {
		// Lists every vertex and edge, so the string grows with the graph.
		return "Snapshot at " + timestamp + ": " + graph.getNodes().size() + " vertices " + graph.getNodes() + ", "
				+ graph.getEdges().size() + " edges " + graph.getEdges();
	}
}
