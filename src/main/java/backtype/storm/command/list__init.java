/*
 * Initializes the namespace backtype.storm.command.list and binds its -main function when the
 * class is first initialized. The static block calls __init0, then pushNSandLoader, then load. A
 * finally always pops the thread bindings that were pushed. load enters the namespace with in-ns,
 * runs its loading function, and then runs a transactional function. Last, it attaches metadata to
 * -main and sets its root.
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

public class list__init {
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

    public list__init() {
        super();
    }

    public static void __init0() {
        // load invokes this var's raw root with const__1 to make list the current namespace.
        const__0 = RT.var("clojure.core", "in-ns");
        const__1 = (AFn) Symbol.intern(null, "backtype.storm.command.list");
        const__2 = (AFn) Symbol.intern(null, "clojure.core");
        const__3 = RT.var("backtype.storm.command.list", "-main");
        const__4 = (Keyword) RT.keyword(null, "file");
        const__5 = (Keyword) RT.keyword(null, "column");
        const__6 = Integer.valueOf(1);
        const__7 = (Keyword) RT.keyword(null, "line");
        const__8 = Integer.valueOf(21);
        const__9 = (Keyword) RT.keyword(null, "arglists");
        // The arglists entry holds one empty vector, so -main is declared with a single
        // zero-argument arity.
        const__10 = PersistentList.create(Arrays.asList(RT.vector()));
        const__11 = (AFn) RT
                .map(
                        RT.keyword(null, "arglists"),
                        PersistentList
                                .create(Arrays
                                        .asList(RT.vector())),
                        RT.keyword(null, "column"), 1,
                        RT.keyword(null, "line"), 21,
                        RT.keyword(null, "file"),
                        "backtype/storm/command/list.clj");
    }

    public static void load() {
        try {
            ((IFn) const__0.getRawRoot()).invoke(const__1);
            ((IFn) new list$loading__4910__auto__())
                    .invoke();
            // The transaction is skipped only for clojure.core. const__1 names list, so it always
            // runs.
            if (!((Symbol) const__1).equals(const__2)) {
                LockingTransaction
                        .runInTransaction((Callable) new list$fn__7194());
            }

            Var mainVar = const__3;
            mainVar.setMeta((IPersistentMap) const__11);
            // The root binding comes after setMeta, so the var's metadata is in place once it
            // holds the function.
            mainVar.bindRoot(new list$_main());
        } catch (Throwable e) {
            // Any throwable is rethrown as the same object without wrapping, so load declares no
            // checked exceptions.
            throw rethrow(e);
        }
    }

    static {
        try {
            __init0();
            clojure.lang.Compiler.pushNSandLoader(Class
                    .forName("backtype.storm.command.list__init")
                    .getClassLoader());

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
        // The unchecked, erased cast lets a checked throwable escape. The RuntimeException return
        // type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
