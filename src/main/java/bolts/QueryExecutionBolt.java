/*
 * Turns incoming queries into requests to the nIndexBolt tasks and gathers their replies. For a
 * snapshot query, one request is broadcast with an expected response count equal to the number of
 * index tasks. Each reply is folded into one accumulated response until that count reaches zero;
 * then the merged snapshot is logged and the request is dropped from both maps. For a path query,
 * a new QueryExecutor is created under a random UUID, and every non-snapshot response is routed to
 * the executor with the matching request id. Replies find this task because every request carries
 * myTaskId as its sender.
 */
package bolts;

import Messages.ExternalRequest;
import Messages.ExternalRequestType;
import Messages.ExternalResponse;
import Messages.Query;

import backtype.storm.task.OutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.topology.OutputFieldsDeclarer;
import backtype.storm.topology.base.BaseRichBolt;
import backtype.storm.tuple.Fields;
import backtype.storm.tuple.Tuple;

import gr.evvivex.softnet.ap0n.graph.Snapshot;
import gr.evvivex.softnet.ap0n.utils.Interval;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import utils.IOutputCollectorAdapter;
import utils.OutputCollectorAdapter;
import utils.QueryExecutor;
import utils.QueryType;

public class QueryExecutionBolt extends BaseRichBolt{

	private Logger logger = LoggerFactory.getLogger(QueryExecutionBolt.class);
	private List<Integer> indexBoltTasks;
	private IOutputCollectorAdapter collector;
	/**
	 * Pending snapshot requests by request id; each request holds its own remaining response
	 * count.
	 */
	private Map<UUID, ExternalRequest> snapshotRequests;
	/**
	 * The accumulated response per snapshot request id, present from the first reply until the
	 * last one.
	 */
	private Map<UUID, ExternalResponse> snapshotPartialResponses;
	private Map<UUID, QueryExecutor> pathExecutors;
	private int myTaskId;
	
	@Override
	public void prepare(Map stormConf, TopologyContext context,
			OutputCollector collector) {
		this.collector = new OutputCollectorAdapter(collector);
		this.indexBoltTasks = context.getComponentTasks("nIndexBolt");
		this.myTaskId = context.getThisTaskId();
		this.logger.info("Found " + this.indexBoltTasks.size() + " index parts");
		this.snapshotRequests = new HashMap<UUID, ExternalRequest>();
		this.snapshotPartialResponses = new HashMap<UUID, ExternalResponse>();
		this.pathExecutors = new HashMap<>();
	}

	@Override
	public void execute(Tuple input) {
		if (input.getSourceStreamId().equals("sQueries")){
			handleQuery(input);
		}
		else if (input.getSourceStreamId().equals("sExternalResponses")){
			handleResponse(input);
		}
	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		declarer.declareStream("sRequestUnicast", true, new Fields("fExternalRequest"));
		// sRequestUnicast is direct and needs a target task. sRequestBroadcast is not direct, so
		// the topology's grouping for it decides which index tasks receive each request.
		declarer.declareStream("sRequestBroadcast", new Fields("fExternalRequest"));
	}

	private void handleQuery(Tuple input){
		Query query = (Query) input.getValueByField("query");
		if (query.getQueryType() == QueryType.SNAPSHOT){
			handleSnapshotQuery(query.getInterval());
		}
		else if (query.getQueryType() == QueryType.PATH){
			handlePathQuery(query);
		}
		else {
			this.logger.error("Unknown Query received. Ignoring.");
		}
	}
	
	private void handleSnapshotQuery(Interval interval){
		UUID requestId = UUID.randomUUID();
		// The last argument sets the expected response count. For example, with 4 index tasks the
		// request waits for 4 replies.
		ExternalRequest req = new ExternalRequest(ExternalRequestType.SNAPSHOT, interval, requestId,this.myTaskId, this.indexBoltTasks.size());
		this.snapshotRequests.put(requestId, req);
		this.collector.emit("sRequestBroadcast", req);
	}
	
	private void handlePathQuery(Query query){
		UUID requestId = UUID.randomUUID();
		QueryExecutor qe = new QueryExecutor(requestId, 
				this.collector, 
				this.indexBoltTasks,
				this.myTaskId,
				query.getInterval(),
				query.getVertexA(),
				query.getVertexB(),
				query.getPathQueryType());
		// The executor is registered before it runs, so responses arriving during or after execute
		// can be routed to it.
		this.pathExecutors.put(requestId,qe);
		qe.execute();
	}

	
	private void handleResponse(Tuple input) {
		ExternalResponse res = (ExternalResponse) input.getValueByField("fExternalResponse");
		if (res.getExternalRequestType() == ExternalRequestType.SNAPSHOT){
			handleSnapshotResponse(res);
		}
		else {
			handlePathRelatedResonse(res);
		}
	}
	
	private void handlePathRelatedResonse(ExternalResponse res) {
		this.logger.info("Got Path related request");
		QueryExecutor qe = this.pathExecutors.get(res.getRequestId());
		if (qe == null){
			// A response whose id has no executor makes execute throw.
			throw new RuntimeException("No executor found for response");
		}
		qe.processResponse(res);
	}
	
	private void handleSnapshotResponse(ExternalResponse res){
		this.logger.info("Got partial Response");
		//get Request
		ExternalRequest req = this.snapshotRequests.get(res.getRequestId());
		if (req == null){
			throw new RuntimeException("Got response for not trucked request!");
		}
		// The first partial response becomes the accumulator, and later ones merge their snapshots
		// into it. For example, with 3 index tasks, response 1 is stored, and responses 2 and 3
		// are merged into it. A response without a snapshot (its index task failed) adds nothing.
		ExternalResponse partialResponse = this.snapshotPartialResponses.get(req.getRequestId());
		// A stored response with a null snapshot is also replaced, so a failed first reply does
		// not stop later snapshots from being merged.
		if (partialResponse == null || partialResponse.getSnapshot() == null){
			partialResponse = res;
			this.snapshotPartialResponses.put(req.getRequestId(), partialResponse);
		}
		else if (res.getSnapshot() != null) {
			Snapshot partialSnapshot = partialResponse.getSnapshot();
			partialSnapshot.mergeSnapshot(res.getSnapshot());
		}
		
		// The count drops for every reply, with or without a snapshot.
		req.decrementExpectedResponsesCount();
		this.logger.info("Waiting for " + req.getExpectedResponsesCount() + " more responses");
		
		// For example, with 3 expected replies the count goes 2, 1, 0, and only the third reply
		// logs the result and clears both map entries.
		if (req.getExpectedResponsesCount() == 0){
			this.logger.info("Got all partial responses. Logging results.");
			this.logger.info(String.valueOf(partialResponse.getSnapshot()));
			this.snapshotPartialResponses.remove(req.getRequestId());
			this.snapshotRequests.remove(req.getRequestId());
		}
	}

}
