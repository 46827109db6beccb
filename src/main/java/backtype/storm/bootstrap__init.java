/*
 * Loads the Clojure namespace backtype.storm.bootstrap when this class is initialized. The static
 * block fills the const__ fields through __init0, pushes namespace and class-loader bindings, then
 * calls load. load switches the current namespace, runs the loading function and, when needed, a
 * transaction function, then installs bootstrap as a macro carrying its metadata. The bindings are
 * popped afterwards whether or not load fails.
 */
package backtype.storm;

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

public class bootstrap__init {
   /**
    * Shared constants read by load; __init0 must run first or they are null.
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
   public static AFn const__11;

   public static void __init0() {
      const__0 = (Var)RT.var("clojure.core", "in-ns");
      const__1 = (AFn)Symbol.intern((String)null, "backtype.storm.bootstrap");
      const__2 = (AFn)Symbol.intern((String)null, "clojure.core");
      const__3 = (Var)RT.var("backtype.storm.bootstrap", "bootstrap");
      const__4 = (Keyword)RT.keyword((String)null, "file");
      const__5 = (Keyword)RT.keyword((String)null, "column");
      const__6 = (Object)Integer.valueOf(1);
      const__7 = (Keyword)RT.keyword((String)null, "line");
      const__8 = (Object)Integer.valueOf(19);
      const__9 = (Keyword)RT.keyword((String)null, "arglists");
      // The arglists value is a list holding one empty vector, recording a single zero-argument
      // arity.
      const__10 = (Object)PersistentList.create(Arrays.asList(new Object[]{RT.vector(new Object[0])}));
      const__11 = (AFn)RT.map(new Object[]{const__9, const__10, const__5, const__6, const__7, const__8, const__4, "backtype/storm/bootstrap.clj"});
   }

   public static void load() {
      try {
         IFn inNs = (IFn)const__0.getRawRoot();
         inNs.invoke(const__1);
         (new bootstrap$loading__4910__auto__()).invoke();
         // The two symbols here differ, so the transaction function runs for this namespace.
         if(!((Symbol)const__1).equals(const__2)) {
            LockingTransaction.runInTransaction((Callable)new bootstrap$fn__1402());
         }

         Var bootstrapVar = (Var)const__3;
         IPersistentMap meta = (IPersistentMap)const__11;
         ((Var)bootstrapVar).setMeta(meta);
         ((Var)bootstrapVar).bindRoot(new bootstrap$bootstrap());
         ((Var)const__3).setMacro();
         Var definedVar = const__3;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   static {
      try {
         __init0();
         clojure.lang.Compiler.pushNSandLoader(Class.forName("backtype.storm.bootstrap__init").getClassLoader());
         try {
            load();
         } finally {
            // Runs even when load throws, balancing the bindings pushed by pushNSandLoader.
            Var.popThreadBindings();
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Rethrows any throwable unchecked, without wrapping it.
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the original throwable propagates unchanged.
      throw (T) thrown;
   }
}
