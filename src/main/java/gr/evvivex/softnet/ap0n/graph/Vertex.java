package gr.evvivex.softnet.ap0n.graph;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * One version of a graph vertex: its id, the time the version starts and its attributes.
 */
public class Vertex implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private long timestamp;
	/**
	 * A TreeMap, so attributes print in index order. The map starts empty.
	 */
	private Map<Integer, String> attributes = new TreeMap<Integer, String>();

	public Vertex(String id, long timestamp) {
		this.id = id;
		this.timestamp = timestamp;
	}

	public String getId() {
		return id;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Sets the attribute at the given index, keeping the others.
	 */
	public void setAttributes(int index, String value) {
		// An index already present is overwritten.
		attributes.put(index, value);
	}

	@Override
	public String toString() {
		return id + "@" + timestamp + attributes;
	}
}
