/*
 * Tests the Storm topology at three levels: a full local run through Topology.main with its output
 * captured, two IndexBolts driven directly, and QueryExecutor's stages against those bolts.
 * Harness stands in for the collector of both bolts. It feeds them the GRAPH10 updates routed as
 * DataSpout routes them, and after each update it delivers the internal requests that the bolts
 * send each other until none are left. External requests are run on one bolt, and the last
 * response that bolt emitted is returned, so tests can inspect edges, snapshots and query answers
 * per task.
 */
package topology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import Messages.ExternalRequest;
import Messages.ExternalRequestType;
import Messages.ExternalResponse;
import Messages.InternalRequest;
import Messages.InternalRequestType;

import backtype.storm.task.IOutputCollector;
import backtype.storm.task.OutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.tuple.Tuple;

import bolts.IndexBolt;

import gr.evvivex.softnet.ap0n.graph.Edge;
import gr.evvivex.softnet.ap0n.graph.Snapshot;
import gr.evvivex.softnet.ap0n.utils.Interval;
import gr.evvivex.softnet.ap0n.utils.PathQueryType;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.Test;

import spouts.Graph10History;
import utils.HashFunctions;
import utils.IOutputCollectorAdapter;
import utils.QueryExecutor;

public class TopologyTest {

	/**
	 * Both the local run and the direct Harness check must produce this exact text from the
	 * snapshots of the index tasks at 12, merged.
	 */
	private static final String SNAPSHOT_AT_12 = "Snapshot at 12: 10 vertices [a@10{0=1}, b@10{0=1}, c@10{0=1}, "
			+ "d@12{0=2}, e@12{0=2}, f@10{0=1}, g@10{0=1}, h@10{0=1}, i@10{0=1}, j@10{0=1}], 12 edges [a-b@10, "
			+ "a-c@10, a-d@14, a-g@10, b-d@14, e-g@10, e-j@10, f-g@10, g-j@10, h-i@12, h-j@10, i-j@12]";

