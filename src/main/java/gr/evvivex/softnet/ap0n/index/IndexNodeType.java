package gr.evvivex.softnet.ap0n.index;

/**
 * This class is used to determine the INNode type.
 * There are two different types of INNodes, one is used to maintain the history of versions of graph nodes,
 * and the other is used to maintain appearances and disappearances of graph edges.
 * See also {@link INNode}.
 * */

public enum IndexNodeType {
    /**
     * Node history entries; QueryExecutor casts the first node of a key to this kind.
     */
    VERSION,
    EDGE
}
