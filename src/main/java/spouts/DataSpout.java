/*
 * Feeds a fixed script of graph changes into the topology, one timestamped batch per nextTuple
 * call. open loads the ordered batch timestamps for the scenario picked by mode and looks up the
 * task ids of the nIndexBolt component. nextTuple takes the first remaining timestamp and runs the
 * matching emitter. That emitter builds Vertex and Edge objects stamped with the timestamp and
 * sends each one to the task that HashFunctions.hv or he returns for it from those ids. Once every
 * timestamp is used up, the spout emits nothing more.
 */
package spouts;

import backtype.storm.spout.SpoutOutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.topology.OutputFieldsDeclarer;
import backtype.storm.topology.base.BaseRichSpout;
import backtype.storm.tuple.Fields;
import backtype.storm.tuple.Values;
import backtype.storm.utils.Utils;

import gr.evvivex.softnet.ap0n.graph.Edge;
import gr.evvivex.softnet.ap0n.graph.Vertex;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import utils.HashFunctions;

/**
 * Spout that emmits updates.
 */
public class DataSpout extends BaseRichSpout {
	
	/**
	 * Set in open and shared by every emitter method, so no emitter may run before open.
	 */
	private SpoutOutputCollector collector;
	/**
	 * A compile-time constant read in both open and nextTuple. Switching to the paper scenario
	 * means editing this value, and the timestamps loaded in open must then match the branches
	 * tested in nextTuple.
	 */
	private final static String mode = "GRAPH10";
	/**
	 * Timestamps of the batches not yet emitted, consumed from the front. The list shrinks by one
	 * on each productive nextTuple call.
	 */
	private List<Long> timestamps;
	/**
	 * Task ids of the nIndexBolt component, the only targets passed to hv and he when each tuple's
	 * destination is chosen.
	 */
	private List<Integer> taskIds;
	
	@Override
	public void open(Map conf, TopologyContext context, SpoutOutputCollector collector) {
		this.collector = collector;
		// The component id must match the name given to the bolt when the topology is built, or
		// these ids will not belong to it.
		taskIds = context.getComponentTasks("nIndexBolt");
		timestamps = new LinkedList<>();
		// Each timestamp added here needs its own branch in nextTuple. The if chains there have no
		// final else, so a timestamp without a branch is removed and slept on but emits nothing.
		if ("GRAPH10".equals(mode)) {
			timestamps.add(10L);
			timestamps.add(12L);
			timestamps.add(14L);
			timestamps.add(16L);
			timestamps.add(20L);
		} else {
			timestamps.add(15L);
			timestamps.add(20L);
			timestamps.add(25L);
			timestamps.add(26L);
			timestamps.add(30L);
		}
	}

