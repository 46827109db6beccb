/*
 * Builds the DBLP bibliographic dataset, loads its file through loadFileVG and prints the loaded
 * result to standard error.
 */
package gr.evvivex.softnet.ap0n.kat;

import gr.evvivex.softnet.ap0n.kat.data.Bibliographic;
import gr.evvivex.softnet.ap0n.kat.utilities.GlobalProperties;

public class Testing {
	public static void main(String[] args) throws Exception {
		Bibliographic m = new Bibliographic(GlobalProperties.VG_Dataset.DBLP);
		m.loadFileVG();
		System.err.println(m.toString());
	}
}
