package utils;

/**
 * A class for storing the constant strings for stream and node names as 
 * also those used for the streams fields
 *
 */
public class Str {
			
	// stream names
	public static final String S_DATA = "sData";
	
	/**
	 * Requests one index task sends straight to another.
	 */
	public static final String S_INTERNAL_REQUESTS = "sInternalRequest";
	
	public static final String S_QUERIES = "sQueries";
	
	/**
	 * Requests sent to every index task.
	 */
	public static final String S_REQUEST_BROADCAST = "sRequestBroadcast";
	
	/**
	 * Requests sent to the single index task chosen by hashing.
	 */
	public static final String S_REQUEST_UNICAST = "sRequestUnicast";
	
	/**
	 * Index responses sent straight back to the asking executor.
	 */
	public static final String S_EXTERNAL_RESPONSES = "sExternalResponses";
	
	
	
	// field names
	public static final String F_EXTERNAL_REQUEST = "fExternalRequest";
	
	public static final String F_OPERATION = "fOperation";
	
	public static final String F_REQUEST  = "fRequest";
		
	public static final String F_TIMESTAMP = "fTimestamp";
	
	public static final String F_UPDATE = "fUpdate";
	
	public static final String F_EXTERNAL_RESPONSE = "fExternalResponse";
	
	public static final String F_QUERY = "query";
	
	// node names
	public static final String N_DATA_SPOUT = "nDataSpout";
	
	public static final String N_QUERIES_SPOUT = "nQueriesSpout";
	
	public static final String N_INDEX_BOLT = "nIndexBolt";

	public static final String N_QUERIES_EXECUTION_BOLT = "nQueriesExecutionBolt";
	
}
