/*
 * Keeps index keys in a HashMap keyed by each key's id, with lifecycle methods that do nothing;
 * nothing outlives the object.
 */
package gr.evvivex.softnet.ap0n.persistence.imp;

import gr.evvivex.softnet.ap0n.index.VolatileIndexKey;
import gr.evvivex.softnet.ap0n.persistence.inf.DataAccessor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

// Very simple in-memory storage
public class MemmoryDataAccessor implements DataAccessor {
	private Map<String, VolatileIndexKey> index = new HashMap<String, VolatileIndexKey>();

	public MemmoryDataAccessor() {
	}

	@Override
	public void initialize() {
	}

	@Override
	public void shutdown() throws Exception {
	}

	@Override
	public VolatileIndexKey fetchIndexKey(String id) throws Exception {
		return index.get(id);
	}

	@Override
	public void storeIndexKey(VolatileIndexKey key) throws Exception {
		// Storing a key whose id is already present replaces the earlier key.
		index.put(key.getId(), key);
	}

	@Override
	public List<VolatileIndexKey> fetchIndex() {
		// Returns a new list in the map's unspecified order, so callers can change it without
		// touching the map.
		List<VolatileIndexKey> res = new LinkedList<VolatileIndexKey>();
		res.addAll(index.values());
		return res;
	}

	@Override
	public void clear() throws Exception {
		index.clear();
	}

}
