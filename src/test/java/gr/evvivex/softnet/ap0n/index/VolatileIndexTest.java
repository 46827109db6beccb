/*
 * Feeds Graph10History once into one shared VolatileIndex. It then checks snapshots, lifetimes,
 * the file dump and path queries of four PathQueryTypes against that index.
 */
package gr.evvivex.softnet.ap0n.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gr.evvivex.softnet.ap0n.graph.Edge;
import gr.evvivex.softnet.ap0n.graph.Snapshot;
import gr.evvivex.softnet.ap0n.graph.Vertex;
import gr.evvivex.softnet.ap0n.utils.Interval;
import gr.evvivex.softnet.ap0n.utils.PathQueryType;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import spouts.Graph10History;

public class VolatileIndexTest {

	private static VolatileIndex index;

	/** DataSpout's GRAPH10 history, fed through the index's four update calls. */
	@BeforeClass
	public static void feedGraph10() throws Exception {
		index = new VolatileIndex();
		for (Object[] u : Graph10History.emit(1)) {
			// Each update is an element and a flag: false means expiry, and any element that is
			// not a Vertex is cast to Edge.
			boolean addition = (Boolean) u[1];
			if (u[0] instanceof Vertex) {
				if (addition) {
					index.addGraphNode((Vertex) u[0]);
				} else {
					index.expireGraphNode((Vertex) u[0]);
				}
			} else if (addition) {
				index.addGraphEdge((Edge) u[0]);
			} else {
				index.expireEdge((Edge) u[0]);
			}
		}
	}

	@Test
	public void historyAndSnapshots() throws Exception {
		Snapshot at12 = index.getSnapshot(12L);
		assertEquals(10, at12.getGraph().getNodes().size());
		// At 12, d and e show versions from 12 with attribute 0 set to 2, while f still shows its
		// version from 10.
		assertTrue(at12.toString().contains("d@12{0=2}, e@12{0=2}, f@10"));
		// Ends come out as idA-idB in the TreeMap's key order, so every pair has the smaller id
		// first.
		assertEquals(Arrays.asList("a-b", "a-c", "a-d", "a-g", "b-d", "e-g", "e-j", "f-g", "g-j", "h-i", "h-j", "i-j"),
				ends(at12));

		// d's deletion at 14 expires its two open edges, named from either end
		assertEquals(Arrays.asList("a-b", "a-c", "a-g", "b-c", "e-g", "e-j", "f-g", "g-j", "h-i", "h-j", "i-j"),
				ends(index.getSnapshot(14L)));
		assertEquals(new Interval(10L, 14L), index.getEdgeLifetime(new Edge("d", "a", 0)));
		assertEquals(new Interval(10L, 14L), index.getEdgeLifetime(new Edge("b", "d", 0)));
		// Both open edges of d end at 14, the same instant as d's only lifetime.
		assertEquals(Arrays.asList(new Interval(10L, 14L)), index.getNodeLifetimes(new Vertex("d", 0)));
		assertEquals(10L, index.getFirstVersionNode("e").getTimestamp());

		// a time before the first edge: nothing alive, no exception
		assertTrue(index.getAliveEdges(new Interval(5L, 5L)).isEmpty());
		assertEquals(0, index.getSnapshots(4L, 5L).get(1).getGraph().getNodes().size());

		File dump = File.createTempFile("index", ".txt");
		index.printToFile(dump.getPath());
		// The dump, read back as UTF-8, must match toString exactly.
		assertEquals(index.toString(), new String(Files.readAllBytes(dump.toPath()), "UTF-8"));
		dump.delete();
	}

	@Test
	public void pathQueries() throws Exception {
		assertEquals("[j, g, a, d] [10,14)", query(10, 14, "j", "d", PathQueryType.SHORTEST));
		// The reported path runs from e to z, although z is passed first.
		assertEquals("[e, g, f, z] [16,21)", query(10, 21, "z", "e", PathQueryType.REACHABILITY));
		assertEquals("[b, k, h] [20,21)", query(10, 21, "b", "h", PathQueryType.SHORTEST));
		// The j-to-d path lives only from 10 to 14, so CONTINUOUS over 10 to 20 finds nothing,
		// while over 10 to 14 it succeeds.
		assertNull(query(10, 20, "j", "d", PathQueryType.CONTINUOUS));
		assertEquals("[j, g, a, d] [10,14)", query(10, 14, "j", "d", PathQueryType.CONTINUOUS));
		assertEquals("[j, g, a, c] [10,21)", query(10, 21, "j", "c", PathQueryType.EARLIEST));
	}

	private static String query(long ts, long te, String na, String nb, PathQueryType type) throws Exception {
		Object result = index.processPathQuery(new Interval(ts, te), new Vertex(na, 0), new Vertex(nb, 0), type);
		return result == null ? null : result.toString();
	}

	private static java.util.List<String> ends(Snapshot snapshot) {
		java.util.List<String> ends = new java.util.ArrayList<String>();
		for (Edge e : snapshot.getGraph().getEdges()) {
			ends.add(e.getIdA() + "-" + e.getIdB());
		}
		return ends;
	}
}
