package utils;

import Messages.ExternalRequest;
import Messages.ExternalRequestType;
import Messages.ExternalResponse;

import gr.evvivex.softnet.ap0n.graph.Edge;
import gr.evvivex.softnet.ap0n.graph.Vertex;
import gr.evvivex.softnet.ap0n.index.VolatileIndexKey;
import gr.evvivex.softnet.ap0n.index.imp.INVersionNode;
import gr.evvivex.softnet.ap0n.utils.D;
import gr.evvivex.softnet.ap0n.utils.DEntry;
import gr.evvivex.softnet.ap0n.utils.Interval;
import gr.evvivex.softnet.ap0n.utils.PathQueryType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class for putting the user defined query execution logic
 * to the QueriesExecution bolts.
 *
 */
public class QueryExecutor {
	
	/**
	 * Runs one temporal path query as a small state machine: stage 0 gathers the keys of na and
	 * nb, stage 1 gathers alive edges from every index task and then searches locally.
	 */
	private Logger logger = LoggerFactory.getLogger(QueryExecutor.class);
	
	private Interval queryInterval;
	
	private String na;
	
	private String nb;
	
	private Vertex ns;
	
	private Vertex ne;
	
	private PathQueryType type;
	
	private D d;
				
	private VolatileIndexKey keyS;
	
	private VolatileIndexKey keyE;
	
	private List<Interval> naLifetimes;
	
	private List<Interval> nbLifetimes;
	
	private int executionStage;
	
	private Interval nsInterval;
	
	private Map<Edge,Interval> aliveEdges;
	
	private UUID id;
	
	private IOutputCollectorAdapter collector;
	
	private List<Integer> indexBoltTasks;
	
	private int myTaskId;
	
	/**
	 * Counts stage 1 responses; the search starts only when this equals the number of index tasks.
	 */
	private int receivedStage1ResponsesCount;
	
	
	/**
	 * The constructor
	 * @param id A unique id for the query
	 * @param collector The IOutputCollectorAdapter interface
	 * @param indexBoltTasks A list of the IndexBolts tasks ids
	 * @param myTaskId The QueryExecutor unique Id
	 * @param queryInterval The query interval
	 * @param na The first vertex id
	 * @param nb The last vertex id
	 * @param type The query type
	 */
	public QueryExecutor(UUID id, IOutputCollectorAdapter collector, List<Integer> indexBoltTasks,
			int myTaskId, Interval queryInterval, String na, String nb, PathQueryType type) {
		
		this.id = id;
		this.collector = collector;
		this.indexBoltTasks = indexBoltTasks;
		this.myTaskId = myTaskId;
		
		this.queryInterval = queryInterval;
		this.na = na;
		this.nb = nb;		
		this.type = type;
		
		// set the initial execution stage to 0
		this.executionStage = 0;
		// The key fields stay null until their stage 0 response arrives, which is how stage 0
		// knows when both are in.
		this.receivedStage1ResponsesCount = 0;
				
		// initialize the rest fields
		this.d = null;
		this.keyS = null;
		this.keyE = null;
		this.naLifetimes = null;
		this.nbLifetimes = null;
		this.nsInterval = null;
		this.aliveEdges = new HashMap<Edge,Interval>();
			
	}
	
	/**
	 * Get the execution stage of the query 
	 * @return The execution stage
	 */
	public int getExecutionStage() {
		return executionStage;
	}
	
