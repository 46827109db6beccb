/*
 * Brings the namespace backtype.storm.command.dev-zookeeper into the runtime when this class is
 * initialized and binds its -main function. The static block first runs __init0, then pushes
 * namespace and class-loader bindings and calls load. The finally pops those bindings so they do
 * not leak past initialization. load calls in-ns and the namespace's loading function, then runs a
 * transactional function. It ends by attaching metadata to the -main var and setting its root.
 */
package backtype.storm.command;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.Keyword;
import clojure.lang.LockingTransaction;
import clojure.lang.PersistentList;
import clojure.lang.RT;
import clojure.lang.Symbol;
import clojure.lang.Var;

import java.util.Arrays;
import java.util.concurrent.Callable;

public class dev_zookeeper__init {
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
    public static AFn const__11;

    public dev_zookeeper__init() {
        super();
    }

    public static void __init0() {
        // load calls the raw root of in-ns, ignoring any thread binding of the var itself.
        const__0 = RT.var("clojure.core", "in-ns");
        const__1 = (AFn) Symbol.intern(null, "backtype.storm.command.dev-zookeeper");
        const__2 = (AFn) Symbol.intern(null, "clojure.core");
        const__3 = RT.var("backtype.storm.command.dev-zookeeper", "-main");
        const__4 = (Keyword) RT.keyword(null, "file");
        const__5 = (Keyword) RT.keyword(null, "column");
        const__6 = Integer.valueOf(1);
        const__7 = (Keyword) RT.keyword(null, "line");
        const__8 = Integer.valueOf(20);
        const__9 = (Keyword) RT.keyword(null, "arglists");
        // The arglists entry is [& args], a variadic arity, so -main accepts any number of
        // arguments, including none.
        const__10 = PersistentList.create(Arrays.asList(
                RT.vector(Symbol.intern(null, "&"), Symbol.intern(null, "args"))));
        const__11 = (AFn) RT.map(RT.keyword(null, "arglists"),
                PersistentList.create(Arrays.asList(
                        RT.vector(Symbol.intern(null, "&"), Symbol.intern(null, "args")))),
                RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 20,
                RT.keyword(null, "file"), "backtype/storm/command/dev_zookeeper.clj");
    }

    public static void load() {
        try {
            ((IFn) const__0.getRawRoot()).invoke(const__1);
            ((IFn) new dev_zookeeper$loading__4910__auto__()).invoke();
            // The check would skip the transaction only for clojure.core. It always passes here,
            // since const__1 names dev-zookeeper.
            if (!((Symbol) const__1).equals(const__2)) {
                LockingTransaction.runInTransaction((Callable) new dev_zookeeper$fn__7055());
            }

            Var mainVar = const__3;
            mainVar.setMeta((IPersistentMap) const__11);
            // The function is bound after setMeta, so callers reading the var see its metadata
            // with the function.
            mainVar.bindRoot(new dev_zookeeper$_main());
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    static {
        try {
            __init0();
            clojure.lang.Compiler.pushNSandLoader(
                    Class.forName("backtype.storm.command.dev_zookeeper__init").getClassLoader());

            try {
                load();
            } finally {
                Var.popThreadBindings();
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows any throwable unchanged, without declaring or wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The erased cast lets any throwable escape unwrapped. The RuntimeException return type
        // exists so callers can write throw rethrow(e).
        throw (T) thrown;
    }
}
