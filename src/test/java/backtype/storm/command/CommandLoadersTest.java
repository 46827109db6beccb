/*
 * Checks that each listed Storm command namespace loads from a directory rather than a jar and
 * binds its -main with the expected arglists. It also checks that config_value, run in this
 * process, prints the default nimbus.host.
 */
package backtype.storm.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import clojure.lang.Keyword;
import clojure.lang.RT;
import clojure.lang.Var;

import java.io.StringWriter;

import org.junit.Test;

/**
 * The project's loaders of Storm's command namespaces, which stand before storm-core's own on the
 * class path.
 */
public class CommandLoadersTest {

	@Test
	public void eachLoaderBindsItsMain() throws Exception {
		// Each pair is a class-name stem and the arglists text expected on its -main; the
		// namespace name swaps the underscore for a hyphen, as in config-value.
		String[][] commands = { { "activate", "([name])" }, { "deactivate", "([name])" },
				{ "config_value", "([name])" }, { "list", "([])" }, { "monitor", "([& args])" },
				{ "kill_topology", "([& args])" }, { "dev_zookeeper", "([& args])" } };
		for (String[] command : commands) {
			Class<?> loader = Class.forName("backtype.storm.command." + command[0] + "__init");
			assertFalse(command[0], loader.getProtectionDomain().getCodeSource().getLocation().getPath().endsWith(".jar"));
			Var main = RT.var("backtype.storm.command." + command[0].replace('_', '-'), "-main");
			assertTrue(command[0], main.isBound());
			assertEquals("backtype.storm.command." + command[0] + "$_main", main.getRawRoot().getClass().getName());
			assertEquals(command[0], command[1], main.meta().valAt(Keyword.intern("arglists")).toString());
		}
	}

	/** config_value's program, run in this process, reads Storm's default settings. */
	@Test
	public void configValuePrintsTheSetting() {
		StringWriter printed = new StringWriter();
		// Rebinds Clojure's out on this thread to the writer so the printed value can be read
		// back; finally pops the binding even if main throws.
		Var.pushThreadBindings(RT.map(RT.OUT, printed));
		try {
			config_value.main(new String[] { "nimbus.host" });
		} finally {
			Var.popThreadBindings();
		}
		assertEquals("VALUE: localhost\n", printed.toString());
	}
}
