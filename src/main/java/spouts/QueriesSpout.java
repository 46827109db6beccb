/*
 * Emits six fixed queries a single time on the sQueries stream. Their intervals and vertex names
 * use the timestamps 10 to 20 and vertices of DataSpout's GRAPH10 batches. The first query is a
 * snapshot at 12, and the rest are path queries of the shortest, reachability and continuous
 * kinds.
 */
package spouts;

import Messages.Query;

import backtype.storm.spout.SpoutOutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.topology.OutputFieldsDeclarer;
import backtype.storm.topology.base.BaseRichSpout;
import backtype.storm.tuple.Fields;
import backtype.storm.tuple.Values;
import backtype.storm.utils.Utils;

import gr.evvivex.softnet.ap0n.utils.Interval;
import gr.evvivex.softnet.ap0n.utils.PathQueryType;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import utils.QueryType;

/**
 * Creates queries and emits them to the topology.
 */
public class QueriesSpout extends BaseRichSpout {
	
	private Logger logger = LoggerFactory.getLogger(QueriesSpout.class);
	
	private SpoutOutputCollector collector;
	/**
	 * One-shot guard. It is false after open and true from the first nextTuple call onward.
	 */
	private boolean querySent;
	
	@Override
	public void open(Map conf, TopologyContext context, SpoutOutputCollector collector) {
		this.collector = collector;
		querySent = false;
	}

	@Override
	public void nextTuple() {
		if(querySent) {
			return;
		}
		// Set before the sleep and the emits, so every later call returns immediately.
		querySent = true;
		// Pauses 5 s before emitting. DataSpout's five batches have 500 ms pauses, 2.5 s in all,
		// but the two spouts run independently.
		Utils.sleep(5000);
		// A snapshot query gets only an interval. Start and end are both 12 here, so it covers a
		// single timestamp.
		Query query = new Query(QueryType.SNAPSHOT);
		Interval queryInterval = new Interval(12L, 12L);
		// These locals are reused across queries, but each query is a fresh Query object, so an
		// already emitted query is never changed.
		String start, end;
		PathQueryType pathQueryType;
		query.setInterval(queryInterval);
		collector.emit("sQueries", new Values(query));
		// Shortest path from j to d over 10 to 14. Vertex d is deleted in the batch at 14.
		queryInterval = new Interval(10L, 14L);
		start = "j";
		end = "d";
		pathQueryType = PathQueryType.SHORTEST;
		query = new Query(QueryType.PATH);
		query.setInterval(queryInterval);
		query.setVertexA(start);
		query.setVertexB(end);
		query.setPathQueryType(pathQueryType);
		collector.emit("sQueries", new Values(query));
		// Reachability from z to e over 10 to 21. Vertex z first appears at timestamp 14.
		queryInterval = new Interval(10L, 21L);
		start = "z";
		end = "e";
		pathQueryType = PathQueryType.REACHABILITY;
		query = new Query(QueryType.PATH);
		query.setInterval(queryInterval);
		query.setVertexA(start);
		query.setVertexB(end);
		query.setPathQueryType(pathQueryType);
		collector.emit("sQueries", new Values(query));
		queryInterval = new Interval(10L, 21L);
		start = "b";
		end = "h";
		pathQueryType = PathQueryType.SHORTEST;
		query = new Query(QueryType.PATH);
		query.setInterval(queryInterval);
		query.setVertexA(start);
		query.setVertexB(end);
		query.setPathQueryType(pathQueryType);
		collector.emit("sQueries", new Values(query));
		// Continuous path query from j to d over 10 to 20. The query after it asks the same thing
		// over the narrower 10 to 14.
		queryInterval = new Interval(10L, 20L);
		start = "j";
		end = "d";
		pathQueryType = PathQueryType.CONTINUOUS;
		query = new Query(QueryType.PATH);
		query.setInterval(queryInterval);
		query.setVertexA(start);
		query.setVertexB(end);
		query.setPathQueryType(pathQueryType);
		collector.emit("sQueries", new Values(query));
		queryInterval = new Interval(10L, 14L);
		start = "j";
		end = "d";
		pathQueryType = PathQueryType.CONTINUOUS;
		query = new Query(QueryType.PATH);
		query.setInterval(queryInterval);
		query.setVertexA(start);
		query.setVertexB(end);
		query.setPathQueryType(pathQueryType);
		collector.emit("sQueries", new Values(query));
		
	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		// Not a direct stream, so these tuples are sent with plain emit and routed by the
		// consumers' groupings.
		declarer.declareStream("sQueries", new Fields("query"));
	}

}
