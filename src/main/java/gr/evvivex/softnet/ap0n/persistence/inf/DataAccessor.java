/*
 * Declares storage for VolatileIndexKey objects: initialize and shutdown around use, lookup and
 * store by id, list every key, and clear.
 */
package gr.evvivex.softnet.ap0n.persistence.inf;

import gr.evvivex.softnet.ap0n.index.VolatileIndexKey;

import java.util.List;

public interface DataAccessor {
	void initialize() throws Exception;

	void shutdown() throws Exception;

	VolatileIndexKey fetchIndexKey(String id) throws Exception;

	void storeIndexKey(VolatileIndexKey key) throws Exception;

	List<VolatileIndexKey> fetchIndex() throws Exception;

	void clear() throws Exception;
}
