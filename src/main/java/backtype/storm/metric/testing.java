/*
 * Sends the standard Object methods and the program entry point to Clojure functions in the
 * backtype.storm.metric.testing namespace. Loading the class loads that namespace through
 * clojure.core/load, giving it the chance to bind the vars interned here. Each method reads its
 * var on every call and falls back to the inherited Object behaviour when the var is unbound; main
 * throws instead.
 */
package backtype.storm.metric;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Var;

public class testing {

final static private Var main__var = Var.internPrivate("backtype.storm.metric.testing", "-main");
final static private Var equals__var = Var.internPrivate("backtype.storm.metric.testing", "-equals");
final static private Var toString__var = Var.internPrivate("backtype.storm.metric.testing", "-toString");
final static private Var hashCode__var = Var.internPrivate("backtype.storm.metric.testing", "-hashCode");
final static private Var clone__var = Var.internPrivate("backtype.storm.metric.testing", "-clone");

static {
	// Runs when the class initializes, before any method below can read the vars.
	RT.var("clojure.core", "load").invoke("/backtype/storm/metric/testing");
}

public int hashCode() {
	Var m___hashCode=hashCode__var;
	// The var is read on every call rather than cached, so rebinding its root changes the
	// behaviour of existing instances too.
	IFn f___hashCode=(IFn) (m___hashCode.isBound() ? m___hashCode.get() : null);
	if(f___hashCode != null) {
		// The function must return a Number; intValue narrows it, so a long hash keeps only its
		// low 32 bits.
		return ((Number) f___hashCode.invoke(this)).intValue();
	} else {
		return super.hashCode();
	}
}

public String toString() {
	Var m___toString=toString__var;
	IFn f___toString=(IFn) (m___toString.isBound() ? m___toString.get() : null);
	if(f___toString != null) {
		return (String) f___toString.invoke(this);
	} else {
		return super.toString();
	}
}

public boolean equals(Object obj) {
	Var m___equiv=equals__var;
	IFn f___equiv=(IFn) (m___equiv.isBound() ? m___equiv.get() : null);
	if(f___equiv != null) {
		return ((Boolean) f___equiv.invoke(this, obj)).booleanValue();
	} else {
		return super.equals(obj);
	}
}

public Object clone() throws CloneNotSupportedException {
	Var m___clone=clone__var;
	IFn f___clone=(IFn) (m___clone.isBound() ? m___clone.get() : null);
	if(f___clone != null) {
		return f___clone.invoke(this);
	} else {
		return super.clone();
	}
}

public static void main(String[] args){
	Var m___main=main__var;
	IFn f___main=(IFn) (m___main.isBound() ? m___main.get() : null);
	if(f___main != null) {
		// applyTo spreads the array into separate arguments, so ["a","b"] becomes (-main "a" "b").
		f___main.applyTo(RT.seq(args));
	} else {
		throw new UnsupportedOperationException("backtype.storm.metric.testing/-main not defined");
	}
}

}
