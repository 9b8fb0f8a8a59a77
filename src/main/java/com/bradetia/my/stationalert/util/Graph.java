/*
 * Pairs a node list with an edge list for ShortestPath, keeping the caller's lists as given rather
 * than copies.
 */
package com.bradetia.my.stationalert.util;

import java.util.List;

public class Graph {
    private final List<StationNode> nodes;
    private final List<Edge> edges;

    public Graph(List<StationNode> nodes, List<Edge> edges) {
        this.nodes = nodes;
        this.edges = edges;
    }

    public List<StationNode> getNodes() {
        return nodes;
    }

    public List<Edge> getEdges() {
        return edges;
    }

}
