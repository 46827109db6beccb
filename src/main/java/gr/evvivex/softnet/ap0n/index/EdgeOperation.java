/*
 * Names the two edge events: an edge's appearance and its deletion.
 */
package gr.evvivex.softnet.ap0n.index;

public enum EdgeOperation {
    APPEARANCE,
    DELETION,
}
