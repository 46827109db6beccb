/*
 * Only passes the dataset to ModificationLists, whose modifications stay empty until loadFileVG is
 * called.
 */
package gr.evvivex.softnet.ap0n.kat.data;

import gr.evvivex.softnet.ap0n.kat.utilities.GlobalProperties;

/**
 * The bibliographic (DBLP) dataset's modifications.
 */
public class Bibliographic extends ModificationLists {

	public Bibliographic(GlobalProperties.VG_Dataset dataset) throws Exception {
		super(dataset);
	}
}
