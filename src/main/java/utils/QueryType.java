/*
 * Enumerates two query kinds, PATH and SNAPSHOT.
 */
package utils;

public enum QueryType {
		PATH, SNAPSHOT
}