	/**
	 * Receive and process the IndexBolts response. 
	 * @param response the ExternalResponse object containing the response
	 * @return The path query result. (null if record has not been built yet)
	 */
	public String processResponse(ExternalResponse response) {
		String result = null;
		
		// use the response and schedule next request for the specific query if needed.
		// increase execution stage when needed
		
		switch(executionStage) {
			case 0: // after the first stage we have the timeline information for na,nb
				if (response.getExternalRequestType() == ExternalRequestType.KEY_A) {
					logger.info("Processing stage " + executionStage + " response for KEY_A");
					// KEY_A and KEY_B may arrive in either order; each only fills its own half.
					keyS = response.getKey();
					naLifetimes = response.getLifetimes();
				}
				else if (response.getExternalRequestType() == ExternalRequestType.KEY_B) {
					logger.info("Processing stage " + executionStage + " response for KEY_B");
					keyE = response.getKey();
					nbLifetimes = response.getLifetimes();
				} 
				else {
					logger.error("Got invalid request type: " + response.getExternalRequestType());
				}
				
				// check if we have both key information to proceed.
				if (keyS != null && keyE != null) {
					// get the na,nb vertices and swap if necessary
					ns = ((INVersionNode)keyS.getNodes().first()).getVertex();
					// The earlier vertex becomes the start, so na and nb may be given in either
					// order.
					ne = ((INVersionNode)keyE.getNodes().first()).getVertex();
					if (ns.getTimestamp() > ne.getTimestamp()) {
						Vertex tmpNs = ne;
						ne = ns;
						ns = tmpNs;
					}
					
					// compute what is the interval [max(start na,nb), min(end na,nb) ]
					List<Interval> tmpIntervals  = naLifetimes;
					// This adds into the list received in the response rather than a copy. The
					// start of the intersection is the latest of all starts and its end the
					// earliest end, e.g. [2,9], [4,12] and [0,7] give [4,7].
					tmpIntervals.addAll(nbLifetimes);
					tmpIntervals.add(queryInterval);
					nsInterval = Interval.getIntersection(tmpIntervals);
					
					// next stage of computation
					executionStage++; 
					logger.info("Requesting alive edges");
					// The last argument tells the request how many index tasks will answer it.
					ExternalRequest request = new ExternalRequest(ExternalRequestType.ALIVE_EDGES,nsInterval,id,myTaskId,indexBoltTasks.size());
					collector.emit(Str.S_REQUEST_BROADCAST,request);
					
				}
						
				break;
	
				case 1:
					logger.info("Processing stage " + executionStage + " response");
					// we combine all edges we got for each response
					aliveEdges.putAll(response.getEdges());
					
					// Every index task must answer exactly once; a duplicate or missing response
					// would start the search too early or never.
					receivedStage1ResponsesCount++;
					 
					// when we have received as many responses as IndexBolts 
					if (receivedStage1ResponsesCount == indexBoltTasks.size()) {
						DEntry result_entry = null;
						
						try {
							logger.info("Running path algorithm");
							// we execute the local path algorithm
							result_entry = processPathQuery();
						} catch (Exception e) {
							// a failed search is reported as such, not as a query with no path
							logger.error(getQueryAsAString() + ": FAILED", e);
							return null;
						}
						
						
						if (result_entry == null) {
							System.out.println(getQueryAsAString() + ": NO PATH FOUND!");
						}
						else {
							logger.info("Got result");
							result = result_entry.toString();
							System.out.println(getQueryAsAString() + ": " + result);
						}
					}
						
					
					break;	
					
			default:
						break;
		}
		
		return result;
	}
	
	/**
	 * Execute the first stage of the path query. (Finding keys for na,nb)
	 */
	public void execute() {
		// Calling this twice would send the key requests again, so it is allowed only before any
		// response.
		if (executionStage != 0) {
			// invalid state. Raise an exception
			throw new RuntimeException("execute called while executionStage != 0");
		}
		
		logger.info("Requesting keys and lifetimes for na & nb");
		
		// otherwise create a key request for na and send it
		ExternalRequest request = new ExternalRequest(ExternalRequestType.KEY_A, null, id, myTaskId, 1);
		request.setKeyId(na);

		// The request is sent to the task that owns na by the same hash used to store its vertex.
		collector.emitDirect(HashFunctions.h(na, indexBoltTasks), Str.S_REQUEST_UNICAST, request);
		
		// create a key request for nb and send it
		request = new ExternalRequest(ExternalRequestType.KEY_B, null, id, myTaskId,1);
		request.setKeyId(nb);
		collector.emitDirect(HashFunctions.h(nb, indexBoltTasks), Str.S_REQUEST_UNICAST, request);
	}

