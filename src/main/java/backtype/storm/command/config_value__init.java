/*
 * Loads the namespace backtype.storm.command.config-value during class initialization and binds
 * its -main var to a compiled function object. __init0 must run first because load reads the const
 * fields it sets. The static block wraps load between pushNSandLoader and Var.popThreadBindings,
 * so the current-namespace change made by in-ns stays inside that binding frame. Inside load, the
 * loading function runs first, then the transactional step, and the -main metadata and root last.
 */
package backtype.storm.command;

import clojure.lang.AFn;
import clojure.lang.IFn;
import clojure.lang.IObj;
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
 * All constants are interned symbols, vars, keywords or literal collections built once per class
 * load.
 */
public class config_value__init {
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

    public config_value__init() {
        super();
    }

    public static void __init0() {
        const__0 = RT.var("clojure.core", "in-ns");
        const__1 = (AFn) Symbol.intern(null, "backtype.storm.command.config-value");
        const__2 = (AFn) Symbol.intern(null, "clojure.core");
        const__3 = RT.var("backtype.storm.command.config-value", "-main");
        const__4 = (Keyword) RT.keyword(null, "file");
        const__5 = (Keyword) RT.keyword(null, "column");
        const__6 = Integer.valueOf(1);
        const__7 = (Keyword) RT.keyword(null, "line");
        const__8 = Integer.valueOf(21);
        const__9 = (Keyword) RT.keyword(null, "arglists");
        // The arglists entry is a single arity whose name parameter carries {:tag String}
        // metadata, a type hint for that argument.
        const__10 = PersistentList
                .create(Arrays.asList(RT.vector(
                        ((IObj) Symbol.intern(null, "name")).withMeta((IPersistentMap) RT
                                .map(RT.keyword(null, "tag"), Symbol.intern(null, "String"))))));
        const__11 = (AFn) RT
                .map(RT.keyword(null, "arglists"),
                        PersistentList
                                .create(Arrays
                                        .asList(RT.vector(
                                                ((IObj) Symbol.intern(null, "name"))
                                                        .withMeta((IPersistentMap) RT.map(
                                                                RT.keyword(null, "tag"),
                                                                Symbol.intern(null, "String")))))),
                        RT.keyword(null, "column"), 1, RT.keyword(null, "line"), 21,
                        RT.keyword(null, "file"), "backtype/storm/command/config_value.clj");
    }

    public static void load() {
        try {
            ((IFn) const__0.getRawRoot()).invoke(const__1);
            ((IFn) new config_value$loading__4910__auto__()).invoke();
            // The namespace symbol never equals clojure.core here, so the transactional function
            // always runs.
            if (!((Symbol) const__1).equals(const__2)) {
                LockingTransaction.runInTransaction((Callable) new config_value$fn__7031());
            }

            Var mainVar = const__3;
            mainVar.setMeta((IPersistentMap) const__11);
            // The function object is bound only after its metadata is in place.
            mainVar.bindRoot(new config_value$_main());
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    static {
        try {
            __init0();
            clojure.lang.Compiler.pushNSandLoader(
                    Class.forName("backtype.storm.command.config_value__init").getClassLoader());

            try {
                load();
            } finally {
                Var.popThreadBindings();
            }
        } catch (Throwable e) {
            // Because this throw leaves a static initializer, the JVM wraps any non-Error
            // throwable in ExceptionInInitializerError. Errors pass through as they are.
            throw rethrow(e);
        }
    }

    // Rethrows any throwable unchanged, without declaring or wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the checked-exception rules do not apply. The
        // RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
