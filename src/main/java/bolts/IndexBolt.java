/*
 * Routes Storm tuples from four input streams to the PelleFen index held by this task. Data
 * updates add or expire vertices and edges. Internal requests add in-edge nodes or expire hosted
 * edges. External requests read index keys, lifetimes, alive edges or snapshots. Each reply to an
 * external request is sent with emitDirect to the task id carried in the request. The index is
 * built in prepare from this task's id, the task list of nIndexBolt and the collector, so prepare
 * must run before any execute call.
 */
package bolts;

import Messages.ExternalRequest;
import Messages.ExternalRequestType;
import Messages.ExternalResponse;
import Messages.InternalRequest;
import Messages.InternalRequestType;

import backtype.storm.task.OutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.topology.OutputFieldsDeclarer;
import backtype.storm.topology.base.BaseRichBolt;
import backtype.storm.tuple.Fields;
import backtype.storm.tuple.Tuple;
import backtype.storm.tuple.Values;

import pellefen.PelleFen;

import gr.evvivex.softnet.ap0n.graph.Edge;
import gr.evvivex.softnet.ap0n.graph.Snapshot;
import gr.evvivex.softnet.ap0n.graph.Vertex;
import gr.evvivex.softnet.ap0n.index.VolatileIndexKey;
import gr.evvivex.softnet.ap0n.utils.Interval;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndexBolt extends BaseRichBolt{

	private Logger logger = LoggerFactory.getLogger(IndexBolt.class);
	private OutputCollector collector;
	private int taskId;
	/**
	 * Task ids of every task of the component named nIndexBolt, handed to the index along with
	 * this task's own id.
	 */
	private List<Integer> tasks;
	private PelleFen index;
	
	@Override
	public void prepare(Map stormConf, TopologyContext context,
			OutputCollector collector) {
		this.collector = collector;
		taskId = context.getThisTaskId();
		tasks = context.getComponentTasks("nIndexBolt");
		index = new PelleFen(taskId, tasks, collector);
	}

	@Override
	public void execute(Tuple input) {
		
		// Tuples from any other stream are dropped without notice. Only data-tuple failures are
		// caught here; exceptions from the request handlers propagate out of execute.
		if (input.getSourceStreamId().equals("sData")){
				try {
					handleDataTuple(input);
				} catch (Exception e) {
					collector.reportError(e);
				}
		}
		else if (input.getSourceStreamId().equals("sInternalRequest")){
			handleInternalRequest(input);
		}
		else if (input.getSourceStreamId().equals("sRequestBroadcast") || input.getSourceStreamId().equals("sRequestUnicast")){
			handleExternalRequest(input);
		}
		
	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		// The true flag makes both streams direct, so anything emitting on them must use
		// emitDirect with a target task id.
		declarer.declareStream("sInternalRequest", true, new Fields("fRequest"));
		declarer.declareStream("sExternalResponses", true, new Fields("fExternalResponse"));
	}
	
	private void handleDataTuple(Tuple input) throws Exception{
		Object object = input.getValueByField("fUpdate");
		// True means addition and false means removal, for both vertices and edges.
		boolean isAddition = input.getBooleanByField("fOperation");
		long  timestamp = input.getLongByField("fTimestamp");
		logger.info("got data: " + object.toString() + " F_OPERATION: " + (isAddition ? "ADD" : "REMOVE") + " time: " + timestamp);
		if(isAddition){
			// Anything that is not a Vertex is cast to Edge, so another payload type on sData
			// throws ClassCastException, which execute catches and reports.
			if (object instanceof Vertex){
				// vertex Addition
				index.addGraphNode((Vertex) object);
			}
			else {
				// edge Addition
				index.addGraphEdge((Edge) object);
			}
		}
		else {
			// deletion 
			if (object instanceof Vertex){
				index.expireGraphNode((Vertex) object);
			}
			else {
				index.expireEdge((Edge) object);
			}
		}
	}
	
	private void handleInternalRequest(Tuple input) {
		InternalRequest req = (InternalRequest) input.getValueByField("fRequest");
		// Internal request types other than these two fall through and are ignored.
		if (req.getInternalRequestType() == InternalRequestType.ADD_IN_EDGE){
			logger.info("Got InternalRequest: " + req.getEdgeNode().getOperation().toString() + " of edge " + req.getHostId() + "," + req.getEdgeNode().getId()); 
			index.addINEdgeNode(req.getHostId(), req.getEdgeNode());
		}
		else if (req.getInternalRequestType() == InternalRequestType.EXPIRE_EDGE_FROM_IE){
			Edge edge = req.getEdge();
			logger.info("Got InternalRequest: EXPIRE " + edge + " from I-E");
			index.expireHostedEdgeFromIE(edge);
		}
	}
	
	private void handleExternalRequest(Tuple input){
		ExternalRequest req = (ExternalRequest) input.getValueByField("fExternalRequest");
		// Every non-SNAPSHOT type goes to handlePathRequest, which throws for types other than
		// KEY_A, KEY_B and ALIVE_EDGES.
		if (req.getExternalRequestType() == ExternalRequestType.SNAPSHOT){
			handleSnapshotRequest(req);
		}
		else { //PATH QUERY
			handlePathRequest(req);
		}
	}
	
	private void handlePathRequest(ExternalRequest req){
		ExternalResponse res = new ExternalResponse(req.getRequestId());
		switch(req.getExternalRequestType()){
		case KEY_A:
		case KEY_B:
			VolatileIndexKey k = null;
			List<Interval> lifetimes = null;
			// If getIndexKey throws, both values stay null. If only getNodeLifetimes throws, the
			// key is set but the lifetimes stay null. In either case the response is still sent,
			// so the requester is not left waiting.
			try {
				k = index.getIndexKey(req.getKeyId());
				lifetimes = index.getNodeLifetimes(req.getKeyId());
			} catch (Exception e) {
				logger.error(e.getMessage(),e);
			}
			
			res.setKey(k);
			res.setLifetimes(lifetimes);
			res.setExternalRequestType(req.getExternalRequestType());
			// The reply goes only to the task whose id the request carries as its sender.
			collector.emitDirect(req.getSenderId(), "sExternalResponses",  new Values(res));
			break;
		case ALIVE_EDGES:
			//get edges
			Map<Edge, Interval> result = new HashMap<>(); 
			// Maps each edge alive in the requested interval to its lifetime. Edges that are equal
			// as HashMap keys collapse into one entry.
			for(Edge e : index.getAliveEdges(req.getInterval())){
				result.put(e,index.getEdgeLifetime(e));
			}
			res.setEdges(result);
			collector.emitDirect(req.getSenderId(), "sExternalResponses",  new Values(res));
			break;
			default:
				throw new RuntimeException("Invalid request type");
		}
	}
	
	private void handleSnapshotRequest(ExternalRequest req) {
		ExternalResponse res = new ExternalResponse(req.getRequestId());
		res.setExternalRequestType(req.getExternalRequestType());
		try {
			// Only the start point of the request interval is used to pick the snapshot.
			Snapshot s = index.getSnapshot(req.getInterval().getStart());
			
			res.setSnapshot(s);
		} catch (Exception e) {
			// On failure the response goes out without a snapshot, so the requester's
			// expected-response count still reaches zero for this request.
			e.printStackTrace();
		}
		collector.emitDirect(req.getSenderId(), "sExternalResponses",  new Values(res));
	}
	
	private void logIndex(){
		logger.info("Printing index");
		// Dumps the entire index through its toString, which may be large.
		logger.info(index.toString());
	}
}
