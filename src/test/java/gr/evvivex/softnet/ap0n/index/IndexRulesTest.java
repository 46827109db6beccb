/*
 * Exercises the rules the index and the path searches depend on: Interval intersection and
 * containment, vertex and edge lifetimes in VolatileIndex with the expiry of a vertex's open
 * edges, I-N node order within a key, and how D picks search entries.
 */
package gr.evvivex.softnet.ap0n.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gr.evvivex.softnet.ap0n.graph.Edge;
import gr.evvivex.softnet.ap0n.graph.Vertex;
import gr.evvivex.softnet.ap0n.index.imp.INEdgeNode;
import gr.evvivex.softnet.ap0n.index.imp.INVersionNode;
import gr.evvivex.softnet.ap0n.utils.D;
import gr.evvivex.softnet.ap0n.utils.DEntry;
import gr.evvivex.softnet.ap0n.utils.Interval;
import gr.evvivex.softnet.ap0n.utils.PathQueryType;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/**
 * The rules that the index and both path searches rest on.
 */
public class IndexRulesTest {

	@Test
	public void intervalIntersectionAndContainment() {
		// Several intervals intersect in the latest start to the earliest end: max(2,4,0)=4 and
		// min(9,12,7)=7.
		assertEquals(new Interval(4L, 7L), Interval.getIntersection(
				Arrays.asList(new Interval(2L, 9L), new Interval(4L, 12L), new Interval(0L, 7L))));
		// Intervals that only touch at 3 still meet, in the point [3,3]; a gap from 3 to 4 gives
		// null.
		assertEquals(new Interval(3L, 3L), Interval.getIntersection(new Interval(1L, 3L), new Interval(3L, 5L)));
		assertNull(Interval.getIntersection(new Interval(1L, 3L), new Interval(4L, 5L)));
		assertNull(Interval.getIntersection(
				Arrays.asList(new Interval(1L, 3L), new Interval(4L, 5L), new Interval(0L, 9L))));
		// A null end counts as unbounded, so [10, open) with [5,20] gives [10,20]; the no-argument
		// Interval leaves [5,20] as it is.
		assertEquals(new Interval(10L, 20L), Interval.getIntersection(new Interval(10L, null), new Interval(5L, 20L)));
		assertEquals(new Interval(5L, 20L), Interval.getIntersection(new Interval(), new Interval(5L, 20L)));
		assertTrue(new Interval(10L, 21L).contains(new Interval(16L, 21L)));
		assertFalse(new Interval(10L, 20L).contains(new Interval(10L, 21L)));
		// Ends given backwards are reordered, so (5,2) equals (2,5), and equal intervals hash
		// alike.
		assertEquals(new Interval(2L, 5L), new Interval(5L, 2L));
		assertEquals(1, new HashSet<Interval>(Arrays.asList(new Interval(2L, 5L), new Interval(2L, 5L))).size());
	}

