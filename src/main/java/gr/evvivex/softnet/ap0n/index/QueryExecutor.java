package gr.evvivex.softnet.ap0n.index;

import gr.evvivex.softnet.ap0n.graph.Edge;
import gr.evvivex.softnet.ap0n.graph.Vertex;
import gr.evvivex.softnet.ap0n.index.imp.INVersionNode;
import gr.evvivex.softnet.ap0n.utils.D;
import gr.evvivex.softnet.ap0n.utils.DEntry;
import gr.evvivex.softnet.ap0n.utils.Interval;
import gr.evvivex.softnet.ap0n.utils.PathQueryType;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * This class is used to execute queries. To execute a query you must create a {@link QueryExecutor} object using
 * the input parameters of your query and then call {@link #execute()} to get the result.
 *
 */
public class QueryExecutor {

    /**
     * The index which is used to answer the query.
     * {@link #index}
     * */
    private VolatileIndex index;

    /**
     * The interval in which the query must be valid.
     * {@link #queryInterval}
     * */
    private Interval queryInterval;

    /**
     * This is the "from node". It is used by the graph nodes {@link Vertex#id}.
     * {@link #na}
     * */
    private Vertex na;

    /**
     * This is the "to node". It is used by the graph nodes {@link Vertex#id}.
     * {@link #nb}
     * */
    private Vertex nb;

    /**
     * A dummy variable used to represent na.
     * {@link #ns}
     * */
    private Vertex ns;

    /**
     * A dummy variable used to represent nb.
     * {@link #ne}
     * */
    private Vertex ne;

    /**
     * The type of the query {@link PathQueryType}
     * {@link #type}
     * */
    private PathQueryType type;

    /**
     * The data structure used during execution.
     * {@link #d}
     * */
    private D d;

    /**
     * The constructor of QueryExecutor
     * @param index the values of equivalent {@link #index}
     * @param queryInterval the values of equivalent {@link #queryInterval}
     * @param na the values of equivalent {@link #na}
     * @param nb the values of equivalent {@link #nb}
     * @param type the values of equivalent {@link #type}
     * */
    public QueryExecutor(VolatileIndex index, Interval queryInterval, Vertex na, Vertex nb, PathQueryType type) {
        this.index = index;
        this.queryInterval = queryInterval;
        this.na = na;
        this.nb = nb;
        this.type = type;
        this.d = null;
    }

    /**
     * The query execution method.
     * @return {@link DEntry} representing a tuple which answers the query.
     * */
    public DEntry execute() throws Exception {
        // Endpoints are taken from the first node under each id's key, so both ids must already be
        // indexed or the lookup fails.
        VolatileIndexKey keyS = index.getIndexKey(this.na.getId());
        this.ns = ((INVersionNode)keyS.getNodes().first()).getVertex();
        VolatileIndexKey keyE = this.index.getIndexKey(this.nb.getId());
        this.ne = ((INVersionNode)keyE.getNodes().first()).getVertex();

        // Ordering ns before ne by timestamp makes the search always start from the
        // earlier-created vertex.
        if (this.ns.getTimestamp() > this.ne.getTimestamp()) {
            Vertex tmpNs = this.ne;
            this.ne = this.ns;
            this.ns = tmpNs;
        }

        // The start interval is the common part of both vertices' lifetimes and the query
        // interval; a path can only exist inside it.
        List<Interval> tmpIntervals = index.getNodeLifetimes(this.ns);
        tmpIntervals.add(queryInterval);
        tmpIntervals.addAll(index.getNodeLifetimes(this.ne));
        Interval nsInterval = Interval.getIntersection(tmpIntervals);

        // Only edges alive somewhere in that interval are considered for the whole search.
        Set<Edge> el = this.index.getAliveEdges(nsInterval);
        this.d = new D();
        this.d.addDEntry(new DEntry(this.ns.getId(), nsInterval, false, this.type));

        // Breadth-like search over D: each round takes an unvisited tuple and expands it along
        // every alive edge touching it.
        while (true) {
            DEntry tuple = this.d.getFirstNotVisited();
            if (tuple == null) {
                // No unvisited tuples left: no answer
                return null;
            }
            tuple.setVisited(true);
            Iterator<Edge> edgeIterator = el.iterator();
            boolean processingEdgeToEnd = false;
            Edge edgeToEnd = null;
            Edge currentEdge = null;
            if (edgeIterator.hasNext()) {
                currentEdge = edgeIterator.next();
            }

            while (currentEdge != null) {
                // An edge joining the current vertex directly to the end is held back and
                // processed after all other edges, so intermediate routes are recorded first. At the
                // end vertex itself no edge is held back.
                if (currentEdge.reachesNode(tuple.getVertex()) && currentEdge.reachesNode(this.ne.getId())
                        && !tuple.getVertex().equals(this.ne.getId())) {
                    // Seeing a second distinct direct edge to the end is treated as a fatal
                    // inconsistency.
                    if (edgeToEnd != null && edgeToEnd != currentEdge) {
                        throw new RuntimeException("More than one edges to end");
                    }
                    edgeToEnd = currentEdge;
                    if (edgeIterator.hasNext()) {
                        currentEdge = edgeIterator.next();
                        // Intentionally give the cycle a chance to break...
                        continue;
                    }
                    // The last edge is the direct one: it is processed now, and only once.
                    processingEdgeToEnd = true;
                }

                if (currentEdge.reachesNode(tuple.getVertex())) {
                    // Alright... process the edge then...
                } else {
                    if (edgeIterator.hasNext()) {
                        currentEdge = edgeIterator.next();
                        continue;
                    } else if (edgeToEnd == null) {
                        break;
                    }
                    // When the remaining edges do not touch the tuple, the deferred direct edge is
                    // still processed once before leaving the loop.
                    currentEdge = edgeToEnd;
                    processingEdgeToEnd = true;
                }

                DEntry r = processEdgeForTuple(currentEdge, tuple);
                if (r != null) {
                    return r;
                }
                if (edgeIterator.hasNext()) {
                    currentEdge = edgeIterator.next();
                } else if (edgeToEnd != null && !processingEdgeToEnd) {
                    currentEdge = edgeToEnd;
                    processingEdgeToEnd = true;
                } else {
                    currentEdge = null;
                }
            }
        }
    }

    /**
     * Returns an answer tuple when this edge completes a valid path, otherwise possibly records
     * the far vertex as a new tuple and returns null.
     */
    private DEntry processEdgeForTuple(Edge currentEdge, DEntry tuple) throws Exception {
        String nFound = currentEdge.getIdA();
        if (tuple.getVertex().equals(nFound)) {
            nFound = currentEdge.getIdB();
        }
        // A null intersection means the edge was never alive while the tuple's interval held, so
        // it cannot extend the path.
        Interval nsNfInterval = Interval.getIntersection(index.getEdgeLifetime(currentEdge), tuple.getInterval());
        if (nsNfInterval == null) {
            return null;
        } else {
            boolean addVisitedTuple = false;
            if (this.type == PathQueryType.EARLIEST) {
                if (nFound.equals(this.ne.getId()) && this.queryInterval.contains(nsNfInterval)) {
                    // For EARLIEST, a finish is final only if no unvisited tuple starts earlier;
                    // otherwise the end is recorded as visited and the search continues.
                    DEntry tmpNotVisited = this.d.getEarlierThan(nsNfInterval.getStart()-1, false);
                    if (tmpNotVisited == null) {
                        DEntry tmpVisited = this.d.getEarlierThan(nsNfInterval.getStart()-1, true,  nFound);
                        if (tmpVisited != null) {
                            return tmpVisited;
                        } else {
                            List<String> p = new LinkedList<String>(tuple.getPath());
                            p.add(nFound);
                            return new DEntry(nFound, p, nsNfInterval, true, this.type);
                        }
                    } else {
                        addVisitedTuple = true;
                    }
                }
            } else {
                if (nFound.equals(this.ne.getId())
                        && ((this.type == PathQueryType.SHORTEST && this.queryInterval.contains(nsNfInterval) ) ||
                        (this.type == PathQueryType.REACHABILITY && this.queryInterval.contains(nsNfInterval) ) ||
                        (this.type == PathQueryType.CONTINUOUS && this.queryInterval.equals(nsNfInterval))) ) {
                    List<String> p = new LinkedList<String>(tuple.getPath());
                    p.add(nFound);
                    return new DEntry(nFound, p, nsNfInterval, false, this.type);
                } else if (this.type == PathQueryType.CONTINUOUS && (this.d.contains(nFound) || !this.queryInterval.equals(nsNfInterval))) {
                    return null;
                }
            }

            List<String> p = new LinkedList<String>(tuple.getPath());
            // Skipping vertices already on the path or equal to the start prevents cycles and
            // revisiting the origin.
            if (!p.contains(nFound) && !nFound.equals(this.ns.getId()) ) {
                p.add(nFound);
                this.d.addDEntry(new DEntry(nFound, p, nsNfInterval, addVisitedTuple, this.type));
            } //else cycle detected.
            return null;
        }
    }
}
