package com.bradetia.my.stationalert.util;

public class Edge  {
    private final String id;
    private final StationNode to; // from station
    private final StationNode from; //to station
    private final int weight;
    
    /**
     * Arguments are (id, to, from, weight). ShortestPath walks an edge from its to node to its
     * from node.
     */
    public Edge(String id, StationNode to, StationNode from, int weight) { 
        this.id = id;
        this.to = to; 
        this.from = from;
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
        return to + " " + from;
    }
    
}
