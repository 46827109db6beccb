package gr.evvivex.softnet.ap0n.utils;

import java.util.LinkedList;
import java.util.List;

/**
 * A partial path of a path query: the vertex it reaches, the path from the start to it, and the
 * interval in which the whole path is alive.
 */
public class DEntry {

	private String vertex;
	private List<String> path;
	private Interval interval;
	private boolean visited;
	private PathQueryType type;

	/**
	 * An entry for the start vertex, whose path is the vertex alone.
	 */
	public DEntry(String vertex, Interval interval, boolean visited, PathQueryType type) {
		// A fresh list, so this entry's path is not shared.
		this(vertex, new LinkedList<String>(), interval, visited, type);
		this.path.add(vertex);
	}

	public DEntry(String vertex, List<String> path, Interval interval, boolean visited, PathQueryType type) {
		this.vertex = vertex;
		// Stored as given, not copied; entries built from one list share it, and a fixed-size list
		// cannot grow.
		this.path = path;
		this.interval = interval;
		this.visited = visited;
		this.type = type;
	}

	public String getVertex() {
		return vertex;
	}

	public List<String> getPath() {
		return path;
	}

	public Interval getInterval() {
		return interval;
	}

	public boolean isVisited() {
		return visited;
	}

	public void setVisited(boolean visited) {
		this.visited = visited;
	}

	/**
	 * The path and its interval, e.g. [j, g, a, d] [10,14)
	 */
	@Override
	public String toString() {
		return path + " " + interval;
	}
}
