/*
 * Describes one query to run: the QueryType fixed at construction, plus an interval and, for path
 * queries, two vertex ids and a PathQueryType. These are set afterwards through setters and stay
 * null until then.
 */
package Messages;

import gr.evvivex.softnet.ap0n.utils.Interval;
import gr.evvivex.softnet.ap0n.utils.PathQueryType;

import java.io.Serializable;

import utils.QueryType;

/**
 * A query as QueriesSpout emits it: a snapshot over an interval, or a path query between two
 * vertices.
 */
public class Query implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Set only by the constructor, since it has no setter, unlike every other field.
	 */
	private QueryType queryType;
	private Interval interval;
	private String vertexA;
	private String vertexB;
	private PathQueryType pathQueryType;

	public Query(QueryType queryType) {
		this.queryType = queryType;
	}

	public QueryType getQueryType() {
		return queryType;
	}

	public Interval getInterval() {
		return interval;
	}

	public void setInterval(Interval interval) {
		this.interval = interval;
	}

	public String getVertexA() {
		return vertexA;
	}

	public void setVertexA(String vertexA) {
		this.vertexA = vertexA;
	}

	public String getVertexB() {
		return vertexB;
	}

	public void setVertexB(String vertexB) {
		this.vertexB = vertexB;
	}

	public PathQueryType getPathQueryType() {
		return pathQueryType;
	}

	public void setPathQueryType(PathQueryType pathQueryType) {
		this.pathQueryType = pathQueryType;
	}
}