	/**
	 * Process the path query
	 * @return The null value if no succeeded id found, the result otherwise
	 * @throws Exception if needed
	 */
	public DEntry processPathQuery() throws Exception{	
		
		// Search state: entries in d are partial paths from ns with their valid interval; each
		// round expands the first unvisited one.
		Set<Edge> el = aliveEdges.keySet();
		
		d = new D();
		
		d.addDEntry(new DEntry(ns.getId(), nsInterval, false, type));

		
		DEntry tuple;
		  
		while (true) { // the loop stops when a result is found or no unvisited tuple is left
			tuple = d.getFirstNotVisited();
			
			if (tuple == null) {
				return null;
			}										
			tuple.setVisited(true); // mark it as visited
			
			boolean processingEdgeToEnd = false;
			Iterator<Edge> edgeIterator = el.iterator();
			Edge edgeToEnd = null;
			Edge currentEdge = null;
			if (edgeIterator.hasNext()) {
				currentEdge = edgeIterator.next();
			}
				
			
			while (currentEdge != null) {
				// An edge that also reaches ne is held back and tried after all other edges for
				// this entry.
				if (currentEdge.reachesNode(tuple.getVertex())){
					// check if current tuple reaches node ne. In this case 
					// save it and examine it the last (unless the current vertex is ne itself).
					if (currentEdge.reachesNode(ne.getId()) && !tuple.getVertex().equals(ne.getId())) {
						// if we have also found another edge that reaches ne -> exception
						if (edgeToEnd != null && edgeToEnd != currentEdge) {
							// The search supports only one edge into ne touching the current
							// vertex.
							throw new RuntimeException("More than one edges to end");
						}
						
						edgeToEnd = currentEdge;
						
						if (edgeIterator.hasNext()) {
							currentEdge = edgeIterator.next();
							continue;
						}
						// the last edge is the one to ne: it is processed now, and only once
						processingEdgeToEnd = true;
					}
				}
				
				if (!currentEdge.reachesNode(tuple.getVertex())) {
					
					if (edgeIterator.hasNext()) {
						// get the next edge 
						currentEdge = edgeIterator.next();
						continue;
					}
					else if (edgeToEnd == null) {
						break; // break the loop edgeToEnd is null and we have reached the end of edgeIterator
					}
					// When the iterator runs out on a non-touching edge, the held-back edge to ne
					// is tried last.
					currentEdge = edgeToEnd; // set edgeToEnd to currentEdge
					processingEdgeToEnd = true;
				}
				
				DEntry r = processEdgeForTuple(currentEdge,tuple);
						
				if (r != null) {
					return r; // the tuple that reaches ne is the result
				}
				
				if (edgeIterator.hasNext()) {
					// get the next edge
					currentEdge = edgeIterator.next();
				}
				else if (edgeToEnd != null && !processingEdgeToEnd) {
					// set the edgeToEnd
					currentEdge = edgeToEnd;
					processingEdgeToEnd = true;
				}
				else { // otherwise end the loop to select another tuple (if existing)
					currentEdge = null;
				}
			}
			
		
		}
	}

	
	/**
	 * Get the IOutputCollectorAdapter
	 * @return The IOutputCollectorAdapter instance
	 */
	public IOutputCollectorAdapter getCollector() {
		return collector;
	}

	/**
	 * Set a new IOutputCollectorAdapter instance
	 * @param collector The new IOutputCollectorAdapter
	 */
	public void setCollector(IOutputCollectorAdapter collector) {
		this.collector = collector;
	}