	@Test
	public void lifetimesAndTheDeletionCascade() throws Exception {
		VolatileIndex index = new VolatileIndex();
		index.addGraphNode(new Vertex("x", 1));
		index.addGraphNode(new Vertex("y", 1));
		index.addGraphNode(new Vertex("z", 1));
		index.addGraphNode(new Vertex("x", 3));
		index.addGraphEdge(new Edge("y", "x", 2));
		index.addGraphEdge(new Edge("x", "z", 2));
		// z-x names the same edge as x-z, since Edge orders its ends.
		index.expireEdge(new Edge("z", "x", 3));
		try {
			index.expireEdge(new Edge("x", "y", 1));
			fail("an edge expired before it appeared");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().startsWith("Insertion timestamp > Deletion timestamp"));
		}
		// the open edge x-y is expired with x; x-z, already gone, is left as it was
		index.expireGraphNode(new Vertex("x", 5));
		assertEquals(new Interval(2L, 5L), index.getEdgeLifetime(new Edge("x", "y", 0)));
		assertEquals(new Interval(2L, 3L), index.getEdgeLifetime(new Edge("x", "z", 0)));
		// an edge added again lives from its latest appearance
		index.addGraphEdge(new Edge("z", "y", 2));
		index.expireEdge(new Edge("y", "z", 3));
		index.addGraphEdge(new Edge("y", "z", 4));
		assertEquals(new Interval(4L, null), index.getEdgeLifetime(new Edge("y", "z", 0)));
		try {
			index.addGraphEdge(new Edge("x", "y", 6));
			fail("an edge to a deleted vertex");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().startsWith("Trying to add edge to non-existing node"));
		}
		index.addGraphNode(new Vertex("x", 8));
		// x lived from 1 until its deletion at 5, and again from its return at 8, still open.
		assertEquals(Arrays.asList(new Interval(1L, 5L), new Interval(8L, null)),
				index.getNodeLifetimes(new Vertex("x", 0)));
		VolatileIndexKey x = index.getIndexKey("x");
		// No version node lies at or before 0, so x is not alive there. At 5 the latest version
		// node is the deletion, so x counts as dead at its own deletion time.
		assertFalse(x.isAlive(0));
		assertTrue(x.isAlive(4));
		assertFalse(x.isAlive(5));
		assertTrue(x.isAlive(8));
	}

	@Test
	public void indexNodeOrder() {
		VolatileIndexKey key = new VolatileIndexKey();
		key.addNode(new INEdgeNode("b", EdgeOperation.APPEARANCE, 10));
		key.addNode(new INEdgeNode("b", EdgeOperation.DELETION, 10));
		key.addNode(new INEdgeNode("a", EdgeOperation.APPEARANCE, 10));
		// Expected order: E+c@5 first by timestamp. At 10 the version nodes precede the edge
		// nodes, and the non-deletion version precedes the deletion, because false sorts first.
		// The edge nodes follow by id, with the test expecting E-b@10 last. All six stay distinct.
		key.addNode(version("v", 10, true));
		INVersionNode first = version("v", 10, false);
		key.addNode(first);
		key.addNode(new INEdgeNode("c", EdgeOperation.APPEARANCE, 5));
		assertEquals(6, key.getNodes().size());
		assertEquals("E+c@5", key.getNodes().first().toString());
		assertSame(first, key.getNodes().higher(key.getNodes().first()));
		assertEquals("E-b@10", key.getNodes().last().toString());
	}

	@Test
	public void searchEntryOrder() {
		D d = new D();
		// late is added first but starts at 12, early is already visited, and last starts at 11;
		// getFirstNotVisited goes by insertion order, while getEarlierThan filters by start and
		// flag.
		DEntry late = new DEntry("a", new Interval(12L, 20L), false, PathQueryType.EARLIEST);
		DEntry early = new DEntry("b", Arrays.asList("a", "b"), new Interval(10L, 20L), true, PathQueryType.EARLIEST);
		DEntry last = new DEntry("c", new Interval(11L, 20L), false, PathQueryType.EARLIEST);
		d.addDEntry(late);
		d.addDEntry(early);
		d.addDEntry(last);
		assertSame(late, d.getFirstNotVisited());
		late.setVisited(true);
		assertSame(last, d.getFirstNotVisited());
		assertSame(last, d.getEarlierThan(11, false));
		// No unvisited entry starts at or before 10: late starts at 12 and last at 11.
		assertNull(d.getEarlierThan(10, false));
		assertSame(early, d.getEarlierThan(10, true, "b"));
		assertNull(d.getEarlierThan(10, true, "a"));
		assertTrue(d.contains("c"));
		assertFalse(d.contains("z"));
		assertEquals("[a, b] [10,20)", early.toString());
	}

	private static INVersionNode version(String id, long t, boolean deletion) {
		INVersionNode node = new INVersionNode();
		node.setVertex(new Vertex(id, t));
		node.setDeletion(deletion);
		return node;
	}
}
