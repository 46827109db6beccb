package utils;

import gr.evvivex.softnet.ap0n.graph.Edge;
import gr.evvivex.softnet.ap0n.graph.Vertex;

import java.util.List;

/**
 * Utility functions used for hashing vertices and edges to the executors.
 *
 */
public class HashFunctions {
	
	/**
	 * Hashing function for nodes. It returns an executor id.
	 * @param id The node ID
	 * @param tasks A list of the available executors id's 
	 * @return The executor id
	 */
	// the hashing function for a node
	public static int h(final String id, final List<Integer> tasks) {
		// The mask clears the sign bit so a negative hashCode still gives a non-negative index;
		// Math.abs would fail for Integer.MIN_VALUE. An empty task list throws ArithmeticException
		// from the modulo.
		return tasks.get((id.hashCode() & 0x7fffffff) % tasks.size());
	}
	
	/**
	 * Hashing function for vertices. It returns an executor id.
	 * @param v The vertex (the id field only is used)
	 * @param tasks A list of the available executors id's 
	 * @return The executor id
	 */
	 // the hashing function of a vertex
	public static int hv(final Vertex v, final List<Integer> tasks) {
		// A vertex goes to the same task as any other request that hashes its id, so key lookups
		// find it.
		return h(v.getId(),tasks);
	}
	
	/**
	 * Hashing function of edges. It returns an executor id.
	 * @param e The edge (only the idA field is used)
	 * @param tasks A list of the available executors id's 
	 * @return The executor id
	 */
	 // the hashing function of an edge
	public static int he(final Edge e, final List<Integer> tasks) {
		// Only idA picks the task, so an edge lives with its first endpoint and is not copied to
		// the task of idB.
		return h(e.getIdA(),tasks);
	}

}
