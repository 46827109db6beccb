/*
 * Keeps one task's share of a temporal graph index in two parts: I-N, a per-vertex key holding
 * version nodes and edge event nodes through the DataAccessor, and I-E, a timestamp-sorted map of
 * edge groups. The add and expire entry points route into addVersionNode and addEdgeNode. These
 * update local keys and, when an endpoint or edge hashes to another task, emit a direct
 * InternalRequest on stream "sInternalRequest". The receiving task applies it through
 * addINEdgeNode or expireHostedEdgeFromIE. Queries such as snapshots, alive edges and lifetimes
 * read both parts, and a vertex's key must exist before edges on a locally hosted endpoint are
 * added.
 */
package pellefen;

import Messages.InternalRequest;
import Messages.InternalRequestType;

import backtype.storm.task.OutputCollector;
import backtype.storm.tuple.Values;

import gr.evvivex.softnet.ap0n.graph.Edge;
import gr.evvivex.softnet.ap0n.graph.Graph;
import gr.evvivex.softnet.ap0n.graph.Snapshot;
import gr.evvivex.softnet.ap0n.graph.Vertex;
import gr.evvivex.softnet.ap0n.index.EdgeOperation;
import gr.evvivex.softnet.ap0n.index.IndexNodeType;
import gr.evvivex.softnet.ap0n.index.VolatileIndexKey;
import gr.evvivex.softnet.ap0n.index.imp.IEEdgeNode;
import gr.evvivex.softnet.ap0n.index.imp.INEdgeNode;
import gr.evvivex.softnet.ap0n.index.imp.INVersionNode;
import gr.evvivex.softnet.ap0n.index.inf.INNode;
import gr.evvivex.softnet.ap0n.persistence.imp.MemmoryDataAccessor;
import gr.evvivex.softnet.ap0n.persistence.inf.DataAccessor;
import gr.evvivex.softnet.ap0n.utils.Interval;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import utils.HashFunctions;

public class PelleFen {
	private Logger logger = LoggerFactory.getLogger(PelleFen.class);

	private DataAccessor dataAccessor;
	/**
	 * I-E part: one IEEdgeNode per distinct edge appearance timestamp, created on the first edge
	 * added at that time.
	 */
	private ConcurrentSkipListMap<Long, IEEdgeNode> ie;
	/**
	 * Together with tasks, this decides ownership: a vertex id is local when HashFunctions.h maps
	 * it to this task id.
	 */
	private int taskId;
	private List<Integer> tasks;
	@SuppressWarnings("rawtypes")
	private OutputCollector collector;
	
	@SuppressWarnings("rawtypes")
	public PelleFen(int taskId, List<Integer> tasks, OutputCollector collector) {
		super();
		this.collector = collector;
		dataAccessor = new MemmoryDataAccessor();
		ie = new ConcurrentSkipListMap<>();
		this.taskId = taskId;
		this.tasks = tasks;
	}
	
	public void addGraphNode(Vertex vertex) throws Exception { 
		addVersionNode(vertex, false);
	}
	
	public void expireGraphNode(Vertex vertex) throws Exception {
		addVersionNode(vertex, true);
	}
	
	public void addGraphEdge(Edge edge) throws Exception {
		addEdgeNode(edge, false);
	}
	
	public void expireEdge(Edge edge) throws Exception {
		addEdgeNode(edge, true);
	}

