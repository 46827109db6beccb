/*
 * Stand-in for the carbonite library (JavaBridge), which no reachable registry serves. Storm's
 * SerializationFactory calls these two methods each time it builds a worker's Kryo; they register
 * the Clojure classes that Storm's own messages carry, each with Kryo's JavaSerializer.
 */
package carbonite;

import clojure.lang.BigInt;
import clojure.lang.Keyword;
import clojure.lang.PersistentArrayMap;
import clojure.lang.PersistentHashMap;
import clojure.lang.PersistentHashSet;
import clojure.lang.PersistentList;
import clojure.lang.PersistentTreeMap;
import clojure.lang.PersistentTreeSet;
import clojure.lang.PersistentVector;
import clojure.lang.Ratio;
import clojure.lang.Symbol;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.serializers.JavaSerializer;

public class JavaBridge {

	public static void registerPrimitives(Kryo kryo) {
		register(kryo, BigInt.class, Ratio.class, Keyword.class, Symbol.class);
	}

	public static void registerCollections(Kryo kryo) {
		register(kryo, PersistentArrayMap.class, PersistentHashMap.class, PersistentVector.class,
				PersistentList.class, PersistentHashSet.class, PersistentTreeMap.class, PersistentTreeSet.class);
	}

	private static void register(Kryo kryo, Class<?>... classes) {
		for (Class<?> c : classes) {
			// Carbonite registers its own serializers here; this stub uses JavaSerializer.
			kryo.register(c, new JavaSerializer());
		}
	}
}
