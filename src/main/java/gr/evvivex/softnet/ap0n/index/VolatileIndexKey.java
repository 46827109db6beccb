package gr.evvivex.softnet.ap0n.index;

import gr.evvivex.softnet.ap0n.index.imp.INVersionNode;
import gr.evvivex.softnet.ap0n.index.inf.INNode;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * The I-N entry of one vertex: its version nodes and its edge nodes, in INNode order. The set is
 * concurrent, since in local mode the index and the query tasks share it across threads.
 */
public class VolatileIndexKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private long timestamp;
	private ConcurrentSkipListSet<INNode> nodes = new ConcurrentSkipListSet<INNode>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void addNode(INNode node) {
		// A node equal under INNode order to one already held is not added.
		nodes.add(node);
	}

	public NavigableSet<INNode> getNodes() {
		// This is the key's own set, not a copy; changes through it change the key.
		return nodes;
	}

	/**
	 * True when the latest version node at or before t exists and is not a deletion.
	 */
	public boolean isAlive(long t) {
		// Newest first. Edge nodes are skipped, so the first version node at or before t decides.
		// With versions at 1 and 8 and a deletion at 5, t=4 gives true, t=5 gives false, and t=0
		// gives false.
		Iterator<INNode> iter = nodes.descendingIterator();
		while (iter.hasNext()) {
			INNode node = iter.next();
			if (node.getTimestamp() <= t && node.getType() == IndexNodeType.VERSION) {
				return !((INVersionNode) node).isDeletion();
			}
		}
		return false;
	}
}