	/**
	 * Handles a remote ADD_IN_EDGE request for a locally hosted key; any exception, including one
	 * from a missing key, is printed and swallowed rather than propagated.
	 */
	public void addINEdgeNode(String hostId, INEdgeNode node) {
		VolatileIndexKey key;
		try {
			key = dataAccessor.fetchIndexKey(hostId);
			key.addNode(node);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the last APPEARANCE in the local key's iteration order as the edge's current start.
	 * Example: appearances at 5 and 12 with deletion at 20 expire the edge in the group at 12,
	 * while a deletion at 10 throws because 12 > 10.
	 */
	public void expireHostedEdgeFromIE(Edge edge) {
		List<Long> appearanceTimestamps = getEdgeAppearanceTimestamps(edge);
		if (appearanceTimestamps.size() == 0) {
			throw new RuntimeException("Trying to delete non-existing edge " + edge.toString());
		}
		Long lastAppearanceTimestamp = appearanceTimestamps.get(appearanceTimestamps.size() - 1);
		if (lastAppearanceTimestamp > edge.getTimestamp()) {
			throw new RuntimeException("Insertion timestamp > Deletion timestamp!(" + lastAppearanceTimestamp + " > "
					+ edge.getTimestamp() + ")");
		}
		IEEdgeNode hostElement = ie.get(lastAppearanceTimestamp);
		hostElement.expireEdge(edge);
	}
	/**
	 * A snapshot is the timepoint query [t, t] applied to both vertices and edges.
	 */
	public Snapshot getSnapshot(Long timestamp) throws Exception {
		Snapshot snapshot = new Snapshot();
		snapshot.setTimestamp(timestamp);
		Graph graph = new Graph();
		snapshot.setGraph(graph);
		for(Vertex n : getAliveNodes(timestamp)) {
			graph.addNode(n);
		}
		for(Edge e : getAliveEdges(new Interval(timestamp, timestamp)))
			graph.addEdge(e);
		return snapshot;
	}
	public List<VolatileIndexKey> getKeys() throws Exception {
		return dataAccessor.fetchIndex();
	}

	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("* I-N\n");
		try {
			for (VolatileIndexKey key : dataAccessor.fetchIndex()) {
				s.append(key.getId());
				s.append(": ");
				for (INNode node : key.getNodes()) {
					s.append(node.toString());
					s.append(" ");
				}
				s.append("\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		s.append("\n");
		s.append("* I-E\n");
		for (IEEdgeNode edgeNode : ie.values()) {
			s.append(edgeNode.toString());
		}
		return s.toString();
	}

	private void addVersionNode(Vertex vertex, boolean isDeletion) throws Exception {
		VolatileIndexKey key = dataAccessor.fetchIndexKey(vertex.getId());
		if (isDeletion && key == null)
			throw new RuntimeException("Deleting VertionNode from non-existing key");
		INVersionNode newVersionNode = new INVersionNode();
		newVersionNode.setVertex(vertex);
		newVersionNode.setDeletion(isDeletion);
		Set<String> edgesToDelete = new HashSet<>();
		if (isDeletion) {
			Iterator<INNode> iter = key.getNodes().descendingIterator();
			Set<String> deletedEdges = new HashSet<>();
			while (iter.hasNext()) {
				INNode indexNode = iter.next();
				if (indexNode.getType() != IndexNodeType.EDGE)
					continue;
				INEdgeNode edgeNode = (INEdgeNode) indexNode;
				if (deletedEdges.contains(edgeNode.getId()))
					continue;
				if (edgeNode.getOperation() == EdgeOperation.DELETION) {
					deletedEdges.add(edgeNode.getId());
				} else {
					edgesToDelete.add(edgeNode.getId());
					deletedEdges.add(edgeNode.getId());
				}
			}
		}
		// A key is created only by a vertex addition, and its timestamp is that first version's
		// time; getAliveNodes uses it to skip keys created later.
		if (key == null) {
			key = new VolatileIndexKey();
			key.setId(vertex.getId());
			key.setTimestamp(vertex.getTimestamp());
		}
		key.addNode(newVersionNode);

		// The key is stored before the edge expiries, because addEdgeNode fetches it again and
		// appends its own edge nodes.
		dataAccessor.storeIndexKey(key);

		for (String nodeId : edgesToDelete) {
			// The expiring edge puts the deleted vertex as idA and the neighbour as idB, stamped
			// with the vertex deletion time.
			addEdgeNode(new Edge(vertex.getId(), nodeId, vertex.getTimestamp()), true);
		}

	}

	/**
	 * The hosted endpoint is idA if idA is local, otherwise idB. A deletion is removed from I-E
	 * here or on the task chosen by HashFunctions.he. An addition needs the hosted endpoint alive
	 * at the edge time and goes into I-E locally.
	 */
	private void addEdgeNode(Edge edge, boolean isDeletion) throws Exception {
		String[] vertices = getHostedVertexId(edge);
		String hostedVertexId = vertices[0];
		String otherVertexId = vertices[1];
		VolatileIndexKey nodeKey = dataAccessor.fetchIndexKey(hostedVertexId);
		// Can't add edge in not existing node
		if (nodeKey == null) {
			throw new RuntimeException(edge.getIdA() + " node is not in the index");
		}
		if (isDeletion) {
			if (isEdgeHosted(edge))
				expireHostedEdgeFromIE(edge);
			else {
				requestExpireIEEdgeNode(edge);
			}
		} else {
			if (!nodeKey.isAlive(edge.getTimestamp())) {
				throw new RuntimeException("Trying to add edge to not alive node! Edge: " + edge.toString()
						+ " Not alive vertex: " + nodeKey.getId());
			}
			IEEdgeNode hostElement = ie.get(edge.getTimestamp());
			if (hostElement == null) {
				hostElement = new IEEdgeNode(edge.getTimestamp());
				ie.put(hostElement.getTimestamp(), hostElement);
			}
			// The edge is copied before it is stored in the group's unbounded set, so the caller's
			// object is not shared with the index.
			hostElement.addUnboundedEdge(new Edge(edge));
		}

		EdgeOperation operation = isDeletion ? EdgeOperation.DELETION : EdgeOperation.APPEARANCE;

		// The event is recorded symmetrically: the hosted key stores the other id, and the other
		// endpoint's key stores the hosted id.
		INEdgeNode hostedEdgeNode = new INEdgeNode(otherVertexId, operation, edge.getTimestamp());

		nodeKey.addNode(hostedEdgeNode);
		dataAccessor.storeIndexKey(nodeKey);

		INEdgeNode otherEdge = new INEdgeNode(hostedVertexId, operation, edge.getTimestamp());

		// If the other endpoint is local, its key is updated directly; otherwise that endpoint's
		// owner is asked to add the node.
		if (isVertexHosted(otherVertexId)) {
			VolatileIndexKey otherNodeKey = dataAccessor.fetchIndexKey(otherVertexId);
			INEdgeNode otherEdgeNode = new INEdgeNode(hostedVertexId, operation, edge.getTimestamp());
			otherNodeKey.addNode(otherEdgeNode);
			dataAccessor.storeIndexKey(otherNodeKey);
		}

		else {
			requestAddINEdgeNode(otherVertexId, otherEdge);

		}

	}

	/**
	 * An edge's I-E entry is taken to live with the owner of idA, which matches where
	 * requestExpireIEEdgeNode sends remote deletions.
	 */
	private boolean isEdgeHosted(Edge edge) {
		return isVertexHosted(edge.getIdA());
	}

	/**
	 * Returns APPEARANCE timestamps for the pair in key order, and an empty list if the edge never
	 * appeared; a fetch failure is printed and leaves key null.
	 */
	private  List<Long> getEdgeAppearanceTimestamps(Edge edge) {
		List<Long> result = new LinkedList<>();

		String[] ids = getHostedVertexId(edge);
		String hostedId = ids[0], otherId = ids[1];
		VolatileIndexKey key = null;
		try {
			key = dataAccessor.fetchIndexKey(hostedId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (INNode node : key.getNodes()) {
			if (node.getType() == IndexNodeType.EDGE) {
				INEdgeNode edgeNode = (INEdgeNode) node;
				if (edgeNode.getId().equals(otherId) && edgeNode.getOperation() == EdgeOperation.APPEARANCE) {
					result.add(node.getTimestamp());
				}
			}
		}
		return result;

	}

	/**
	 * The target task is the owner of hostId under HashFunctions.h, the same mapping that
	 * isVertexHosted uses.
	 */
	private void requestAddINEdgeNode(String hostId, INEdgeNode edgeNode) {
		int hostTaskId = HashFunctions.h(hostId, tasks);
		logger.info("Requesting from [" + hostTaskId + "] to add I-N Edge Node " + edgeNode.getId() + " to " + hostId
				+ " Key");
		InternalRequest req = new InternalRequest(InternalRequestType.ADD_IN_EDGE);
		req.setHostId(hostId);
		req.setEdgeNode(edgeNode);
		collector.emitDirect(hostTaskId, "sInternalRequest", new Values(req));
	}

	private void requestExpireIEEdgeNode(Edge edge) {
		int taskId = HashFunctions.he(edge, tasks);
		logger.info("Requesting from [" + taskId + "] to add Edge " + edge + " to I-E");
		InternalRequest req = new InternalRequest(InternalRequestType.EXPIRE_EDGE_FROM_IE);
		req.setEdge(edge);
		collector.emitDirect(taskId, "sInternalRequest", new Values(req));

	}

	/**
	 * Returns the pair [local endpoint, other endpoint]; when neither endpoint is local, idB is
	 * treated as the hosted one.
	 */
	private String[] getHostedVertexId(Edge e) {
		String[] result = new String[2];
		if (isVertexHosted(e.getIdA())) {
			result[0] = e.getIdA();
			result[1] = e.getIdB();
		} else {
			result[0] = e.getIdB();
			result[1] = e.getIdA();
		}
		return result;
	}

	private boolean isVertexHosted(String id) {
		return HashFunctions.h(id, tasks) == taskId;
	}

	/**
	 * The newest version at or before the timestamp decides each key. Example: versions add@2,
	 * del@6, add@9 give not alive at t=7 and alive at t=10.
	 */
	private Set<Vertex> getAliveNodes(Long timestamp) throws Exception {
		Set<Vertex> aliveVertices = new HashSet<>();
		for(VolatileIndexKey key : getKeys()) {
			if(key.getTimestamp() > timestamp)
				continue;
			Iterator<INNode> nodes = key.getNodes().descendingIterator();
			while(nodes.hasNext()) {
				INNode node = nodes.next();
				if(node.getTimestamp() <= timestamp &&  node.getType() == IndexNodeType.VERSION) {
					INVersionNode version = (INVersionNode) node;
					if(!version.isDeletion())
						aliveVertices.add(version.getVertex());
					break;
				}
			}
		}
		return aliveVertices;
	}
	
	/**
	 * Visits I-E groups newest-first within [first key, end], or over the whole map when end is
	 * null. Unbounded edges of each kept group are always added; bounded ones are added whole when
	 * the group time is at least start, otherwise only those whose own timestamp is after start.
	 */
	public Set<Edge> getAliveEdges(Interval interval) {
		Set<Edge> result = new HashSet<>();
		if(ie.isEmpty())
			return result;
		ConcurrentNavigableMap<Long, IEEdgeNode> subMap;
		if(interval.getEnd() == null)
			subMap = ie;
		else {
			// Every group appeared after the interval ends, so nothing can be alive.
			if(ie.firstKey() > interval.getEnd()) {
				System.err.println("\n\ngetAliveEdges. First key > interval.getEnd(" + ie.firstKey() + " > "
						+ interval.getEnd() + ")\n" + ie.toString() + "\n\n");
				return result;
			}
			subMap = ie.subMap(ie.firstKey(), true, interval.getEnd(), true);
		}
		for(Map.Entry<Long, IEEdgeNode> entry : subMap.descendingMap().entrySet()) {
			long timestamp = entry.getKey();
			IEEdgeNode element = entry.getValue();
			//not interested for nodes that started after the request interval
			if(interval.getEnd() != null && element.getTimestamp() >= interval.getEnd()  && (!interval.isTimepoint() || element.getTimestamp() != interval.getStart().longValue()))
				continue;
			
			result.addAll(element.getUnbounded().values());
			
			if(timestamp >= interval.getStart())
				result.addAll(element.getBounded().values());
			else {
				for(Edge e : element.getBounded().values()) {
					if(e.getTimestamp() > interval.getStart())
						result.add(e);
				}
			}
		}
		
		return result;
	}
	
	
	public VolatileIndexKey getIndexKey(String id) throws Exception {
		return dataAccessor.fetchIndexKey(id);
	}
	
	/**
	 * @param edge
	 * @return the timestamp the edge appeared in the graph
	 */
	@Deprecated
	private Long getEdgeAppearanceTimestamp(Edge edge) {
		// Looks only in idA's key and returns null when no APPEARANCE toward idB exists; fetch
		// failures are printed and leave key null.
		VolatileIndexKey key = null;
		try {
			key = dataAccessor.fetchIndexKey(edge.getIdA());
		} catch (Exception e) {
			e.printStackTrace();
		}
		long timestamp = 0;
		boolean found = false;
		for(INNode node : key.getNodes()) {
			if(node.getType() == IndexNodeType.EDGE) {
				INEdgeNode edgeNode = (INEdgeNode) node;
				if(edgeNode.getId().equals(edge.getIdB())) {
					// The latest appearance starts the edge's current lifetime.
					if(edgeNode.getOperation() == EdgeOperation.APPEARANCE) {
						timestamp = node.getTimestamp();
						found = true;
					}
				}
			}
		}
		if(!found) return null;
		return timestamp;
	}
	
	/**
	 * @param edge
	 * @return The interval the edge was alive
	 */
	public Interval getEdgeLifetime(Edge edge) {
		Long start = getEdgeAppearanceTimestamp(edge);
		if(start == null) {
			throw new RuntimeException("Edge not in I-N " + edge.toString());
		}
		IEEdgeNode hostElement = ie.get(start);
		return new Interval(start, hostElement.getDeletionTimestamp(edge));
	}
	
	/**
	 * Pairs each appearance with the next deletion; repeated appearances keep the first start.
	 * Example: add@1, add@3, del@5, add@8 give [1,5] and [8,null], where null marks a vertex still
	 * alive.
	 */
	public List<Interval> getNodeLifetimes(String vertexId) throws Exception {
		List<Interval> result = new ArrayList<>();
		Long start = null;
		VolatileIndexKey key = getIndexKey(vertexId);
		for(INNode n : key.getNodes()) {
			if(n.getType() == IndexNodeType.VERSION) {
				INVersionNode version = (INVersionNode) n;
				if(version.isDeletion()) {
					if(start == null) {
						throw new RuntimeException("Vertex disappeared with out having appeared!");
					}
					result.add(new Interval(start, version.getTimestamp()));
					start = null;
				} else if (start == null) {
					start = version.getTimestamp();
				}
			}
		}
		if (start != null)
			result.add(new Interval(start, null));
		return result;
	}

}
