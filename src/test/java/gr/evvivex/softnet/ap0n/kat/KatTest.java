/*
 * Tests two parts of kat: Financial's conversion of a correlation text file into a .vg file, and
 * the loading and printing of a .vg file through Testing.main and Bibliographic.
 * financialConversion writes its input into the project dataset directory, runs Financial and
 * compares the file it wrote with VG line by line. The second test writes VG as DBLP.vg, captures
 * stderr around Testing.main to check the grouped printout, then overwrites the file to check that
 * an unknown modification type is rejected. Both tests build their lines with line, so every field
 * is joined by the attribute delimiter.
 */
package gr.evvivex.softnet.ap0n.kat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gr.evvivex.softnet.ap0n.kat.data.Bibliographic;
import gr.evvivex.softnet.ap0n.kat.data.Financial;
import gr.evvivex.softnet.ap0n.kat.utilities.GlobalProperties;
import gr.evvivex.softnet.ap0n.kat.utilities.GlobalProperties.VG_Dataset;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class KatTest {

	/**
	 * The attribute delimiter that line puts between fields, also the delimiter the separate check
	 * uses.
	 */
	private static final String D = GlobalProperties.DELIMITER_Attributes;
	private static final File DIR = new File(GlobalProperties.DIR_ProjectDataset);
	/** The .vg file that Financial writes for the correlations in financialConversion. */
	private static final List<String> VG = Arrays.asList(line("1", "APPEARING_NODE", "AAPL", "provider=NasdaqGS"),
			line("1", "APPEARING_NODE", "MSFT", "provider=NasdaqGS"), line("1", "APPEARING_EDGE", "AAPL", "MSFT"),
			line("1", "APPEARING_NODE", "GOOG", "provider=NasdaqGS"), line("1", "APPEARING_EDGE", "AAPL", "GOOG"),
			line("2", "DISAPPEARING_EDGE", "AAPL", "GOOG"), line("2", "DISAPPEARING_NODE", "GOOG"),
			line("3", "APPEARING_NODE", "GOOG", "provider=NasdaqGS"), line("3", "APPEARING_EDGE", "MSFT", "GOOG"),
			line("4", "DISAPPEARING_EDGE", "AAPL", "MSFT"), line("4", "DISAPPEARING_EDGE", "MSFT", "GOOG"),
			line("4", "DISAPPEARING_NODE", "AAPL"), line("4", "DISAPPEARING_NODE", "MSFT"),
			line("4", "DISAPPEARING_NODE", "GOOG"), line("5", "APPEARING_NODE", "AAPL", "provider=NasdaqGS"),
			line("5", "APPEARING_NODE", "MSFT", "provider=NasdaqGS"));

	/**
	 * Financial turns the correlations into node and edge appearances and disappearances: an edge
	 * appears once while it lasts, a node again after it has disappeared, and each disappears once.
	 */
	@Test
	public void financialConversion() throws Exception {
		// The directory may not exist on a fresh checkout, and Files.write does not create parent
		// directories; if it already exists, mkdirs just returns false.
		DIR.mkdirs();
		// These names match the dataset given to Financial below; the test relies on Financial
		// reading and writing the files named after it.
		File txt = new File(DIR, "FINANCIAL_SYNTHETIC_1000.txt");
		File vg = new File(DIR, "FINANCIAL_SYNTHETIC_1000.vg");
		// The expected VG follows an inclusive 0.8 cutoff: at 1, scores of 0.9 and 0.85 make two
		// edges while 0.5 makes none; at 2, 0.3 removes an edge and its now edgeless node; at 3,
		// 0.8 still keeps its edge; at 4, 0.1 removes everything; at 5, a pair under the cutoff
		// still brings its two nodes back, but without an edge.
		Files.write(txt.toPath(), Arrays.asList(line("1", "AAPL", "MSFT", "0.9"), line("1", "AAPL", "GOOG", "0.85"),
				line("1", "MSFT", "GOOG", "0.5"), line("2", "AAPL", "MSFT", "0.95"), line("2", "AAPL", "GOOG", "0.3"),
				line("3", "AAPL", "MSFT", "0.8"), line("3", "MSFT", "GOOG", "0.9"), line("4", "AAPL", "MSFT", "0.1"),
				line("5", "AAPL", "MSFT", "0.1")));
		new Financial(0.8, 1, VG_Dataset.FINANCIAL_SYNTHETIC_1000).processSourceFile();
		// Order matters: the file must hold exactly these lines in this sequence.
		assertEquals(VG, Files.readAllLines(vg.toPath()));
		// These deletes run only when the assertion passes, so a failing run leaves both files
		// behind.
		txt.delete();
		vg.delete();

		// separate takes the delimiter literally, though it holds regex characters
		assertEquals(Arrays.asList("4", "$x|", "y"), new Financial(0.8, 1, VG_Dataset.FINANCIAL_SYNTHETIC_1000)
				.separate(line("4", "$x|", "y"), D));
	}

	/** kat.Testing loads DBLP.vg through Bibliographic and prints it grouped by timestamp. */
	@Test
	public void loadAndPrintAsKatTestingDoes() throws Exception {
		DIR.mkdirs();
		File dblp = new File(DIR, "DBLP.vg");
		Files.write(dblp.toPath(), VG);
		// stderr is replaced with an autoflushing stream so that all printed text reaches the
		// buffer; the finally block restores it even if main throws.
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try {
			Testing.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		// Expected format: the dataset name, then a "t:" line for each timestamp and, under it,
		// one tab-indented line per modification (timestamp, type, attributes in brackets), then a
		// trailing blank line.
		assertEquals("DBLP\n1:\n\t1 APPEARING_NODE [AAPL, provider=NasdaqGS]\n\t1 APPEARING_NODE [MSFT, provider=NasdaqGS]\n"
				+ "\t1 APPEARING_EDGE [AAPL, MSFT]\n\t1 APPEARING_NODE [GOOG, provider=NasdaqGS]\n"
				+ "\t1 APPEARING_EDGE [AAPL, GOOG]\n2:\n\t2 DISAPPEARING_EDGE [AAPL, GOOG]\n\t2 DISAPPEARING_NODE [GOOG]\n"
				+ "3:\n\t3 APPEARING_NODE [GOOG, provider=NasdaqGS]\n\t3 APPEARING_EDGE [MSFT, GOOG]\n"
				+ "4:\n\t4 DISAPPEARING_EDGE [AAPL, MSFT]\n\t4 DISAPPEARING_EDGE [MSFT, GOOG]\n"
				+ "\t4 DISAPPEARING_NODE [AAPL]\n\t4 DISAPPEARING_NODE [MSFT]\n\t4 DISAPPEARING_NODE [GOOG]\n"
				+ "5:\n\t5 APPEARING_NODE [AAPL, provider=NasdaqGS]\n\t5 APPEARING_NODE [MSFT, provider=NasdaqGS]\n\n",
				printed.toString("UTF-8"));

		// One line with a type outside the known modifications replaces the valid file.
		Files.write(dblp.toPath(), Arrays.asList(line("5", "MOVING_NODE", "AAPL")));
		try {
			new Bibliographic(VG_Dataset.DBLP).loadFileVG();
			fail("an unknown modification was loaded");
		} catch (IllegalArgumentException e) {
			// The message must name the offending type, not just fail.
			assertTrue(e.getMessage(), e.getMessage().contains("MOVING_NODE"));
		}
		dblp.delete();
	}

	/**
	 * Requires at least one field. For example, line("1", "A", "B") gives "1", D, "A", D, "B"
	 * joined into one string, with no delimiter at either end.
	 */
	private static String line(String... fields) {
		StringBuilder s = new StringBuilder(fields[0]);
		for (int i = 1; i < fields.length; i++) {
			s.append(D).append(fields[i]);
		}
		return s.toString();
	}
}
