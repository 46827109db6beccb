package gr.evvivex.softnet.ap0n.utils;

/**
 * Kinds of temporal path queries that can be run over a query interval.
 */
public enum PathQueryType {
	/**
	 * CONTINUOUS: Paths satisfying the query exist throughout the query interval.
	 */
	CONTINUOUS, 
	/**
	 * EARLIEST: The earliest sub interval inside the query interval during
	 * which a path was discovered
	 */
	EARLIEST, 
	/**
	 * REACHABILITY: True iff there exists a time point in the query interval in
	 * which a path was found. Boolean. REACHABILITY queries are most used to
	 * check whether two nodes can be linked through paths that satisfy certain
	 * constraints.
	 */
	REACHABILITY, 
	/**
	 * SHORTEST: The path and time point in query interval for which the path
	 * was minimized paths of the shortest “path cost” at the time the path was
	 * created.
	 */
	SHORTEST
}
