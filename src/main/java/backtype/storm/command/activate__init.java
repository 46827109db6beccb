/*
 * Loads the Clojure namespace backtype.storm.command.activate when this class is initialized and
 * installs its -main function. The static block fills the constants through __init0, pushes
 * namespace and class-loader bindings, and then calls load. The finally pops those bindings even
 * when load fails. load switches namespaces with in-ns, runs the namespace's loading function, and
 * runs a further function inside an STM transaction. It then sets metadata on the -main var and
 * binds its root.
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

/**
 * The public static fields start null and are filled once, by __init0, before load reads any of
 * them.
 */
public class activate__init {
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

    public activate__init() {
        super();
    }

    public static void __init0() {
        // load calls the raw root of this var directly, so any dynamic binding of in-ns is
        // bypassed.
        const__0 = RT.var("clojure.core", "in-ns");
        const__1 = (AFn) Symbol.intern(null, "backtype.storm.command.activate");
        const__2 = (AFn) Symbol.intern(null, "clojure.core");
        const__3 = RT.var("backtype.storm.command.activate", "-main");
        const__4 = (Keyword) RT.keyword(null, "file");
        const__5 = (Keyword) RT.keyword(null, "column");
        const__6 = Integer.valueOf(1);
        const__7 = (Keyword) RT.keyword(null, "line");
        const__8 = Integer.valueOf(20);
        const__9 = (Keyword) RT.keyword(null, "arglists");
        const__10 = PersistentList
                .create(Arrays.asList(RT.vector(Symbol.intern(null, "name"))));
        const__11 = (AFn) RT
                .map(RT.keyword(null, "arglists"),
                        PersistentList
                                .create(Arrays.asList(RT.vector(Symbol.intern(null, "name")))),
                        RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 20,
                        RT.keyword(null, "file"), "backtype/storm/command/activate.clj");
    }

    public static void load() {
        try {
            ((IFn) const__0.getRawRoot()).invoke(const__1);
            ((IFn) new activate$loading__4910__auto__()).invoke();
            // This step is skipped only for the clojure.core namespace. const__1 is a different
            // symbol here, so the transaction always runs.
            if (!((Symbol) const__1).equals(const__2)) {
                LockingTransaction.runInTransaction((Callable) new activate$fn__7059());
            }

            Var mainVar = const__3;
            // Metadata is set before the root binding, so -main never holds a function without its
            // arglists.
            mainVar.setMeta((IPersistentMap) const__11);
            mainVar.bindRoot(new activate$_main());
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    static {
        try {
            __init0();
            clojure.lang.Compiler.pushNSandLoader(
                    Class.forName("backtype.storm.command.activate__init").getClassLoader());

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
        throw (T) thrown;
    }
}
