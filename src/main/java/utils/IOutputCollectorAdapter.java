package utils;

import java.util.List;

/**
 * An adapter interface for the Storm bolts OutputCollectors.
 * Used to share the output collection logic between 
 * the Storm bolts and the user defined logic classes.
 *
 */
public interface IOutputCollectorAdapter {
	/**
	 * Returns the ids of the tasks that received the tuple.
	 */
	List<Integer> emit(String streamId, Object tuple);
	/**
	 * The task id must belong to a consumer that subscribes to the stream with direct grouping.
	 */
	void emitDirect(int taskId, String streamId, Object tuple);
}
