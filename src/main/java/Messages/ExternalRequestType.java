package Messages;

/**
 * What a query execution task asks of the index tasks.
 */
public enum ExternalRequestType {
	/**
	 * Java serialization sends enum constants by name, so sender and receiver must share these
	 * names.
	 */
	KEY_A, KEY_B, ALIVE_EDGES, SNAPSHOT
}
