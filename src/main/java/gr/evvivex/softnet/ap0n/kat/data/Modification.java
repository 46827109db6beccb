package gr.evvivex.softnet.ap0n.kat.data;

import java.util.List;

/**
 * One line of a .vg modification file: its timestamp, the kind of modification and the fields
 * that follow (a vertex id and an attribute, or the two ends of an edge).
 */
public class Modification {

	/**
	 * valueOf matches these names exactly against a line's second field.
	 */
	public static enum SingleMod {
		APPEARING_NODE, DISAPPEARING_NODE, APPEARING_EDGE, DISAPPEARING_EDGE
	}

	private long timestamp;
	private SingleMod mod;
	private List<String> fields;

	public Modification(long timestamp, SingleMod mod, List<String> fields) {
		this.timestamp = timestamp;
		this.mod = mod;
		// Kept as passed, not copied; from loadFileVG it is a subList view of the split line.
		this.fields = fields;
	}

	@Override
	public String toString() {
		return timestamp + " " + mod + " " + fields;
	}
}
