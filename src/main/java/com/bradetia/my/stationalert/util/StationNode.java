/*
 * Graph vertex for a station on one service line, identified by station id plus line id, so one
 * station on two lines gives two distinct nodes.
 */
package com.bradetia.my.stationalert.util;

public class StationNode {
    private final String id;
    private final String serviceLineId; //line
    private final String name;
    
    /**
     * String.valueOf turns a null Integer into the text "null", so id and serviceLineId are never
     * null.
     */
    public StationNode(Integer stationId, Integer serviceLineId, String name) {
        this.id = String.valueOf(stationId);    
        this.serviceLineId = String.valueOf(serviceLineId);
        this.name = name;
    }
    
    public String getId() {
        return id;
    }
    public String getServiceLineId() {
        return serviceLineId;
    }
    
    public String getName() {
        return name;
    }
    
    public String getKey() {
        return id + "|" + serviceLineId;
    }

    @Override
    public boolean equals(Object obj) {
    	if(this == obj) {
    		return true;
    	}
    	if(obj == null) {
    		return false;
    	}
    	if(getClass() != obj.getClass()) {
    		return false;
    	}
    	StationNode other = (StationNode)obj;
        if(id == null || serviceLineId == null) {
        	if(other.id != null || other.serviceLineId != null) {
        		return false;
        	}
    	} else if(!getKey().equals(other.getKey())) {
    		return false;
    	}
    	return true;
    }
    
    @Override
    public int hashCode() {
    	final int prime = 31;
    	int result = 0;
		if(id == null || serviceLineId == null) {
			result += 0;
    	} else {
    		// Hashes the same key that equals compares, so equal nodes land in the same hash
    		// bucket.
    		result += getKey().hashCode();
    	}
    	result += prime;
    	return result;
    }
   
    @Override
    public String toString() {
        return name;
    }
}
