package utils;

import backtype.storm.task.OutputCollector;
import backtype.storm.tuple.Values;

import java.util.List;

/**
 * An adapter class for the Storm bolts OutputCollectors.
 * Used to share the output collection logic between 
 * the Storm bolts and the user defined logic classes.
 */
public class OutputCollectorAdapter implements IOutputCollectorAdapter {

	/**
	 * Every tuple is wrapped as a single-field Values, so each stream declares exactly one field.
	 */
	private OutputCollector collector;
		
	/**
	 * The constructor 
	 * @param collector An OutputCollector object
	 */
	public OutputCollectorAdapter(OutputCollector collector) {
		this.collector = collector;
	}
	
	/**
	 * Returns the receiving task ids as reported by Storm.
	 */
	@Override
	public List<Integer> emit(String streamId, Object tuple) {
		return collector.emit(streamId, new Values(tuple));
	}

	/**
	 * Sends to one chosen task only.
	 */
	@Override
	public void emitDirect(int taskId, String streamId, Object tuple) {
		collector.emitDirect(taskId, streamId, new Values(tuple));		
	}

}
