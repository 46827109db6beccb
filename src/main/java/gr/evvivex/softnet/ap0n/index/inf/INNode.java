/*
 * Declares an index node that is comparable, serializable, and exposes its timestamp, type and id.
 */
package gr.evvivex.softnet.ap0n.index.inf;

import gr.evvivex.softnet.ap0n.index.IndexNodeType;

import java.io.Serializable;

public interface INNode extends Comparable<INNode>, Serializable {
	public long getTimestamp();
	public IndexNodeType getType();
	public String getId();
}
