package gr.evvivex.softnet.ap0n.index;

import gr.evvivex.softnet.ap0n.graph.Edge;
import gr.evvivex.softnet.ap0n.graph.Graph;
import gr.evvivex.softnet.ap0n.graph.Snapshot;
import gr.evvivex.softnet.ap0n.graph.Vertex;
import gr.evvivex.softnet.ap0n.index.imp.IEEdgeNode;
import gr.evvivex.softnet.ap0n.index.imp.INEdgeNode;
import gr.evvivex.softnet.ap0n.index.imp.INVersionNode;
import gr.evvivex.softnet.ap0n.index.inf.INNode;
import gr.evvivex.softnet.ap0n.persistence.imp.MemmoryDataAccessor;
import gr.evvivex.softnet.ap0n.persistence.inf.DataAccessor;
import gr.evvivex.softnet.ap0n.utils.DEntry;
import gr.evvivex.softnet.ap0n.utils.Interval;
import gr.evvivex.softnet.ap0n.utils.PathQueryType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * 
 * The in-memory index
 *
 */
public class VolatileIndex {

	private DataAccessor dataAccessor;
	private ConcurrentSkipListMap<Long, IEEdgeNode> ie;

	public VolatileIndex() throws Exception {
		this.dataAccessor = new MemmoryDataAccessor();
		this.dataAccessor.initialize();
		this.ie = new ConcurrentSkipListMap<Long, IEEdgeNode>();
	}

	/**
	 * 
	 * @param vertex
	 *            a vertex
	 * @throws Exception
	 */
	public void addGraphNode(Vertex vertex) throws Exception {
		this.addVersionNode(vertex, false);
	}

	/**
	 * 
	 * @param vertex
	 *            a vertex
	 * @throws Exception
	 */
	public void expireGraphNode(Vertex vertex) throws Exception {
		this.addVersionNode(vertex, true);
	}

	/**
	 * 
	 * @param edge
	 *            an edge
	 * @throws Exception
	 */
	public void addGraphEdge(Edge edge) throws Exception {
		this.addEdgeNode(edge, false);
	}

	/**
	 * 
	 * @param edge
	 *            an edge
	 * @throws Exception
	 */
	public void expireEdge(Edge edge) throws Exception {
		this.addEdgeNode(edge, true);
	}

	/**
	 * 
	 * @param id
	 *            the ID of the index key
	 * @return a VolatileIndexKey object
	 * @throws Exception
	 */
	public VolatileIndexKey getIndexKey(String id) throws Exception {
		return this.dataAccessor.fetchIndexKey(id);
	}

	/**
	 * 
	 * @return a list of volatile index keys
	 * @throws Exception
	 */
	public List<VolatileIndexKey> getKeys() throws Exception {
		return this.dataAccessor.fetchIndex();
	}

	/**
	 * Finds the first appearance of a vertex in the index
	 * 
	 * @param id
	 *            the id of the (parent) index key
	 * @return a vertex
	 * @throws Exception
	 */
	public Vertex getFirstVersionNode(String id) throws Exception {

		VolatileIndexKey key = this.getIndexKey(id);

		// Index nodes are kept in insertion order, so the first version node is the earliest;
		// returns null when the key has no version node.
		for (INNode n : key.getNodes()) {
			if (n.getType() == IndexNodeType.VERSION) {
				// return the vertex belonging to the first
				return ((INVersionNode) n).getVertex();
			}
		}

		return null;
	}

	/**
	 * shutdown and release resources
	 * 
	 * @throws Exception
	 */
	public void close() throws Exception {
		this.dataAccessor.shutdown();
	}

	/**
	 * Return snapshots from indices
	 * 
	 * @param ts
	 *            start timestamp
	 * @param te
	 *            end timestamp
	 * @return a list of snapshot objects
	 * @throws Exception
	 */
	@Deprecated
	public List<Snapshot> getSnapshots(long ts, long te) throws Exception {
		List<Snapshot> snapshots = new ArrayList<Snapshot>();

		// Builds one snapshot per integer timestamp in the inclusive range, so ts greater than te
		// yields an empty list.
		for (Long t = ts; t <= te; t++) {
			snapshots.add(this.getSnapshot(t));
		}
		return snapshots;
	}

