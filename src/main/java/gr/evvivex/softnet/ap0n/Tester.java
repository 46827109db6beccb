/*
 * Benchmark driver that loads a comma-separated operation file into memory, replays its vertex
 * additions, edge additions and edge expirations against a VolatileIndex, and reports wall-clock
 * times. main builds a fresh index and hands the file path and a line-count hint to runReadFull.
 * That runner measures splitting cost alone, subtracts it from the replay time, then queries
 * snapshots at timestamps sampled from the file, pausing on standard input between phases. The
 * other three runners replay the whole file with per-category timing, or treat every line as a
 * vertex or edge addition.
 */
package gr.evvivex.softnet.ap0n;

import gr.evvivex.softnet.ap0n.graph.Edge;
import gr.evvivex.softnet.ap0n.graph.Snapshot;
import gr.evvivex.softnet.ap0n.graph.Vertex;
import gr.evvivex.softnet.ap0n.index.VolatileIndex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.Scanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Tester {

    public static final Logger logger = LoggerFactory.getLogger(Tester.class);

    /**
     * args[0] is the operation file and args[1] is parsed as the expected line count; a missing or
     * non-numeric argument throws, and the exception is printed here.
     */
    public static void main(String[] args) {
        logger.info("Starting");

        try {
            VolatileIndex index = new VolatileIndex();
            runReadFull(index, args[0], Integer.parseInt(args[1]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null index is replaced by a new one that only this call sees, since Java passes the
     * reference by value.
     */
    public static void runReadFull(VolatileIndex index, String path, int operations_count) {
        try {
            if (index == null) {
                index = new VolatileIndex();
            }

            // operations_count only sets the deque's starting capacity; the deque grows as needed,
            // so a wrong count loses no lines.
            Queue<String> lines = new ArrayDeque<>(operations_count);
            logger.info("Queue allocated");

            // The whole file is read before any clock starts, so disk reading is not part of the
            // measured times.
            Scanner fscanner = new Scanner(new FileInputStream(new File(path)));
            while (fscanner.hasNextLine()) {
                lines.add(fscanner.nextLine());
            }
            fscanner.close();
            logger.info("Data loaded. *Log memory* and then type something measuring splitting time");

            // This one reader over standard input serves all three pauses; each pause waits for a
            // single line.
            BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
            try {
                br.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }

            //Create queue copy
            Queue<String> copied_data = new ArrayDeque<>(lines);

            // Prepare query info
            int query_count = 100;
            Random r = new Random();
            // Picks are made with replacement over every loaded line. An empty file makes
            // nextInt(0) throw IllegalArgumentException, which the outer catch logs. If, say, 4 of
            // the 100 picks land on warn lines, only 96 timestamps are queued.
            Object[] data_array = copied_data.toArray();
            Queue<Long> query_timestamps = new ArrayDeque<>(query_count);
            for (int i = 0; i < query_count; i++) {
                int indx = r.nextInt(data_array.length);
                String s = (String) data_array[indx];
                // A warn line has no timestamp and gives no query.
                if (s.startsWith("warn")) {
                    continue;
                }
                // The timestamp is the last field of every operation line ("a", "e" and "x").
                long t = Long.parseLong(s.substring(s.lastIndexOf(',') + 1));
                query_timestamps.add(t);
            }
            // Clearing these references lets the sampling array and generator be collected before
            // the timed phases.
            data_array = null;
            r = null;

            // Split lines to get measure
            long splitting_start = System.currentTimeMillis();
            // The copy is split and the results discarded to time splitting alone; a copy is
            // needed because polling empties the queue, and lines must stay intact for the replay.
            while (copied_data.size() > 0) {
                copied_data.poll().split(",");
            }
            copied_data = null;

            long splitting_millis = System.currentTimeMillis() - splitting_start;
            logger.info("Splitting timing done: " + splitting_millis);

            long end = 0;
            long start = System.currentTimeMillis();
            // Tags: "a,id,ts" adds a vertex, "e,idA,idB,ts" adds an edge, "x,idA,idB,ts" expires
            // an edge, and "warn[,msg]" prints its message to stderr. Any other tag throws, ends
            // the run through the outer catch and skips the queries.
            while (lines.size() > 0) {
                String[] attrs = lines.poll().split(",");
                if (attrs[0].equals("a")) {
                    String id = attrs[1];
                    long timestamp = Long.parseLong(attrs[2]);
                    index.addGraphNode(new Vertex(id, timestamp));
                } else if (attrs[0].equals("e")) {
                    String idA = attrs[1];
                    String idB = attrs[2];
                    long timestamp = Long.parseLong(attrs[3]);
                    index.addGraphEdge(new Edge(idA, idB, timestamp));
                } else if (attrs[0].equals("x")) {
                    String idA = attrs[1];
                    String idB = attrs[2];
                    long timestamp = Long.parseLong(attrs[3]);
                    index.expireEdge(new Edge(idA, idB, timestamp));
                } else if (attrs[0].equals("warn")) {
                    System.err.println(attrs.length > 1 ? attrs[1] : "");
                } else {
                    throw new RuntimeException("Wrong input file");
                }
            }
            end = System.currentTimeMillis();
            long millis = end - start;
            // Splitting is subtracted because the replay splits each line again; e.g. 900 ms of
            // replay with 150 ms of splitting logs 750.
            logger.info("Operations duration (ms): " + (millis - splitting_millis));
            logger.info("Done. *Log memory* and then type something to continue to the query");

            try {
                br.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }

            List<Snapshot> snapshots = new LinkedList<>();
            long s = System.currentTimeMillis();
            // Results are kept in a list so printing stays outside the measured query time.
            while (query_timestamps.size() > 0) {
                snapshots.add(index.getSnapshot(query_timestamps.poll()));
            }
            long e = System.currentTimeMillis();
            logger.info(snapshots.size() + " snapshot queries duration (ms): " + (e - s));

            logger.info("*Log time* and then type something to print your snapshot");
            try {
                br.readLine();
            } catch (IOException ee) {
                ee.printStackTrace();
            }
            // Each snapshot prints as a blank line, its timestamp, then its own statistics.
            for (Snapshot snapshot : snapshots) {
                System.out.println();
                System.out.println(snapshot.getTimestamp());
                snapshot.printStats();
            }
        } catch (Exception e) {
            // Any failure, including a bad number or a short line, ends the run and is logged with
            // its stack trace.
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Lines are read and split before timing starts. Each call is timed with the millisecond
     * clock, so a call shorter than a millisecond usually adds 0, and the three totals can sum to
     * far less than the overall time, which also covers parsing and warn printing.
     */
    public static void runFullTimed(VolatileIndex index, String path) {
        long vertex_add_total = 0;
        long edge_add_total = 0;
        long edge_exp_total = 0;

        try {
            if (index == null) {
                index = new VolatileIndex();
            }

            BufferedReader bufferedReader = new BufferedReader(new FileReader(path));
            String line;
            Queue<String[]> lines = new ArrayDeque<>();
            while ((line = bufferedReader.readLine()) != null) {
                lines.add(line.split(","));
            }
            bufferedReader.close();
            System.out.println("Data loaded");

            long end = 0;
            long start = System.currentTimeMillis();
            while (lines.size() > 0) {
                String[] attrs = lines.poll();
                if (attrs[0].equals("a")) {
                    String id = attrs[1];
                    long timestamp = Long.parseLong(attrs[2]);
                    long now = System.currentTimeMillis();
                    index.addGraphNode(new Vertex(id, timestamp));
                    long e = System.currentTimeMillis();
                    vertex_add_total += e - now;
                    continue;
                } else if (attrs[0].equals("e")) {
                    String idA = attrs[1];
                    String idB = attrs[2];
                    long timestamp = Long.parseLong(attrs[3]);
                    long now = System.currentTimeMillis();
                    index.addGraphEdge(new Edge(idA, idB, timestamp));
                    edge_add_total += System.currentTimeMillis() - now;
                } else if (attrs[0].equals("x")) {
                    String idA = attrs[1];
                    String idB = attrs[2];
                    long timestamp = Long.parseLong(attrs[3]);
                    long now = System.currentTimeMillis();
                    index.expireEdge(new Edge(idA, idB, timestamp));
                    edge_exp_total += System.currentTimeMillis() - now;
                } else if (attrs[0].equals("warn")) {
                    System.err.println(attrs.length > 1 ? attrs[1] : "");
                } else {
                    // An unknown tag aborts the replay, so none of the totals are printed.
                    throw new RuntimeException("Wrong input file");
                }
            }
            end = System.currentTimeMillis();
            long millis = end - start;
            System.out.println("Total time (ms): " + millis);
            System.out.println("Total vertex addition time (ms): " + vertex_add_total);
            System.out.println("Total edge addition time (ms): " + edge_add_total);
            System.out.println("Total edge expiration time (ms): " + edge_exp_total);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every line is taken as a vertex addition "tag,id,ts": the first field is never checked, and
     * a line with fewer than three fields throws and ends the run.
     */
    public static void runVertexAdditions(VolatileIndex index, String path) {
        try {
            if (index == null) {
                index = new VolatileIndex();
            }

            BufferedReader bufferedReader = new BufferedReader(new FileReader(path));
            String line;
            Queue<String[]> lines = new ArrayDeque<>();
            while ((line = bufferedReader.readLine()) != null) {
                lines.add(line.split(","));
            }
            bufferedReader.close();
            System.out.println("Data loaded");

            long end = 0;
            long start = System.currentTimeMillis();
            while (lines.size() > 0) {
                String[] attrs = lines.poll();
                String id = attrs[1];
                long timestamp = Long.parseLong(attrs[2]);
                index.addGraphNode(new Vertex(id, timestamp));
            }
            end = System.currentTimeMillis();
            long millis = end - start;
            System.out.println("Time for adding vertices (ms): " + millis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every line is taken as an edge addition "tag,idA,idB,ts": the tag is ignored, and a short
     * line or a non-numeric timestamp throws and stops the remaining additions.
     */
    public static void runEdgeAdditions(VolatileIndex index, String path) {
        try {
            if (index == null) {
                index = new VolatileIndex();
            }

            BufferedReader bufferedReader = new BufferedReader(new FileReader(path));
            String line;
            Queue<String[]> lines = new ArrayDeque<>();
            while ((line = bufferedReader.readLine()) != null) {
                lines.add(line.split(","));
            }
            bufferedReader.close();
            System.out.println("Data loaded");

            long end = 0;
            long start = System.currentTimeMillis();
            while (lines.size() > 0) {
                String[] attrs = lines.poll();
                String idA = attrs[1];
                String idB = attrs[2];
                long timestamp = Long.parseLong(attrs[3]);
                index.addGraphEdge(new Edge(idA, idB, timestamp));
            }
            end = System.currentTimeMillis();
            long millis = end - start;
            System.out.println("Total time for adding edges (ms): " + millis);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