	/**
	 * Process each edge for a query tuple 
	 * @param currentEdge The edge to be processed
	 * @param tuple The query tuple
	 * @return The result or null if no path found
	 * @throws Exception if needed
	 */
	private DEntry processEdgeForTuple(Edge currentEdge, DEntry tuple) throws Exception {
		
		// Picks the other endpoint of the edge, whichever side the current vertex is on.
		String nFound = currentEdge.getIdA();
		
		// with which vertex is the current vertex connected with?
		if (tuple.getVertex().equals(nFound)) {
			nFound = currentEdge.getIdB();
		}
	
		// get the validity interval of the edge combined with the tuple's interval
		Interval nsNfInterval = Interval.getIntersection(aliveEdges.get(currentEdge),tuple.getInterval());
		
		// no common interval
		if (nsNfInterval == null) { 
			return null;
		}
		
		boolean addVisitedTuple = false;
		
		if (type == PathQueryType.EARLIEST) {
	
			// we have found the tuple that reaches node ne
			if (nFound.equals(ne.getId()) && queryInterval.contains(nsNfInterval)) {
			
				// For EARLIEST, an unvisited entry starting before this arrival could still lead
				// to an earlier one, so the found entry is kept as visited instead of returned.
				DEntry tmpNotVisited = d.getEarlierThan(nsNfInterval.getStart() - 1, false);
				
				// there is no earliest temporal point
				if (tmpNotVisited == null) {
					
					DEntry tmpVisited = d.getEarlierThan(nsNfInterval.getStart() -1, true, nFound);
					
					// there no such visited tuple
					if (tmpVisited == null) {
						// we can return immediately the result tuple as there is no
						// other possibility of reaching nb earlier than ns
						List<String> p = new LinkedList<String>(tuple.getPath());
						p.add(nFound);
						return new DEntry(nFound, p, nsNfInterval, true,type);
					}
					else {
						// the result is given by the visited tuple values just returned
						return tmpVisited;
					}
					
				}
				else {		
					// keep processing
					// we haven't found our result though, but we can add the found tuple
					// as a visited tuple as it may help us in reaching other tuples
					// with visited tuples
					addVisitedTuple = true; 
				}
			}	
		}
		else {// shortest, reachability or continuous query
		
			// we have found the tuple that reaches node ne
			if (nFound.equals(ne.getId())) {
				
				// SHORTEST and REACHABILITY need the path interval inside the query interval;
				// CONTINUOUS needs it equal to the whole query interval.
				if ((type == PathQueryType.SHORTEST && queryInterval.contains(nsNfInterval)) ||
						(type == PathQueryType.REACHABILITY && queryInterval.contains(nsNfInterval)) ||
							((type == PathQueryType.CONTINUOUS && queryInterval.equals(nsNfInterval)))) 
				{
								
					List<String> p = new LinkedList<String>(tuple.getPath());
					p.add(nFound);
					
					return new DEntry(nFound, p, nsNfInterval,false,type);
				}
			}
			
			// CONTINUOUS prunes any vertex already in d and any step that does not span the whole
			// query interval.
			if (type == PathQueryType.CONTINUOUS && (d.contains(nFound) || !queryInterval.equals(nsNfInterval))){			
				return null;
				}
						
		}
		
		// A vertex already on this path, or the start, is not added, so paths stay acyclic and the
		// search ends.
		List<String> p = new LinkedList<String>(tuple.getPath());
		
		// do not create cycles
		if (!(p.contains(nFound) || nFound.equals(ns.getId()))) {
						
			p.add(nFound);

			d.addDEntry(new DEntry(nFound,p,nsNfInterval,addVisitedTuple,type));
		}
		
		// in any other case we had found the id, but we don't still have our result
		return null;
	}
	
	/**
	 * The query as a string
	 * @return The query to string
	 */
	private String getQueryAsAString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("Q: <");
		sb.append(na);
		sb.append(",");
		sb.append(nb);
		sb.append(" ");
		sb.append(queryInterval.toString());
		sb.append(" ");
		sb.append(type);
		
		return sb.toString();
	}

}