	@Override
	public void nextTuple() {
		// With no batches left it returns at once, without the 500 ms sleep, on every later call.
		if (timestamps.size() == 0) {
			return;
		}
		// In GRAPH10 mode, five successive calls remove 10, 12, 14, 16 and 20 in that order. A
		// sixth call hits the empty check above.
		Long t = timestamps.remove(0);
		if ("GRAPH10".equals(mode)) {
			// t is a Long, so comparing it with an int literal unboxes it and compares numeric
			// values, not references.
			if (t == 10) {
				graph10emit10();
			} else if (t == 12) {
				graph10emit12();
			} else if (t == 14) {
				graph10emit14();
			} else if (t == 16) {
				graph10emit16();
			} else if (t == 20) {
				graph10emit20();
			}
		} else {
			if (t == 15) {
				paperEmit15();
			} else if (t == 20) {
				paperEmit20();
			} else if (t == 25) {
				paperEmit25();
			} else if (t == 26) {
				paperEmit26();
			} else if (t == 30) {
				paperEmit30();
			}
		}
		// Spaces the batches 500 ms apart. Each whole batch is emitted inside a single call before
		// this pause.
		Utils.sleep(500L);
	}
	
	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		// Each tuple carries the Vertex or Edge, a boolean that is true for add or update and
		// false for delete, and the batch timestamp. The stream is direct: every tuple is sent with
		// emitDirect.
		declarer.declareStream("sData", true, new Fields("fUpdate", "fOperation", "fTimestamp"));
	}
	
	
	
	/**
	 * Initial batch at timestamp 10: ten vertices a to j, each with "1" in attribute slot 0, then
	 * twelve edges, all sent as additions.
	 */
	private void graph10emit10() {
		Long t = 10L;
		// The same Vertex variable is reassigned for each node, so every emitted tuple holds a
		// distinct object.
		Vertex n = new Vertex("a", t);
		n.setAttributes(0,"1");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("b", t);
		n.setAttributes(0,"1");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("c", t);
		n.setAttributes(0,"1");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("d", t);
		n.setAttributes(0,"1");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("e", t);
		n.setAttributes(0,"1");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("f", t);
		n.setAttributes(0,"1");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("g", t);
		n.setAttributes(0,"1");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("h", t);
		n.setAttributes(0,"1");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("i", t);
		n.setAttributes(0,"1");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("j", t);
		n.setAttributes(0,"1");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		
		// Edges are emitted after all vertices of the batch, and every endpoint used here was sent
		// as a vertex above.
		Edge e = new Edge("a", "b", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
		e = new Edge("a", "c", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
		e = new Edge("a", "d", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
		e = new Edge("b", "d", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
		e = new Edge("g", "a", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
		e = new Edge("f", "g", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
		e = new Edge("f", "i", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
		e = new Edge("e", "g", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
		e = new Edge("j", "e", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
		e = new Edge("j", "g", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
		e = new Edge("g", "h", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
		e = new Edge("h", "j", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
	}
	
	/**
	 * Batch 12 resends d and e with attribute value "2" as updates, removes two edges from batch
	 * 10 and adds two edges into i.
	 */
	private void graph10emit12() {
		Long t = 12L;
		Vertex n = new Vertex("d", t);
		n.setAttributes(0,"2");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("e", t);
		n.setAttributes(0,"2");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		
		Edge e = new Edge("f", "i", t);
		// false marks a delete. Edge f to i was added at timestamp 10 and is removed here.
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, false, t));
		e = new Edge("g", "h", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, false, t));
		// Edges h to i and j to i are new at this timestamp. Their endpoints all date from batch
		// 10.
		e = new Edge("h", "i", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
		e = new Edge("j", "i", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
	}
	
	/**
	 * Batch 14 updates h, i, e, a and b, deletes d, adds the new vertex z and adds edge b to c.
	 */
	private void graph10emit14() {
		Long t = 14L;
		Vertex n = new Vertex("h", t);
		n.setAttributes(0,"2");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("i", t);
		n.setAttributes(0,"2");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("e", t);
		// Vertex e's slot 0 value climbs with each resend: "1" at 10, "2" at 12, "3" here, "4" at
		// 16 and "5" at 20.
		n.setAttributes(0,"3");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("a", t);
		n.setAttributes(0,"2");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("b", t);
		n.setAttributes(0,"2");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("d", t);
		n.setAttributes(0,"1");
		// Deletes vertex d. The tuple carries "1" in slot 0, although d's last update at 12 set
		// "2".
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, false, t));
		// z first appears at this timestamp, so edges touching it can only appear in later
		// batches, as z to f does at 16.
		n = new Vertex("z", t);
		n.setAttributes(0,"1");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		
		Edge e = new Edge("b", "c", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
	}
	
	/**
	 * Batch 16 updates h, e, g, f and c, adds f to b and z to f, and removes the b to c edge added
	 * at 14.
	 */
	private void graph10emit16() {
		Long t = 16L;
		Vertex n = new Vertex("h", t);
		n.setAttributes(0,"3");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("e", t);
		n.setAttributes(0,"4");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("g", t);
		n.setAttributes(0,"2");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("f", t);
		n.setAttributes(0,"2");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("c", t);
		n.setAttributes(0,"2");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		
		Edge e = new Edge("f", "b", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
		// Edge b to c exists only from 14 to 16 in this script.
		e = new Edge("b", "c", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, false, t));
		e = new Edge("z", "f", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
	}
	
	/**
	 * Last GRAPH10 batch at 20: updates j, i, e and a, adds the new vertex k with edges to h and
	 * b, and removes f to b.
	 */
	private void graph10emit20() {
		Long t = 20L;
		Vertex n = new Vertex("j", t);
		n.setAttributes(0,"2");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("k", t);
		n.setAttributes(0,"1");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("i", t);
		n.setAttributes(0,"3");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("e", t);
		n.setAttributes(0,"5");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("a", t);
		n.setAttributes(0,"3");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		
		Edge e = new Edge("k", "h", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
		e = new Edge("k", "b", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
		// Edge f to b, added at 16, is deleted in the same batch that links k to b.
		e = new Edge("f", "b", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, false, t));
		
	}
	
	
	/**
	 * First batch of the paper scenario at timestamp 15: eight vertices g, m, a, f, h, y, t and i
	 * with various slot 0 values, then six edges linking most of them.
	 */
	private void paperEmit15() {
		Long t = 15L;		//vertices
		Vertex n = new Vertex("g", t);
		n.setAttributes(0,"2");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("m", t);
		n.setAttributes(0,"1");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("a", t);
		n.setAttributes(0,"2");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("f", t);
		n.setAttributes(0,"1");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("h", t);
		n.setAttributes(0,"1");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("y", t);
		n.setAttributes(0,"3");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("t", t);
		n.setAttributes(0,"1");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("i", t);
		n.setAttributes(0,"1");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		
		Edge e = new Edge("a", "f", t);			//edges
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
		e = new Edge("a", "m", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
		e = new Edge("m", "g", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
		e = new Edge("g", "h", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
		// Vertex i gets no edge in this batch. Its first edge, g to i, arrives at 20.
		e = new Edge("g", "y", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
		e = new Edge("y", "t", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
	}

	
	/**
	 * Batch 20 of the paper scenario updates g and f, adds m to f and g to i, and deletes g to h
	 * from batch 15.
	 */
	private void paperEmit20() {
		Long t = 20L;		//vertices
		Vertex n = new Vertex("g", t);
		n.setAttributes(0,"3");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("f", t);
		n.setAttributes(0,"2");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		
		Edge e = new Edge("m", "f", t);			//edges
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
		e = new Edge("g", "i", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
		e = new Edge("g", "h", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, false, t));
	}

	/**
	 * Batch 25 updates m and a, adds a to g and removes m to g from batch 15.
	 */
	private void paperEmit25() {
		Long t = 25L;		//vertices
		Vertex n = new Vertex("m", t);
		n.setAttributes(0,"2");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("a", t);
		n.setAttributes(0,"3");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		
		Edge e = new Edge("a", "g", t);			//edges
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
		e = new Edge("m", "g", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, false, t));
	}
	
	/**
	 * Batch 26 deletes only vertex f. Edges a to f from 15 and m to f from 20 are not deleted in
	 * this batch.
	 */
	private void paperEmit26() {
		Long t = 26L;		//vertices
		// No attribute is set on this vertex. The delete tuple carries only the name and the
		// timestamp.
		Vertex n = new Vertex("f", t);
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, false, t));
	}

	/**
	 * Final paper batch at 30 updates i and t and adds two new edges into t, from a and from m.
	 */
	private void paperEmit30() {
		Long t = 30L;		//vertices
		Vertex n = new Vertex("i", t);
		n.setAttributes(0,"2");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		n = new Vertex("t", t);
		n.setAttributes(0,"2");
		collector.emitDirect(HashFunctions.hv(n, taskIds), "sData", new Values(n, true, t));
		
		Edge e = new Edge("a", "t", t);			//edges
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
		e = new Edge("m", "t", t);
		collector.emitDirect(HashFunctions.he(e, taskIds), "sData", new Values(e, true, t));
	}
}
