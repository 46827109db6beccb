package Messages;

/**
 * What one index task asks of the task that hosts the other end of an edge.
 */
public enum InternalRequestType {
	/**
	 * Serialized by name, so every index task must share these constant names.
	 */
	ADD_IN_EDGE, EXPIRE_EDGE_FROM_IE
}