	/**
	 * Get a snapshot at a specific point in time
	 * 
	 * @param timestamp
	 * @return
	 * @throws Exception
	 */
	public Snapshot getSnapshot(Long timestamp) throws Exception {
		Snapshot snapshot = new Snapshot();
		snapshot.setTimestamp(timestamp);

		Graph graph = new Graph();
		snapshot.setGraph(graph);

		// add nodes
		for (Vertex n : this.getAliveNodes(timestamp)) {
			graph.addNode(n);
		}
		// add edges
		for (Edge e : this.getAliveEdges(new Interval(timestamp, timestamp))) {
			graph.addEdge(e);
		}
		return snapshot;
	}

	/**
	 * Returns the set of edges that are alive withing a given interval
	 * 
	 * @param interval
	 * @return
	 */
	public Set<Edge> getAliveEdges(Interval interval) {

		Set<Edge> result = new HashSet<Edge>();

		if (this.ie.isEmpty()) {
			return result;
		}

		// return all alive edges
		ConcurrentNavigableMap<Long, IEEdgeNode> subMap;
		if (interval.getEnd() == null) {
			subMap = this.ie;
		} else {
			// If the first key is above the end, no edge is alive in the interval (and subMap
			// would reject a from-key above its to-key); equality only yields a one-entry view.
			if (this.ie.firstKey() > interval.getEnd()) {
				return result;
			}
			// Both bounds are inclusive, so the node keyed exactly at the interval end is visited
			// and then filtered by the test below.
			subMap = this.ie.subMap(this.ie.firstKey(), true, interval.getEnd(), true);
		}

		// search from the latest IEEdgeNode to the first
		for (Map.Entry<Long, IEEdgeNode> entry : subMap.descendingMap().entrySet()) {

			long timestamp = entry.getKey();
			IEEdgeNode element = entry.getValue();

			// An IE node is kept if it started before the interval end (or, for a time-point
			// query, exactly at it); all its unbounded edges are then still alive at the end,
			// since nothing has expired them.
			if (interval.getEnd() == null || (element.getTimestamp() < interval.getEnd())
					|| (interval.isTimepoint() && element.getTimestamp() == interval.getStart())) {

				// take unbounded as it was created with it
				result.addAll(element.getUnbounded().values());

				// check is bounded if affected
				if (timestamp >= interval.getStart()) {
					// include directly
					result.addAll(element.getBounded().values());
				} else {
					// need to bypass only edges that did not exist at current
					// timestamp
					for (Edge e : element.getBounded().values()) {
						// Here the edge's own timestamp decides whether it reaches past the
						// interval start; an edge whose timestamp equals the start is left out.
						if (e.getTimestamp() > interval.getStart()) {
							result.add(e);
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * 
	 * @param query_interval
	 * @param na                 start vertex
	 * @param nb                 last vertex
	 * @param type               query type
	 * @return
	 * @throws Exception
	 */
	public DEntry processPathQuery(Interval query_interval, Vertex na, Vertex nb, PathQueryType type) throws Exception {

		QueryExecutor qe = new QueryExecutor(this, query_interval, na, nb, type);
		return qe.execute();
	}

	/**
	 * write content to file
	 * 
	 * @param path
	 * @throws IOException
	 */
	public void printToFile(String path) throws IOException {

		// print to file
		File file = new File(path);

		// Any existing file is replaced; the writer below also opens it in overwrite mode.
		if (file.exists()) {
			file.delete();
		}

		file.createNewFile();

		// false = overwrite file
		FileWriter fw = new FileWriter(file, false);
		BufferedWriter bw = new BufferedWriter(fw);

		bw.write("* I-N\n");
		try {
			for (VolatileIndexKey key : this.dataAccessor.fetchIndex()) {
				bw.write(key.getId() + ": ");
				for (INNode node : key.getNodes()) {
					bw.write(node.toString() + " ");
				}
				bw.newLine();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		bw.newLine();

		bw.write("* I-E\n");
		for (IEEdgeNode edgeNode : this.ie.values()) {
			bw.write(edgeNode.toString());
		}
		bw.close();
	}

	@Override
	public String toString() {

		StringBuilder s = new StringBuilder();
		s.append("* I-N\n");

		try {
			for (VolatileIndexKey key : this.dataAccessor.fetchIndex()) {
				s.append(key.getId()).append(": ");
				for (INNode node : key.getNodes()) {
					s.append(node.toString()).append(" ");
				}
				s.append("\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		s.append("\n");
		s.append("* I-E\n");

		for (IEEdgeNode edgeNode : this.ie.values()) {
			s.append(edgeNode.toString());
		}
		return s.toString();
	}

	public List<VolatileIndexKey> getIndex() throws Exception {
		return this.dataAccessor.fetchIndex();
	}

	/**
	 * Clears all data
	 * 
	 * @throws Exception
	 */
	public void clear() throws Exception {
		this.dataAccessor.clear();
	}

	// ########## PRIVATE METHODS ##########

	/**
	 * Add a constituent vertex version to the index
	 * 
	 * @param vertex
	 *            a vertex version
	 * @param isDeletion
	 *            true if deletion
	 * @throws Exception
	 */
	private void addVersionNode(Vertex vertex, boolean isDeletion) throws Exception {

		VolatileIndexKey key = this.dataAccessor.fetchIndexKey(vertex.getId());

		if (isDeletion) {
			// Only checked when assertions are enabled; otherwise a deletion of an unknown vertex
			// fails with a NullPointerException on the next use of key.
			assert key != null;
		}

		INVersionNode newVersionNode = new INVersionNode();
		newVersionNode.setVertex(vertex);
		newVersionNode.setDeletion(isDeletion);

		// deletion of counterpart edges
		Set<String> edgesToDelete = new HashSet<String>();

		if (isDeletion) {
			// delete pending edges...
			// L <- getNonExpiredEdges(a)
			// 1. reverse iterator:
			Iterator<INNode> iter = key.getNodes().descendingIterator();
			Set<String> deletedEdges = new HashSet<String>();
			while (iter.hasNext()) {
				// 2. get first edge node with defined defined id
				INNode indexNode = iter.next();
				if (indexNode.getType() != IndexNodeType.EDGE) {
					continue;
				}
				INEdgeNode edgeNode = (INEdgeNode) indexNode;
				if (deletedEdges.contains(edgeNode.getId())) {
					continue;
				}

				// if deletion
				if (edgeNode.getOperation() == EdgeOperation.DELETION) {
					deletedEdges.add(edgeNode.getId());
				} else {
					// append
					edgesToDelete.add(edgeNode.getId());
					deletedEdges.add(edgeNode.getId());
				}
			}
		}

		if (key == null) {
			key = new VolatileIndexKey();
			key.setId(vertex.getId());
			key.setTimestamp(vertex.getTimestamp());
		}
		// The version node is stored before the edges are expired, because addEdgeNode fetches
		// this key again and appends its own edge nodes to it.
		key.addNode(newVersionNode);
		this.dataAccessor.storeIndexKey(key);

		// remove edges that must be expired
		for (String nodeId : edgesToDelete) {
			// Each open edge is expired at the vertex's deletion timestamp; Edge keeps its ends in
			// one order, so this names the same edge (and I-E entry) as the addition did.
			this.addEdgeNode(new Edge(vertex.getId(), nodeId, vertex.getTimestamp()), true);
		}
	}

	/**
	 * 
	 * @param edge
	 *            a Edge
	 * @param isDeletion
	 *            if is down edge
	 * @throws Exception
	 */
	private void addEdgeNode(Edge edge, boolean isDeletion) throws Exception {

		VolatileIndexKey nodeAKey = this.dataAccessor.fetchIndexKey(edge.getIdA());
		VolatileIndexKey nodeBKey = this.dataAccessor.fetchIndexKey(edge.getIdB());

		// Both endpoints must already be indexed; an edge whose endpoint is missing is rejected
		// before anything is stored.
		if (nodeAKey == null) {
			throw new RuntimeException(edge.getIdA() + " node is not in the index");
		} else if (nodeBKey == null) {
			throw new RuntimeException(edge.getIdB() + " node is not in the index");
		}

		// local variables for I-E items
		if (isDeletion) {
			// get the insertion timestamp of the edge
			List<Long> appearanceTimestamps = this.getEdgeAppearanceTimestamps(edge);

			// I-E ITEM
			if (appearanceTimestamps.size() == 0) {
				throw new RuntimeException("Trying to delete non-existing edge " + edge.toString());
			}

			// The list is in index order, so the last element is the most recent appearance; that
			// IE node is the one holding the edge to expire.
			Long lastAppearanceTimestamp = appearanceTimestamps.get(appearanceTimestamps.size() - 1);

			// A deletion must not precede its appearance; equal timestamps are accepted.
			if (lastAppearanceTimestamp > edge.getTimestamp()) {
				throw new RuntimeException("Insertion timestamp > Deletion timestamp!(" + lastAppearanceTimestamp + " > "
						+ edge.getTimestamp() + ")");
			}

			IEEdgeNode hostElement = this.ie.get(lastAppearanceTimestamp);
			hostElement.expireEdge(edge);

		} else {

			// check that both vertices exist at the timestamp
			if (!(nodeAKey.isAlive(edge.getTimestamp()) && nodeBKey.isAlive(edge.getTimestamp()))) {
				throw new RuntimeException("Trying to add edge to non-existing node! " + edge.toString());
			}

			// get potential index node that this edge is going to belong to
			IEEdgeNode hostElement = this.ie.get(edge.getTimestamp());
			if (hostElement == null) {
				// create if not exists yet
				hostElement = new IEEdgeNode(edge.getTimestamp());
				this.ie.put(hostElement.getTimestamp(), hostElement);
			}

			// add to I-E
			// all edges are added as unbounded
			hostElement.addUnboundedEdge(new Edge(edge));
		}
		// I-N ITEM
		EdgeOperation operation;
		if (isDeletion) {
			operation = EdgeOperation.DELETION;
		} else {
			operation = EdgeOperation.APPEARANCE;
		}
		// add item at a
		INEdgeNode edgeForA = new INEdgeNode(edge.getIdB(), operation, edge.getTimestamp());
		nodeAKey.addNode(edgeForA);

		// add item at b
		INEdgeNode edgeForB = new INEdgeNode(edge.getIdA(), operation, edge.getTimestamp());
		nodeBKey.addNode(edgeForB);

		this.dataAccessor.storeIndexKey(nodeAKey);
		this.dataAccessor.storeIndexKey(nodeBKey);
	}

	/**
	 * Gets the list of timestamp that this edge node got at one of its endpoints
	 * 
	 * @param edge
	 *            an Edge
	 * @return a list with their timestamps in ascending order
	 */
	private List<Long> getEdgeAppearanceTimestamps(Edge edge) {

		List<Long> result = new LinkedList<Long>();

		VolatileIndexKey key = null;
		try {
			key = this.dataAccessor.fetchIndexKey(edge.getIdA());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If the fetch failed, key stays null and this loop throws a NullPointerException.
		for (INNode node : key.getNodes()) {
			if (node.getType() == IndexNodeType.EDGE) {
				INEdgeNode edgeNode = (INEdgeNode) node;
				if (edgeNode.getId().equals(edge.getIdB())) {
					if (edgeNode.getOperation() == EdgeOperation.APPEARANCE) {
						result.add(node.getTimestamp());
					}
				}
			}
		}
		return result;
	}

	/**
	 * Gets the timestamp that this edge node got at one of its endpoints
	 * 
	 * @param edge
	 *            an EdgeNode
	 * @return the appearance timestamp
	 */
	@Deprecated
	private Long getEdgeAppearanceTimestamp(Edge edge) {

		VolatileIndexKey key = null;
		try {
			key = this.dataAccessor.fetchIndexKey(edge.getIdA());
		} catch (Exception e) {
			e.printStackTrace();
		}

		long timestamp = 0;
		boolean found = false;
		for (INNode node : key.getNodes()) {
			if (node.getType() == IndexNodeType.EDGE) {
				INEdgeNode edgeNode = (INEdgeNode) node;
				if (edgeNode.getId().equals(edge.getIdB())) {
					if (edgeNode.getOperation() == EdgeOperation.APPEARANCE) {
						// The latest appearance in index order starts the edge's current lifetime.
						timestamp = node.getTimestamp();
						found = true;
					}
				}
			}
		}
		if (!found) {
			return null;
		}
		return timestamp;
	}

	/**
	 * Gets the lifetime interval of an edge
	 * 
	 * @param edge
	 * @return
	 */
	public Interval getEdgeLifetime(Edge edge) {

		Long start = this.getEdgeAppearanceTimestamp(edge);
		if (start == null) {
			throw new RuntimeException("Edge not in I-N " + edge.toString());
		}
		// The IE node is looked up by the latest appearance timestamp, which is where that edge was
		// stored when last added.
		IEEdgeNode hostElement = this.ie.get(start);
		return new Interval(start, hostElement.getDeletionTimestamp(edge));
	}

	private Set<Vertex> getAliveNodes(Long timestamp) throws Exception {

		Set<Vertex> aliveVertices = new HashSet<Vertex>();

		for (VolatileIndexKey key : this.getKeys()) {
			// Vertices first indexed after the timestamp cannot be alive then.
			if (key.getTimestamp() > timestamp) {
				continue;
			}
			// Scans from newest to oldest; the first version node at or before the timestamp
			// decides whether the vertex is alive, and the scan then stops.
			Iterator<INNode> nodes = key.getNodes().descendingIterator();

			while (nodes.hasNext()) {
				INNode node = nodes.next();
				if (node.getTimestamp() <= timestamp && node.getType() == IndexNodeType.VERSION) {
					INVersionNode version = (INVersionNode) node;
					if (!version.isDeletion()) {
						aliveVertices.add(version.getVertex());
					}
					break;
				}
			}
		}
		return aliveVertices;
	}

	/**
	 * Get a list of intervals representing the node, lifetimes
	 * 
	 * @param vertex
	 * @return
	 * @throws Exception
	 */
	public List<Interval> getNodeLifetimes(Vertex vertex) throws Exception {
		List<Interval> result = new ArrayList<Interval>();

		Long start = null;

		VolatileIndexKey key = this.getIndexKey(vertex.getId());

		// Version nodes pair up as appearance then deletion; repeated appearances before a
		// deletion keep the first start. Example: appear 3, appear 5, delete 8, appear 10 gives
		// [3,8] and [10,null].
		for (INNode n : key.getNodes()) {
			if (n.getType() == IndexNodeType.VERSION) {
				INVersionNode version = (INVersionNode) n;
				if (version.isDeletion()) {
					// A deletion with no open lifetime breaks the appearance/deletion ordering and
					// is rejected.
					if (start == null) {
						throw new RuntimeException("Vertex disappeared with out having appeared!");
					} else {
						// the deletion is the end of this lifetime
						result.add(new Interval(start, version.getTimestamp()));
						// expect the next to be again an appearance
						start = null;
					}
				} else {
					if (start == null) {
						start = version.getTimestamp();
					}
				}
			}
		}

		// in case the vertex has not disappeared at the end of the lifespan
		if (start != null) {
			// add the ending appearance as alive upto null
			result.add(new Interval(start, null));
		}
		return result;
	}
}
