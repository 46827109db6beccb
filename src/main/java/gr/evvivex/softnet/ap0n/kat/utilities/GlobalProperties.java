/*
 * Holds fixed file locations, the delimiter that separates attributes within dataset lines, and
 * the selectable datasets.
 */
package gr.evvivex.softnet.ap0n.kat.utilities;

public final class GlobalProperties {

	public static final String DBLP_XmlFile = "C:/Users/user/Desktop/dblp.xml/dblp.xml";
	public static final String DIR_ProjectDataset = "/home/user/workspace/master/volatile-graphs/datasets";
	public static final String DELIMITER_Attributes = " ::-$%$-|| ";
	public static enum VG_Dataset {
		DBLP("DBLP"),
		FINANCIAL_SYNTHETIC_1000("FINANCIAL_SYNTHETIC-1000"),
		FINANCIAL_REAL_ONEDAY("FINANCIAL_REAL-1day");



		/**
		 * Financial builds file names from the constant's name(), such as
		 * FINANCIAL_SYNTHETIC_1000, not from this field.
		 */
		private String name;
		VG_Dataset(String datasetName){
			this.name = datasetName;
		}
	}
}
