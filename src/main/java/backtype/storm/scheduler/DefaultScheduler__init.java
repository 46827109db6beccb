/*
 * Builds the backtype.storm.scheduler.DefaultScheduler namespace when the class initializes. The
 * static block first fills the constants through __init0, then calls load with this class's loader
 * pushed as the current namespace and loader. load switches into the namespace, runs the loading
 * helper and, outside clojure.core, a transaction. It then gives each of the five vars (bad-slots,
 * slots-can-reassign, -prepare, default-schedule and -schedule) its metadata map and binds its
 * root to a function object. Any throwable is rethrown unchanged through sneakyThrow.
 */
package backtype.storm.scheduler;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IObj;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.LockingTransaction;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Util;
import clojure.lang.Var;

import java.util.Arrays;
import java.util.concurrent.Callable;

public class DefaultScheduler__init {
/**
 * Constants filled by __init0 and read by load, so they stay null until __init0 has run.
 */
public static Var const__0;
public static AFn const__1;
public static AFn const__2;
public static Var const__3;
public static Keyword const__4;
public static Keyword const__5;
public static Object const__6;
public static Keyword const__7;
public static Object const__8;
public static Keyword const__9;
public static Object const__10;
public static Keyword const__11;
public static AFn const__12;
public static Var const__13;
public static Object const__14;
public static Object const__15;
public static AFn const__16;
public static Var const__17;
public static Object const__18;
public static Object const__19;
public static AFn const__20;
public static Var const__21;
public static Object const__22;
public static Object const__23;
public static AFn const__24;
public static Var const__25;
public static Object const__26;
public static Object const__27;
public static AFn const__28;
static {
	try {
		// Must come before load, which casts and dereferences these constants and would hit nulls
		// otherwise.
		__init0();
		// Pushes thread bindings for the namespace and class loader so code loaded here resolves
		// classes through this class's loader. The finally below pops them even when load fails,
		// so they never stay on the thread.
		clojure.lang.Compiler.pushNSandLoader(Class.forName("backtype.storm.scheduler.DefaultScheduler__init").getClassLoader());
		try {
			load();
		} finally {
			Var.popThreadBindings();
		}
	}

	catch(Throwable t) {
		// Rethrows the original throwable without wrapping it or declaring it as a checked
		// exception.
		throw Util.sneakyThrow(t);
	}
}

public static void load() {
	try {
//  (in-ns 'backtype.storm.scheduler.DefaultScheduler)
		((IFn) const__0.getRawRoot()).invoke(const__1);
		((IFn) new DefaultScheduler$loading__4910__auto__()).invoke();
		// The transaction runs only when the namespace symbol differs from clojure.core, which
		// holds for this namespace.
		if(!((Symbol) const__1).equals(const__2)) {
			LockingTransaction.runInTransaction((Callable) new DefaultScheduler$fn__3636());
		}

		// Metadata is set before the root is bound, so the var already carries its arglists and
		// source position once the function becomes callable.
		Var badSlots = (Var)(const__3);
		badSlots.setMeta((IPersistentMap) const__12);
		// Binds the root value, which every thread sees unless it has a thread-local binding of
		// its own.
		badSlots.bindRoot(new backtype.storm.scheduler.DefaultScheduler$bad_slots());
		Var slotsCanReassign = (Var)(const__13);
		slotsCanReassign.setMeta((IPersistentMap) const__16);
		slotsCanReassign.bindRoot(new backtype.storm.scheduler.DefaultScheduler$slots_can_reassign());
		Var prepare = (Var)(const__17);
		prepare.setMeta((IPersistentMap) const__20);
		prepare.bindRoot(new backtype.storm.scheduler.DefaultScheduler$_prepare());
		Var defaultSchedule = (Var)(const__21);
		defaultSchedule.setMeta((IPersistentMap) const__24);
		defaultSchedule.bindRoot(new backtype.storm.scheduler.DefaultScheduler$default_schedule());
		Var schedule = (Var)(const__25);
		schedule.setMeta((IPersistentMap) const__28);
		// -schedule is bound last, after the helpers it sits beside in the namespace.
		schedule.bindRoot(new backtype.storm.scheduler.DefaultScheduler$_schedule());
	}

	catch(Throwable t) {
		throw Util.sneakyThrow(t);
	}
}

public static void __init0() {
	// The in-ns var, invoked in load with the namespace symbol to make it current.
	const__0 = RT.var("clojure.core", "in-ns");
	const__1 = ((AFn)(Symbol.intern("backtype.storm.scheduler.DefaultScheduler")));
	const__2 = ((AFn)(Symbol.intern("clojure.core")));
	const__3 = (Var)RT.var("backtype.storm.scheduler.DefaultScheduler", "bad-slots");
	const__4 = RT.keyword(null, "file");
	const__5 = RT.keyword(null, "column");
	const__6 = 1;
	const__7 = RT.keyword(null, "line");
	const__8 = 25;
	const__9 = RT.keyword(null, "arglists");
	const__10 = PersistentList.create(Arrays.asList(new Object[] { RT.vector(Symbol.intern(null, "existing-slots"), Symbol.intern(null, "num-executors"), Symbol.intern(null, "num-workers")) }));
	const__11 = RT.keyword(null, "private");
	const__12 = ((AFn)(RT.map(const__9, PersistentList.create(Arrays.asList(new Object[] { RT.vector(Symbol.intern(null, "existing-slots"), Symbol.intern(null, "num-executors"), Symbol.intern(null, "num-workers")) })), const__5, const__6, const__11, Boolean.TRUE, const__7, const__8, const__4, "backtype/storm/scheduler/DefaultScheduler.clj")));
	const__13 = (Var)RT.var("backtype.storm.scheduler.DefaultScheduler", "slots-can-reassign");
	const__14 = 42;
	// The argument symbols carry :tag metadata, here cluster tagged Cluster, which Clojure uses as
	// a type hint.
	const__15 = ((Object) PersistentList.create(Arrays.asList(new Object[] { RT.vector(((IObj) Symbol.intern(null, "cluster")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "tag"), Symbol.intern(null, "Cluster"))), Symbol.intern(null, "slots")) })));
	const__16 = ((AFn)(RT.map(const__9, PersistentList.create(Arrays.asList(new Object[] { RT.vector(((IObj) Symbol.intern(null, "cluster")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "tag"), Symbol.intern(null, "Cluster"))), Symbol.intern(null, "slots")) })), const__5, const__6, const__7, const__14, const__4, "backtype/storm/scheduler/DefaultScheduler.clj")));
	const__17 = (Var)RT.var("backtype.storm.scheduler.DefaultScheduler", "-prepare");
	const__18 = 51;
	const__19 = ((Object) PersistentList.create(Arrays.asList(new Object[] { RT.vector(Symbol.intern(null, "this"), Symbol.intern(null, "conf")) })));
	const__20 = ((AFn)(RT.map(const__9, PersistentList.create(Arrays.asList(new Object[] { RT.vector(Symbol.intern(null, "this"), Symbol.intern(null, "conf")) })), const__5, const__6, const__7, const__18, const__4, "backtype/storm/scheduler/DefaultScheduler.clj")));
	const__21 = (Var)RT.var("backtype.storm.scheduler.DefaultScheduler", "default-schedule");
	const__22 = 54;
	const__23 = ((Object) PersistentList.create(Arrays.asList(new Object[] { RT.vector(((IObj) Symbol.intern(null, "topologies")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "tag"), Symbol.intern(null, "Topologies"))), ((IObj) Symbol.intern(null, "cluster")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "tag"), Symbol.intern(null, "Cluster")))) })));
	const__24 = ((AFn)(RT.map(const__9, PersistentList.create(Arrays.asList(new Object[] { RT.vector(((IObj) Symbol.intern(null, "topologies")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "tag"), Symbol.intern(null, "Topologies"))), ((IObj) Symbol.intern(null, "cluster")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "tag"), Symbol.intern(null, "Cluster")))) })), const__5, const__6, const__7, const__22, const__4, "backtype/storm/scheduler/DefaultScheduler.clj")));
	const__25 = (Var)RT.var("backtype.storm.scheduler.DefaultScheduler", "-schedule");
	const__26 = 76;
	const__27 = ((Object) PersistentList.create(Arrays.asList(new Object[] { RT.vector(Symbol.intern(null, "this"), ((IObj) Symbol.intern(null, "topologies")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "tag"), Symbol.intern(null, "Topologies"))), ((IObj) Symbol.intern(null, "cluster")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "tag"), Symbol.intern(null, "Cluster")))) })));
	const__28 = ((AFn)(RT.map(const__9, PersistentList.create(Arrays.asList(new Object[] { RT.vector(Symbol.intern(null, "this"), ((IObj) Symbol.intern(null, "topologies")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "tag"), Symbol.intern(null, "Topologies"))), ((IObj) Symbol.intern(null, "cluster")).withMeta((IPersistentMap) RT.map(RT.keyword(null, "tag"), Symbol.intern(null, "Cluster")))) })), const__5, const__6, const__7, const__26, const__4, "backtype/storm/scheduler/DefaultScheduler.clj")));
}

}
