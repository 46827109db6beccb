/*
 * Builds a Storm topology from two spouts and two bolts, sizing each component and the worker
 * count from config.properties, then runs it. Queries are shuffled across the query execution
 * bolts, which send unicast requests directly to one index bolt task and broadcast requests to
 * every index bolt task. Index bolts receive data tuples by direct grouping, exchange internal
 * requests among themselves and send responses directly to query execution bolts. With a
 * command-line argument the topology goes to a cluster under that name; otherwise it runs in an
 * in-process local cluster.
 */
package topology;

import backtype.storm.Config;
import backtype.storm.LocalCluster;
import backtype.storm.StormSubmitter;
import backtype.storm.generated.AlreadyAliveException;
import backtype.storm.generated.InvalidTopologyException;
import backtype.storm.topology.BoltDeclarer;
import backtype.storm.topology.TopologyBuilder;

import bolts.IndexBolt;
import bolts.QueryExecutionBolt;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import spouts.DataSpout;
import spouts.QueriesSpout;
import utils.Str;

public class Topology {
	
	/**
	 * Reading the properties file
	 * @return An instance of Properties
	 */
	private Properties readProps() {
		// Tries the working-directory file first, then the copy packed in the jar; returns empty
		// properties when both fail.
		InputStream propertiesInput = null;
		Properties properties = new Properties();
		
		try {
			// try to read from src/main/resources 
			propertiesInput = new FileInputStream("src/main/resources/config.properties");
			properties.load(propertiesInput);
		} catch (Exception e) {
			try {
				// we try to read from the jar distribution file
				propertiesInput = getClass().getResourceAsStream("/config.properties");
				// getResourceAsStream returns null when the resource is absent, so load then
				// throws and control lands in the catch below.
				properties.load(propertiesInput);
			} catch (Exception e1) {
				e1.printStackTrace();
				// Without a file every key takes its default.
				properties = new Properties();
			}
		} finally {
			if (propertiesInput != null) {
				try {
					propertiesInput.close();
				} catch (IOException e) {
					e.printStackTrace();	
				}
			}				
		}	
		return properties;
	}
	
	
	public static void main(String[] args) throws AlreadyAliveException, InvalidTopologyException {
		Topology t = new Topology();
		// read properties and assign parallelism accordingly 
		Properties properties = t.readProps();
		
		// A missing key gives 1; a non-numeric value makes Integer.valueOf throw
		// NumberFormatException and stops startup.
		int dataSpoutParallelism = Integer.valueOf(properties.getProperty("dataSpoutParallelism","1"));
		int queriesSpoutParallelism = Integer.valueOf(properties.getProperty("queriesSpoutParallelism","1"));
		int indexBoltParallelism = Integer.valueOf(properties.getProperty("indexBoltParallelism","1"));
		int queriesExecutionBoltParallelism = Integer.valueOf(properties.getProperty("queriesExecutionBoltParallelism","1"));
		int workersCount = Integer.valueOf(properties.getProperty("workers","1"));
		
		// create the topology
		TopologyBuilder builder = new TopologyBuilder();
		
		// create and link the components
		builder.setSpout(Str.N_DATA_SPOUT, new DataSpout(), dataSpoutParallelism);
		builder.setSpout(Str.N_QUERIES_SPOUT, new QueriesSpout(), queriesSpoutParallelism);
		// Kept in a variable so its subscription to index bolt responses can be added after the
		// index bolt is declared.
		BoltDeclarer queriesExecutionBolt = builder.setBolt(Str.N_QUERIES_EXECUTION_BOLT, new QueryExecutionBolt(), queriesExecutionBoltParallelism).
												shuffleGrouping(Str.N_QUERIES_SPOUT, Str.S_QUERIES);
		// With direct grouping the sender picks the receiving task; the self-subscription lets
		// index bolt tasks route internal requests to each other.
		builder.setBolt(Str.N_INDEX_BOLT, new IndexBolt(), indexBoltParallelism).
						directGrouping(Str.N_DATA_SPOUT, Str.S_DATA).
							directGrouping(Str.N_QUERIES_EXECUTION_BOLT, Str.S_REQUEST_UNICAST).
								allGrouping(Str.N_QUERIES_EXECUTION_BOLT, Str.S_REQUEST_BROADCAST).
									directGrouping(Str.N_INDEX_BOLT, Str.S_INTERNAL_REQUESTS);
		queriesExecutionBolt.directGrouping(Str.N_INDEX_BOLT, Str.S_EXTERNAL_RESPONSES);
		
		Config config = new Config();
		config.setDebug(false);
		config.setNumWorkers(workersCount);
		
		if (args != null && args.length > 0) {
			StormSubmitter.submitTopology(args[0], config, builder.createTopology());
		}
		else {
			LocalCluster cluster = new LocalCluster();
			cluster.submitTopology("topology", config, builder.createTopology());
		}			
	}

}
