package spouts;

import backtype.storm.spout.ISpoutOutputCollector;
import backtype.storm.spout.SpoutOutputCollector;
import backtype.storm.task.TopologyContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Test helper: the GRAPH10 history exactly as DataSpout emits it, each update as
 * {Vertex or Edge, Boolean isAddition, Long timestamp, Integer target index task}.
 */
public class Graph10History {

	/**
	 * Runs DataSpout's five batches against the given index task ids and records what it emits.
	 */
	public static List<Object[]> emit(Integer... indexTasks) {
		final List<Object[]> updates = new ArrayList<Object[]>();
		// Only the nIndexBolt component's task ids are set; they are the targets DataSpout emits
		// to.
		TopologyContext context = new TopologyContext(null, null, null,
				Collections.singletonMap("nIndexBolt", Arrays.asList(indexTasks)), null, null, null, null, null,
				null, null, null, null, null, null, null);
		DataSpout spout = new DataSpout();
		spout.open(null, context, new SpoutOutputCollector(new ISpoutOutputCollector() {
			public List<Integer> emit(String streamId, List<Object> tuple, Object messageId) {
				// Any emit that is not direct fails the caller.
				throw new AssertionError("DataSpout emits direct only");
			}

			public void emitDirect(int taskId, String streamId, List<Object> tuple, Object messageId) {
				// Index 3 holds the task the update was sent to; the message id is dropped.
				updates.add(new Object[] { tuple.get(0), tuple.get(1), tuple.get(2), taskId });
			}

			public void reportError(Throwable error) {
			}
		}));
		// One call per batch.
		for (int i = 0; i < 5; i++) {
			spout.nextTuple();
		}
		return updates;
	}
}
