/*
 * Runs Tester.main on a temporary operation log, with standard output captured and standard input
 * empty. It then checks the printed timings and that each printed snapshot, a timestamp line
 * followed by a count line, matches the counts the log implies.
 */
package gr.evvivex.softnet.ap0n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class TesterTest {

	/** A replay through main with closed standard input: timings, then 100 snapshots. */
	@Test
	public void replaysALogAndPrintsSnapshots() throws Exception {
		String text = replay("a,a,1\na,b,2\na,c,3\ne,a,b,4\ne,c,a,5\nx,b,a,7\ne,b,c,8\n");
		assertTrue(text.contains("Operations duration (ms): "));
		assertTrue(text.contains("100 snapshot queries duration (ms): "));
		assertFalse(text, text.contains("ERROR"));
		// Output blocks are split on blank lines: the first holds the timings, and each later
		// block holds one snapshot.
		String[] parts = text.split("\n\n");
		assertEquals(101, parts.length);
		for (int i = 1; i < parts.length; i++) {
			String[] snapshot = parts[i].trim().split("\n");
			assertTrue(parts[i], snapshot[1].equals(expected(Long.parseLong(snapshot[0]))));
		}
	}

	/** A drawn warn line has no timestamp: it gives no query, and the run goes on. */
	@Test
	public void warnLinesGiveNoQuery() throws Exception {
		String text = replay("warn,loading\na,a,1\nwarn\nwarn,done\n");
		assertFalse(text, text.contains("ERROR"));
		String[] parts = text.split("\n\n");
		// The query count printed in the timing line must equal the number of snapshot blocks,
		// whatever that number is.
		assertTrue(text, text.contains((parts.length - 1) + " snapshot queries duration (ms): "));
		for (int i = 1; i < parts.length; i++) {
			assertEquals("1\nVertices: 1, edges: 0", parts[i].trim());
		}
	}

	private static String replay(String operations) throws Exception {
		File log = File.createTempFile("ops", ".txt");
		Files.write(log.toPath(), operations.getBytes("UTF-8"));
		PrintStream out = System.out;
		InputStream in = System.in;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output and input are swapped for a buffer and an empty stream, then restored in finally,
		// with the log deleted, even if main throws.
		System.setOut(new PrintStream(printed, true));
		System.setIn(new ByteArrayInputStream(new byte[0]));
		try {
			Tester.main(new String[] { log.getPath(), "4" });
		} finally {
			System.setOut(out);
			System.setIn(in);
			log.delete();
		}
		return printed.toString("UTF-8");
	}

	/** The counts at each timestamp that the log above holds. */
	private static String expected(long t) {
		int vertices = t >= 3 ? 3 : (int) t;
		// For example, expected(5) gives 3 vertices, since a, b and c appear by 3, and 2 edges,
		// a-b from 4 and c-a from 5.
		int edges = t == 4 || t == 7 ? 1 : t == 5 || t == 8 ? 2 : 0;
		return "Vertices: " + vertices + ", edges: " + edges;
	}
}
