/*
 * Computes shortest paths from one start node with Dijkstra's algorithm over a copied node and
 * edge list. findShortestPaths resets the settled and unsettled sets and the distance and
 * predecessor maps. It then keeps settling the unsettled node with the smallest known distance and
 * relaxing its outgoing edges. getPath reads the predecessor map that run leaves behind, so it
 * must come after findShortestPaths. Edges lead from their from node to their to node, and every
 * edge lookup scans the whole list.
 */
package com.bradetia.my.stationalert.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShortestPath {

    private final List<StationNode> nodes;
    private final List<Edge> edges;
    private Set<StationNode> settled;
    private Set<StationNode> unsettled;
    private Map<StationNode, StationNode> predecessors;
    private Map<StationNode, Integer> distances;

    public ShortestPath(Graph graph) {
        // create a copy of the array so that we can operate on this array
        this.nodes = new ArrayList<StationNode>(graph.getNodes());
        this.edges = new ArrayList<Edge>(graph.getEdges());
    }

    /**
     * Weight of the edge from start to end. Throws when there is no such edge.
     */
    private int edgeWeight(StationNode start, StationNode end) {
        for (Edge edge : edges) {
            // The first matching edge wins.
            if (edge.getFrom().equals(start) && edge.getTo().equals(end)) {
                return edge.getWeight();
            }
        }
        // relaxNeighbors only asks for pairs taken from an existing edge, so its calls do not
        // reach this throw.
        throw new RuntimeException("Should not happen");
    }

    /**
     * Linear scan; on equal distances the node met first in hash-set order is kept.
     */
    private StationNode getMinimum(Set<StationNode> vertexes) {
        StationNode minimum = null;
        for (StationNode vertex : vertexes) {
            if (minimum == null) {
                minimum = vertex;
            } else {
                if (getDistance(vertex) < getDistance(minimum)) {
                    minimum = vertex;
                }
            }
        }
        return minimum;
    }

    private void relaxNeighbors(StationNode node) {
        for (StationNode neighbor : neighbors(node)) {
            // A settled node at 300 with a 200 edge lowers a neighbor to 500 unless it already has
            // 500 or less; an unreached neighbor reads as MAX_VALUE.
            if (getDistance(neighbor) > getDistance(node) + edgeWeight(node, neighbor)) {
                distances.put(neighbor, getDistance(node) + edgeWeight(node, neighbor));
                predecessors.put(neighbor, node);
                unsettled.add(neighbor);
            }
        }
    }

    private List<StationNode> neighbors(StationNode node) {
        List<StationNode> neighbors = new ArrayList<StationNode>();
        for (Edge edge : edges) {
            // Settled targets are skipped because their distance is final.
            if (edge.getFrom().equals(node) && !isSettled(edge.getTo())) {
                neighbors.add(edge.getTo());
            }
        }
        return neighbors;
    }

    private boolean isSettled(StationNode vertex) {
        return settled.contains(vertex);
    }

    /**
     * A node with no recorded distance counts as unreachable.
     */
    private int getDistance(StationNode destination) {
        Integer d = distances.get(destination);
        if (d == null) {
            return Integer.MAX_VALUE;
        } else {
            return d.intValue();
        }
    }

    public void findShortestPaths(StationNode start) {
        settled = new HashSet<StationNode>();
        unsettled = new HashSet<StationNode>();
        distances = new HashMap<StationNode, Integer>();
        predecessors = new HashMap<StationNode, StationNode>();
        distances.put(start, 0);
        unsettled.add(start);
        // Ends once no node is waiting; nodes never reached from start keep no distance and no
        // predecessor.
        while (unsettled.size() > 0) {
            StationNode node = getMinimum(unsettled);
            settled.add(node);
            unsettled.remove(node);
            relaxNeighbors(node);
        }
    }

    /*
     * Generate a path from the previously calculated shortest tree
     */
    public LinkedList<StationNode> getPath(StationNode target) {
        LinkedList<StationNode> path = new LinkedList<StationNode>();
        StationNode step = target;
        // check if a path exists
        if (predecessors.get(step) == null) {
            return null;
        }
        path.add(step);
        // The walk stops at start, the only node on the path without a predecessor.
        while (predecessors.get(step) != null) {
            step = predecessors.get(step);
            path.add(step);
        }
        // Put it into the correct order
        Collections.reverse(path);
        return path;
    }

}
