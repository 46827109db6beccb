package gr.evvivex.softnet.ap0n.kat.data;

import gr.evvivex.softnet.ap0n.kat.utilities.GlobalProperties;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * The modifications of a dataset, grouped by timestamp, as read from its .vg file in
 * GlobalProperties.DIR_ProjectDataset.
 */
public class ModificationLists {

	protected GlobalProperties.VG_Dataset dataset;

	private Map<Long, List<Modification>> modifications = new TreeMap<Long, List<Modification>>();

	public ModificationLists(GlobalProperties.VG_Dataset dataset) throws Exception {
		this.dataset = dataset;
	}

	/**
	 * Splits the line on the delimiter, taken literally.
	 */
	public ArrayList<String> separate(String line, String delimiter) {
		// Pattern.quote makes delimiters such as "|" literal. String.split drops trailing empty
		// fields, so a line ending in delimiters loses them.
		return new ArrayList<String>(Arrays.asList(line.split(Pattern.quote(delimiter))));
	}

	/**
	 * Reads DATASET.vg: lines of timestamp, SingleMod and its fields. A modification name that is
	 * not a SingleMod fails the load.
	 */
	public void loadFileVG() throws Exception {
		// The file name is the dataset constant's name plus ".vg", inside DIR_ProjectDataset.
		String filepath = GlobalProperties.DIR_ProjectDataset + "/" + this.dataset.name() + ".vg";
		BufferedReader br = new BufferedReader(new FileReader(filepath));
		String line;
		while ((line = br.readLine()) != null) {
			ArrayList<String> fields = separate(line, GlobalProperties.DELIMITER_Attributes);
			// An empty line or a non-numeric first field throws NumberFormatException. A line with
			// one field fails on the next get.
			long timestamp = Long.parseLong(fields.get(0).trim());
			Modification.SingleMod mod = Modification.SingleMod.valueOf(fields.get(1).trim());
			// TreeMap keeps timestamps ascending; lines sharing a timestamp stay in file order.
			List<Modification> group = modifications.get(timestamp);
			if (group == null) {
				group = new ArrayList<Modification>();
				modifications.put(timestamp, group);
			}
			group.add(new Modification(timestamp, mod, fields.subList(2, fields.size())));
		}
		br.close();
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder(dataset.name()).append("\n");
		for (Map.Entry<Long, List<Modification>> group : modifications.entrySet()) {
			s.append(group.getKey()).append(":\n");
			for (Modification m : group.getValue()) {
				s.append("\t").append(m).append("\n");
			}
		}
		return s.toString();
	}
}
