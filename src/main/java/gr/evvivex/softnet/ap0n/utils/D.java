package gr.evvivex.softnet.ap0n.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of a path search in the order they were added, so that taking the first unvisited
 * one runs the search breadth first.
 */
public class D {

	private List<DEntry> entries = new ArrayList<DEntry>();

	public void addDEntry(DEntry entry) {
		entries.add(entry);
	}

	/**
	 * @return the earliest added entry that is not visited yet, or null
	 */
	public DEntry getFirstNotVisited() {
		// Insertion order decides, so with entries added in breadth-first order the oldest one
		// wins.
		for (DEntry e : entries) {
			if (!e.isVisited()) {
				return e;
			}
		}
		return null;
	}

	/**
	 * @return an entry with the given visited flag whose interval starts at or before t, or null
	 */
	public DEntry getEarlierThan(long t, boolean visited) {
		return getEarlierThan(t, visited, null);
	}

	/**
	 * @return an entry with the given visited flag, reaching the vertex (any vertex when null),
	 *         whose interval starts at or before t, or null
	 */
	public DEntry getEarlierThan(long t, boolean visited, String vertex) {
		// Returns the first match in insertion order, not the one with the earliest start. With
		// a[12,20), visited b[10,20) and c[11,20), (11, false) gives c and (10, false) gives null.
		for (DEntry e : entries) {
			if (e.isVisited() == visited && e.getInterval().getStart() <= t
					&& (vertex == null || vertex.equals(e.getVertex()))) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Counts entries whether visited or not.
	 */
	public boolean contains(String vertex) {
		for (DEntry e : entries) {
			if (e.getVertex().equals(vertex)) {
				return true;
			}
		}
		return false;
	}
}
