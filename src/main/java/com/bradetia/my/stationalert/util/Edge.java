package com.bradetia.my.stationalert.util;

public class Edge  {
    private final String id;
    private final StationNode from;
    private final StationNode to;
    private final int weight;
    
    /**
     * Arguments are (id, from, to, weight). ShortestPath walks an edge from its from node to its
     * to node.
     */
    public Edge(String id, StationNode from, StationNode to, int weight) { 
        this.id = id;
        this.from = from; 
        this.to = to;
        this.weight = weight; 
    }
    
    public String getId() {
        return id;
    }
    public StationNode getFrom() {
        return from;
    }
    public StationNode getTo() {
        return to;
    }
    public int getWeight() {
    	return weight;
    }
    
    @Override
    public String toString() {
        return from + " " + to;
    }
    
}