	/** Topology.main in local mode, with config.properties's three index tasks. */
	@Test(timeout = 180000)
	public void localTopologyAnswersTheSixQueries() throws Exception {
		// stdout and stderr share one buffer, so stack traces and answers interleave in the order
		// they were printed.
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream capture = new PrintStream(printed, true);
		PrintStream out = System.out;
		PrintStream err = System.err;
		System.setOut(capture);
		System.setErr(capture);
		String text;
		try {
			Topology.main(new String[0]);
			// Polls every 500 ms; split with -1 keeps trailing parts, so five "\nQ: " occurrences
			// give six parts, and the loop also waits for the snapshot line; the test timeout
			// bounds the wait.
			do {
				Thread.sleep(500);
				text = printed.toString("UTF-8");
			} while (text.split("\nQ: ", -1).length < 6 || !text.contains("Snapshot at 12"));
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		for (String answer : new String[] { "Q: <j,d [10,14) SHORTEST: [j, g, a, d] [10,14)",
				"Q: <z,e [10,21) REACHABILITY: [e, g, f, z] [16,21)", "Q: <b,h [10,21) SHORTEST: [b, k, h] [20,21)",
				"Q: <j,d [10,20) CONTINUOUS: NO PATH FOUND!", "Q: <j,d [10,14) CONTINUOUS: [j, g, a, d] [10,14)",
				"Found 3 index parts", SNAPSHOT_AT_12 }) {
			assertTrue(answer + " in\n" + text, text.contains(answer));
		}
		// Any logged error or stack frame from the bolt or pellefen packages fails the run, even
		// when every answer was found.
		assertFalse(text, text.contains("ERROR") || text.contains("\tat bolts.") || text.contains("\tat pellefen."));
	}

	/** Index tasks 1 and 2 as IndexBolts, fed GRAPH10 as DataSpout routes it. */
	@Test
	public void partitionedIndexHostsEdgesAndCascadesDeletions() {
		Harness index = new Harness();
		index.feedGraph10();
		// At least one edge had to be recorded on a second task, which only happens through an
		// internal request.
		assertTrue(index.internalRequests.contains(InternalRequestType.ADD_IN_EDGE));
		// d (task 1) is deleted at 14: its edge a-d lives on a's task 2
		assertTrue(index.internalRequests.contains(InternalRequestType.EXPIRE_EDGE_FROM_IE));

		// Set.add returns false on a repeat, so each edge with its interval must be reported by
		// exactly one task.
		Set<String> all = new HashSet<String>();
		for (int task : index.tasks) {
			for (Map.Entry<Edge, Interval> e : index.ask(task, ExternalRequestType.ALIVE_EDGES, 12, 12).getEdges()
					.entrySet()) {
				// The answering task must be the one HashFunctions.he assigns to that edge.
				assertEquals(task, HashFunctions.he(e.getKey(), index.tasks));
				assertTrue(all.add(e.getKey().getIdA() + "-" + e.getKey().getIdB() + " " + e.getValue()));
			}
		}
		// A null end means the edge is still alive; a-d and b-d end at 14, when d is deleted.
		assertEquals(new HashSet<String>(Arrays.asList("a-b [10,null)", "a-c [10,null)", "a-d [10,14)", "a-g [10,null)",
				"b-d [10,14)", "e-g [10,null)", "e-j [10,null)", "f-g [10,null)", "g-j [10,null)", "h-i [12,null)",
				"h-j [10,null)", "i-j [12,null)")), all);

		// Task 2's snapshot is merged into task 1's, giving the whole graph.
		Snapshot at12 = index.ask(1, ExternalRequestType.SNAPSHOT, 12, 12).getSnapshot();
		at12.mergeSnapshot(index.ask(2, ExternalRequestType.SNAPSHOT, 12, 12).getSnapshot());
		assertEquals(SNAPSHOT_AT_12, at12.toString());
		Snapshot at14 = index.ask(1, ExternalRequestType.SNAPSHOT, 14, 14).getSnapshot();
		at14.mergeSnapshot(index.ask(2, ExternalRequestType.SNAPSHOT, 14, 14).getSnapshot());
		// At 14, the deletion of d must have reached both tasks.
		assertFalse(at14.toString(), at14.toString().contains("d@"));

		// b-c, added at 14 and deleted at 16, is added again: its lifetime starts anew
		int host = HashFunctions.he(new Edge("b", "c", 21), index.tasks);
		index.send(host, "sData", "fUpdate", new Edge("b", "c", 21), "fOperation", true, "fTimestamp", 21L);
		assertEquals(new Interval(21L, null),
				index.ask(host, ExternalRequestType.ALIVE_EDGES, 21, 21).getEdges().get(new Edge("b", "c", 0)));

		// a snapshot that fails on a task still gets its answer, without a snapshot
		index.response = null;
		// A request with a default Interval is what makes the snapshot fail on task 1.
		ExternalResponse failed = index.answer(new Object[] { 1, "sRequestBroadcast",
				new ExternalRequest(ExternalRequestType.SNAPSHOT, new Interval(), UUID.randomUUID(), 9, 2) });
		assertEquals(ExternalRequestType.SNAPSHOT, failed.getExternalRequestType());
		assertNull(failed.getSnapshot());
	}

	/** utils.QueryExecutor's two stages against the two index tasks. */
	@Test
	public void queryExecutorStages() {
		Harness index = new Harness();
		index.feedGraph10();
		final List<Object[]> sent = new ArrayList<Object[]>();
		// Plain emits are recorded with a null task, so broadcasts can be told apart from direct
		// sends.
		IOutputCollectorAdapter adapter = new IOutputCollectorAdapter() {
			public List<Integer> emit(String streamId, Object tuple) {
				sent.add(new Object[] { null, streamId, tuple });
				return null;
			}

			public void emitDirect(int taskId, String streamId, Object tuple) {
				sent.add(new Object[] { taskId, streamId, tuple });
			}
		};
		QueryExecutor qe = new QueryExecutor(UUID.randomUUID(), adapter, index.tasks, 9, new Interval(10L, 21L), "z",
				"e", PathQueryType.REACHABILITY);
		qe.execute();
		// execute sends one unicast key request per endpoint, the first to z's task.
		assertEquals(2, sent.size());
		assertEquals(Arrays.asList(HashFunctions.h("z", index.tasks), "sRequestUnicast"),
				Arrays.asList(sent.get(0)).subList(0, 2));

		// KEY_B alone: nothing yet; with KEY_A, one broadcast over the keys' common lifetime
		ExternalResponse keyB = index.answer(sent.get(1));
		ExternalResponse keyA = index.answer(sent.get(0));
		sent.clear();
		assertNull(qe.processResponse(keyB));
		assertTrue(sent.isEmpty());
		assertNull(qe.processResponse(keyA));
		assertEquals(1, qe.getExecutionStage());
		// Once the stage has left 0, a second execute throws.
		try {
			qe.execute();
			fail("execute ran again after the keys were in");
		} catch (RuntimeException e) {
			assertEquals("execute called while executionStage != 0", e.getMessage());
		}
		ExternalRequest broadcast = (ExternalRequest) sent.get(0)[2];
		// The broadcast goes to every index task, with the keys' overlap [14,21) and 2 expected
		// responses, one per task.
		assertEquals(Arrays.asList(null, "sRequestBroadcast", new Interval(14L, 21L), 2),
				Arrays.asList(sent.get(0)[0], sent.get(0)[1], broadcast.getInterval(),
						broadcast.getExpectedResponsesCount()));

		// the search runs once every index task has answered; e, the earlier-born, is the start
		assertNull(qe.processResponse(index.answer(new Object[] { 1, "sRequestBroadcast", broadcast })));
		assertEquals("[e, g, f, z] [16,21)",
				qe.processResponse(index.answer(new Object[] { 2, "sRequestBroadcast", broadcast })));
	}

	/**
	 * IndexBolts for tasks 1 and 2 with a recording collector: internal requests are delivered to
	 * their task at once, external responses are kept.
	 */
	private static class Harness implements IOutputCollector {
		/**
		 * Fixed task ids 1 and 2; every TopologyContext in this class maps nIndexBolt to them.
		 */
		final List<Integer> tasks = Arrays.asList(1, 2);
		final Map<Integer, IndexBolt> bolts = new HashMap<Integer, IndexBolt>();
		/**
		 * FIFO of {target task, InternalRequest} pairs emitted but not yet delivered.
		 */
		final Deque<Object[]> internal = new ArrayDeque<Object[]>();
		final List<InternalRequestType> internalRequests = new ArrayList<InternalRequestType>();
		/**
		 * The last external response emitted by any bolt, overwritten by each new one.
		 */
		ExternalResponse response;

		Harness() {
			for (int task : tasks) {
				IndexBolt bolt = new IndexBolt();
				// Each bolt gets its own task id, and its OutputCollector routes every emit back
				// into this Harness.
				bolt.prepare(null, new TopologyContext(null, null, null, Collections.singletonMap("nIndexBolt", tasks),
						null, null, null, null, task, null, null, null, null, null, null, null), new OutputCollector(this));
				bolts.put(task, bolt);
			}
		}

		void feedGraph10() {
			for (Object[] u : Graph10History.emit(1, 2)) {
				send((Integer) u[3], "sData", "fUpdate", u[0], "fOperation", u[1], "fTimestamp", u[2]);
				// Internal requests are drained before the next update, and requests raised while
				// one is being handled are queued and delivered in the same loop, so cascades
				// finish first.
				while (!internal.isEmpty()) {
					Object[] request = internal.poll();
					internalRequests.add(((InternalRequest) request[1]).getInternalRequestType());
					send((Integer) request[0], "sInternalRequest", "fRequest", request[1]);
				}
			}
		}

		ExternalResponse ask(int task, ExternalRequestType type, long ts, long te) {
			// The 9 and 2 match what emitDirect asserts for responses and the two index tasks.
			ExternalRequest request = new ExternalRequest(type, new Interval(ts, te), UUID.randomUUID(), 9, 2);
			return answer(new Object[] { task, "sRequestBroadcast", request });
		}

		/** Delivers a recorded {task, stream, request} and returns the task's response. */
		ExternalResponse answer(Object[] sent) {
			// If the bolt emits no response, the previous value of response is returned.
			send((Integer) sent[0], (String) sent[1], "fExternalRequest", sent[2]);
			return response;
		}

		/**
		 * Fields alternate name and value; an odd count throws. The proxy answers
		 * getSourceStreamId with the stream, and every other call with the value for its first
		 * argument, so bolts can read fields only by name.
		 */
		void send(int task, final String stream, Object... fields) {
			final Map<Object, Object> values = new HashMap<Object, Object>();
			for (int i = 0; i < fields.length; i += 2) {
				values.put(fields[i], fields[i + 1]);
			}
			bolts.get(task).execute((Tuple) Proxy.newProxyInstance(Tuple.class.getClassLoader(),
					new Class<?>[] { Tuple.class },
					(proxy, method, args) -> method.getName().equals("getSourceStreamId") ? stream : values.get(args[0])));
		}

		public void emitDirect(int taskId, String streamId, Collection<Tuple> anchors, List<Object> tuple) {
			// Internal requests are queued for feedGraph10 instead of being delivered here;
			// anything else must be an external response addressed to task 9.
			if (streamId.equals("sInternalRequest")) {
				internal.add(new Object[] { taskId, tuple.get(0) });
			} else {
				assertEquals(9, taskId);
				response = (ExternalResponse) tuple.get(0);
			}
		}

		public List<Integer> emit(String streamId, Collection<Tuple> anchors, List<Object> tuple) {
			throw new AssertionError("index tasks emit direct only");
		}

		public void ack(Tuple input) {
		}

		public void fail(Tuple input) {
		}

		public void reportError(Throwable error) {
			// Errors a bolt reports are rethrown, so they fail the test instead of being lost.
			throw new AssertionError(error);
		}
	}
}
