/*
 * Turns a text file of timestamped stock-pair correlations into a .vg file of node and edge
 * appearance and disappearance events. processSourceFile opens the output writer, runs
 * loadPathName and closes the writer even if reading fails, so loadPathName needs that writer
 * already open. Consecutive rows with equal timestamps form one graph; a pair whose correlation
 * reaches the threshold is an edge, and each timestamp change compares the finished graph with the
 * one before it.
 */
package gr.evvivex.softnet.ap0n.kat.data;

import gr.evvivex.softnet.ap0n.kat.utilities.GlobalProperties;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

public class Financial extends ModificationLists {
	PrintWriter writer;

	private double correlation_threshold = 0.8;
	private int reporting_graphs = 20;

	public Financial(double ct, int rg, GlobalProperties.VG_Dataset dataset) throws Exception {
		super(dataset);
		this.correlation_threshold = ct;
		this.reporting_graphs = rg;
	}

	public void processSourceFile() throws Exception {
		// The output file is named after the enum constant's name(), and PrintWriter creates or
		// truncates that file.
		String FILE = GlobalProperties.DIR_ProjectDataset + "/" + this.dataset.name() + ".vg";
		writer = new PrintWriter(FILE, "UTF-8");
		try {
			loadPathName();
		} finally {
			writer.close();
		}
	}

	public void loadAllStockNames() throws Exception {
		String filepath = GlobalProperties.DIR_ProjectDataset + "/" + this.dataset.name() + ".txt";
		BufferedReader br = new BufferedReader(new FileReader(filepath));
		String line = br.readLine();
		while (line != null) {
			separate(line, GlobalProperties.DELIMITER_Attributes);

			line = br.readLine();
		}
		br.close();
	}

	public void loadPathName() throws Exception {
		// Each line holds timestamp, first stock, second stock and correlation, in that order,
		// split on DELIMITER_Attributes.
		String filepath = GlobalProperties.DIR_ProjectDataset + "/" + this.dataset.name() + ".txt";
		ArrayList<String> found_stocks = new ArrayList<String>();
		BufferedReader br = new BufferedReader(new FileReader(filepath));
		String line = br.readLine();
		// -1 means no line has been read yet; the first line's timestamp is adopted.
		long current_timestamp = -1;
		ArrayList<String> previous_nodes = new ArrayList<String>();
		ArrayList<String> current_nodes = new ArrayList<String>();

		ArrayList<String> previous_edges = new ArrayList<String>();
		ArrayList<String> current_edges = new ArrayList<String>();
		int counter = 0;
		while (line != null) {
			counter++;

			ArrayList<String> attributes = separate(line, GlobalProperties.DELIMITER_Attributes);

			long found_timestamp = Long.parseLong(attributes.get(0).trim());
			if (current_timestamp == -1) {
				current_timestamp = found_timestamp;
			}
			// A new timestamp closes the previous group; the loop ends without such a change, so
			// nothing is reported as disappearing after the last timestamp.
			if (found_timestamp != current_timestamp) {
				// check for disappearing edges/nodes
				for (String previous_edge : previous_edges) {
					// Edge strings keep the row's stock order, so A,B and B,A count as different
					// edges.
					if (!current_edges.contains(previous_edge)) {
						// this means that this edge has disappeared
						ArrayList<String> sep = separate(previous_edge, GlobalProperties.DELIMITER_Attributes);
						if (counter % reporting_graphs == 0) {
							// current_timestamp still holds the finished group's time here,
							// because it is only advanced after the swap below.
							writer.println(current_timestamp + GlobalProperties.DELIMITER_Attributes
									+ Modification.SingleMod.DISAPPEARING_EDGE + GlobalProperties.DELIMITER_Attributes
									+ sep.get(0) + GlobalProperties.DELIMITER_Attributes + sep.get(1));
						}
					}
				}
				for (String previous_node : previous_nodes) {
					if (!current_nodes.contains(previous_node)) {
						if (counter % reporting_graphs == 0) {
							writer.println(current_timestamp + GlobalProperties.DELIMITER_Attributes
									+ Modification.SingleMod.DISAPPEARING_NODE + GlobalProperties.DELIMITER_Attributes
									+ previous_node);
						}
						// Forgetting the stock lets a later row report it as appearing again.
						found_stocks.remove(previous_node);
					}
				}
				// swap
				previous_nodes = current_nodes;
				current_nodes = new ArrayList<String>();
				previous_edges = current_edges;
				current_edges = new ArrayList<String>();
				current_timestamp = found_timestamp;
			}
			// A node appears the first time its name is seen in either column, and again the first
			// time after it has disappeared.
			if (!found_stocks.contains(attributes.get(1))) {
				found_stocks.add(attributes.get(1));
				if (counter % reporting_graphs == 0)
					writer.println(current_timestamp + GlobalProperties.DELIMITER_Attributes
							+ Modification.SingleMod.APPEARING_NODE + GlobalProperties.DELIMITER_Attributes
							+ attributes.get(1) + GlobalProperties.DELIMITER_Attributes + "provider=NasdaqGS");
			}
			if (!found_stocks.contains(attributes.get(2))) {
				found_stocks.add(attributes.get(2));
				if (counter % reporting_graphs == 0)
					writer.println(current_timestamp + GlobalProperties.DELIMITER_Attributes
							+ Modification.SingleMod.APPEARING_NODE + GlobalProperties.DELIMITER_Attributes
							+ attributes.get(2) + GlobalProperties.DELIMITER_Attributes + "provider=NasdaqGS");
			}
			double corr = Double.parseDouble(attributes.get(3));
			// Stocks are recorded as seen regardless of correlation, but only a pair at or above
			// the threshold joins this group; with 0.8, a value of 0.85 qualifies and 0.79 does
			// not.
			if (corr >= correlation_threshold) {
				if (!current_nodes.contains(attributes.get(1)))
					current_nodes.add(attributes.get(1));
				if (!current_nodes.contains(attributes.get(2)))
					current_nodes.add(attributes.get(2));

				String edge = attributes.get(1) + GlobalProperties.DELIMITER_Attributes + attributes.get(2);
				current_edges.add(edge);
				// An edge already present at the previous timestamp has appeared before.
				if (counter % reporting_graphs == 0 && !previous_edges.contains(edge))
					writer.println(current_timestamp + GlobalProperties.DELIMITER_Attributes
							+ Modification.SingleMod.APPEARING_EDGE + GlobalProperties.DELIMITER_Attributes
							+ attributes.get(1) + GlobalProperties.DELIMITER_Attributes + attributes.get(2));
			}
			line = br.readLine();
		}
		br.close();
	}
}
