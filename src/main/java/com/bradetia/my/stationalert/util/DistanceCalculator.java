/*
 * Measures distances between stations and plans a route that may change service lines.
 * Straight-line distance comes from Location.distanceTo in meters, and line distance sums straight
 * hops between consecutive stations of one line in the app's station list. computeRouteDistances
 * builds a weighted graph from the origin, the destination and stations found within 500 m. It
 * runs ShortestPath from the origin node and trims the node path to its line changes. It then
 * fills the caller's map with each kept station and its hop distance. getDrivingDistance instead
 * reads leg distances from an HTTP directions service's JSON.
 */
package com.bradetia.my.stationalert.util;

import android.location.Location;
import android.util.Log;

import com.bradetia.my.stationalert.StationApplication;
import com.bradetia.my.stationalert.model.Station;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistanceCalculator {
	
	/**
	 * Returns meters between the two stations' coordinates, or 0 when either is null or both
	 * arguments are the same object.
	 */
	public static double getStraightLineDistance(Station station1, Station station2){
		double distance = 0.0;
		if(station1 != null && station2 != null && station1 != station2) {
			Location point1 = new Location("location1");
			point1.setLongitude(station1.getLongitude());
			point1.setLatitude(station1.getLatitude());
			
			Location point2 = new Location("location2");
			point2.setLongitude(station2.getLongitude());
			point2.setLatitude(station2.getLatitude());
			
			distance = point1.distanceTo(point2);  
		}
		return distance;
	}

	/**
	 * Returns 0 and leaves distances untouched when origin or destination is null or no path is
	 * found; otherwise the total equals the sum of the values put into distances.
	 */
	public static double computeRouteDistances(Station origin, Station destination,
				  LinkedHashMap<Station, Double> distances) {
		double routeDistance = 0.0;
		
		if(origin == null || destination == null) {
			return routeDistance;
		}
		
		// Meters: passed to findNearbyStations and used below as the longest straight transfer
		// allowed between stations on different lines.
		final double TAXI_RADIUS = 500;
		
		Graph g = null;
		// Keyed by node key and edge id, so a station met in several loops maps to one node, and a
		// repeated edge id replaces the earlier edge.
		Map<String, StationNode> nodes = new HashMap<String, StationNode>();
        Map<String, Edge> edges = new HashMap<String, Edge>();
		StationNode neighbor = null;
		ArrayList<Station> nearbyStations = StationApplication.getInstance().findNearbyStations(TAXI_RADIUS);
		
		StationNode original = new StationNode(origin.getId(), origin.getServiceLineId(), origin.getName());
		nodes.put(original.getKey(), original);
		// Origin edges go one way only, to each nearby station on the origin's line, weighted by
		// along-line meters truncated to int.
		for(Station station : nearbyStations) {
			if(station.getServiceLineId() == origin.getServiceLineId()) {
				neighbor = new StationNode(station.getId(), station.getServiceLineId(), station.getName());
				if(nodes.containsKey(neighbor.getKey())) {
					neighbor = nodes.get(neighbor.getKey());
				} else {
					nodes.put(neighbor.getKey(), neighbor);
				}
				Double distance = getLineDistance(origin, station);
				Edge edge = new Edge(original.getKey() + "_" + neighbor.getKey(), original, neighbor, distance.intValue());
				edges.put(edge.getId(), edge);
			}
		}
		
		//add destination station
		StationNode dest = new StationNode(destination.getId(), destination.getServiceLineId(), destination.getName());
		// If dest has the origin's key it is the start node, which never gets a predecessor, so
		// getPath returns null and the method returns 0.
		if(nodes.containsKey(dest.getKey())) {
			dest = nodes.get(dest.getKey());
		} else {
			nodes.put(dest.getKey(), dest);
		}
		for(Station station : nearbyStations) {
			if(station.getServiceLineId() == destination.getServiceLineId()) {
				neighbor = new StationNode(station.getId(), station.getServiceLineId(), station.getName());
				if(nodes.containsKey(neighbor.getKey())) {
					neighbor = nodes.get(neighbor.getKey());
				} else {
					nodes.put(neighbor.getKey(), neighbor);
				}
				Double distance = getLineDistance(station, destination);
				// This edge is walked from neighbor into dest, so dest has no outgoing edges.
				Edge edge = new Edge(dest.getKey() + "_" + neighbor.getKey(), neighbor, dest, distance.intValue());
				edges.put(edge.getId(), edge);
			}
		}
		
		Station source = null;
		Station target = null;
		// Each unordered pair of nearby stations is visited once, since j starts at i + 1, and is
		// linked in both directions with the same weight.
		for(int i = 0; i < nearbyStations.size(); i++) { 
			source = nearbyStations.get(i);
			StationNode sourceNode = new StationNode(source.getId(), source.getServiceLineId(), source.getName());
			if(nodes.containsKey(sourceNode.getKey())) {
				sourceNode = nodes.get(sourceNode.getKey());
			} else {
				nodes.put(sourceNode.getKey(), sourceNode);
			}
			for(int j = i + 1; j < nearbyStations.size(); j++) {
				target = nearbyStations.get(j);
				StationNode targetNode = new StationNode(target.getId(), target.getServiceLineId(), target.getName());
				if(nodes.containsKey(targetNode.getKey())) {
					targetNode = nodes.get(targetNode.getKey());
				} else {
					nodes.put(targetNode.getKey(), targetNode);
				}
				
				Double distance = 0.0;
				if(source.getServiceLineId() == target.getServiceLineId()) {
					distance = getLineDistance(source, target);
				} else {
					distance = getStraightLineDistance(source, target);
					if(distance > TAXI_RADIUS) {
						continue;
					}
				}
				
				Edge edge = new Edge(sourceNode.getKey() + "_" + targetNode.getKey(), 
						sourceNode, targetNode, distance.intValue());
				edges.put(edge.getId(), edge);
				
				edge = new Edge(targetNode.getKey() + "_" + sourceNode.getKey(), 
						targetNode, sourceNode, distance.intValue());
				edges.put(edge.getId(), edge);
			}
		}
		
		//node distinct
		
		List<StationNode> nodeList = new ArrayList<StationNode>();
        for (Map.Entry<String, StationNode> entry : nodes.entrySet()) {
        	 nodeList.add(entry.getValue());
        }
        Log.d(TAG, "node count:" + nodeList.size());
                
        List<Edge> edgeList = new ArrayList<Edge>();
        StringBuilder nodeString = new StringBuilder();
        for (Map.Entry<String, Edge> entry : edges.entrySet()) {
       	 	edgeList.add(entry.getValue());
       	 	if(nodeString.length() > 0) {
        	 	nodeString.append(", ");
        	}
       	 	nodeString.append(entry.getKey() + "[" + entry.getValue().getWeight() + "]");
        }
        Log.d(TAG, nodeString.toString());
        
        g = new Graph(nodeList, edgeList);
        
        // Calculate the shortest path
        ShortestPath path = new ShortestPath(g);
        long start = System.currentTimeMillis();
        path.findShortestPaths(original);
        
		List<StationNode> stationPath = path.getPath(dest);
        long end = System.currentTimeMillis();
		Log.d(TAG, "Generating path took " + (end - start) + " ms");
		
		// getPath returns null when dest was never reached from the origin.
		if(stationPath == null || stationPath.size() == 0) { //no path
			return routeDistance;
		}
		
		nodeString.setLength(0);
		
		List<StationNode> uniquePath = new ArrayList<StationNode>();
		StationNode node = null;
		// Drops the middle stops of a same-line run: a new node sharing a line with the last two
		// kept nodes removes the last one, so lines A,A,A,B give A1,A3,B1.
		for(int i = 0; i < stationPath.size(); i++) {
			node = stationPath.get(i);
			int len = uniquePath.size();
			if(len > 1) {
				StationNode lastNode = uniquePath.get(len - 1); //current last node
				StationNode secondLastNode = uniquePath.get(len - 2);
				if(node.getServiceLineId().equals(lastNode.getServiceLineId()) &&
						node.getServiceLineId().equals(secondLastNode.getServiceLineId())) {
					uniquePath.remove(lastNode);
				}
			}
			uniquePath.add(node);
		}
		
		// i never advances; each pass removes one detour and starts over, and the loop ends after
		// a pass that removes nothing.
		for(int i = 0; i < uniquePath.size(); ) {
			boolean isSameLine = false;
			for(int j = 0; j < uniquePath.size() - 1; j++) {
				node = uniquePath.get(j);
				
				List<StationNode> tempList = new ArrayList<StationNode>(); 
				boolean isCaptured = false;
				// Scanning back from the end, the first later node on node's line starts capture
				// of every node between the two; for example A1,B1,B2,A2,C1 becomes A1,A2,C1.
				for(int k = uniquePath.size() - 1; k > j; k--) {
					StationNode tempNode = uniquePath.get(k);
					if(isCaptured) {
						tempList.add(0, tempNode);
					}
					if(node.getServiceLineId().equals(tempNode.getServiceLineId())) {
						isCaptured = true;
					}
				}
				
				isSameLine = tempList.size() > 0;
				if(isSameLine) {
					uniquePath.removeAll(tempList); //remove path in between 
					break; //back to the big loop
				}
			}
			
			if(!isSameLine) {
				break;
			}
		}
		
		Station sourceStation = null;
		for(StationNode uniqueNode : uniquePath) {
			if(nodeString.length() > 0) {
				nodeString.append(" -> ");
			}
			nodeString.append(uniqueNode.getName() + "[" + uniqueNode.getKey() + "]");
			
			// Node ids are held as text and parsed back to int here; a node whose station is not
			// found is skipped and does not become the next hop's source.
			Station station = StationApplication.getInstance().findStation(
					Integer.parseInt(uniqueNode.getServiceLineId()), Integer.parseInt(uniqueNode.getId()));
			if(station != null) {
				// The first station gets 0 and each later one gets the hop from the previous found
				// station, by line distance on a shared line or straight-line otherwise;
				// LinkedHashMap keeps first-insertion order.
				if(sourceStation == null) {
					distances.put(station, 0.0);
				} else {
					Double distance = getStraightLineDistance(sourceStation, station);
					if(sourceStation.getServiceLineId() == station.getServiceLineId()) {
						distance = getLineDistance(sourceStation, station);
					}
					
					distances.put(station, distance);
					routeDistance += distance;
				}
				sourceStation = station;
			}
		}
		
		Log.d(TAG, "Distance:" + routeDistance + "m , " + nodeString.toString());
		
		return routeDistance;
	}
	
	/**
	 * Blocks the calling thread for the request. The base URL comes from the directions.url system
	 * property when it is set. Returns null on an empty routes array or a network or JSON error.
	 */
	public static Double getDrivingDistance(Location currentLocation, Location destination) {
		StringBuffer urlBuf = new StringBuffer();
		urlBuf.append(System.getProperty("directions.url", "http://maps.googleapis.com") + "/maps/api/directions/json?origin=")
			.append(currentLocation.getLatitude())
			.append("," + currentLocation.getLongitude())
			.append("&destination=" + destination.getLatitude())
			.append("," + destination.getLongitude());
		
  		try {
  			String result = HttpFetcher.download(urlBuf.toString());
  			
  			JSONObject root = new JSONObject(result);
  			JSONArray routes = root.getJSONArray("routes");
  			
  			if(routes == null || routes.length() == 0){ 
  				return null; 
  			}
			
			double shortestDistance = 0;
			// Keeps the smallest leg distance across every leg of every route, so legs of 1200 and
			// 900 yield 900.
			for(int i = 0; i < routes.length(); i++) {
				JSONObject route = (JSONObject) routes.get(i);
				JSONArray legs = route.getJSONArray("legs");
				for(int j = 0; j < legs.length(); j++) {
					JSONObject legObj = (JSONObject) legs.get(j);
					JSONObject distanceObj = legObj.getJSONObject("distance");
					double legDistance = distanceObj.getDouble("value");
					if(shortestDistance == 0 || legDistance < shortestDistance) {
						shortestDistance = legDistance;
					}
				}
			}
			return shortestDistance;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
  		return null;
	}
	
	/**
	 * Puts origin and then each station passed, in travel order, into stations. Returns 0 and
	 * leaves stations untouched when the lines differ or either station is missing from the line's
	 * list.
	 */
	public static Double getLineDistanceAndStations(Station origin, Station dest, ArrayList<Station> stations) {
		Double distance = 0.0;
		if(origin.getServiceLineId() != dest.getServiceLineId()) {
			return distance;
		}
		
		StationApplication app = StationApplication.getInstance();
		List<Station> stationList = app.getStations(origin.getServiceLineId());
		
		if(stationList == null) {
			return distance;
		}
		// indexOf finds both stations through Station's equals.
		int startIndex = stationList.indexOf(origin);
		int endIndex = stationList.indexOf(dest);
		
		if(startIndex < 0 || endIndex < 0) {
			return distance;
		}
		
		stations.add(origin);
		// Walks forward or backward by index: from 2 to 5 it adds hops 2-3, 3-4 and 4-5 plus three
		// stations after origin, while equal indexes add only origin and return 0.
		if(startIndex < endIndex) {
			for(int i = startIndex; i < endIndex; i++) {
				Station one = stationList.get(i);
				Station two = stationList.get(i + 1);
				distance += getStraightLineDistance(one, two);
				stations.add(two);
			}
		} else { // reverse
			for(int i = startIndex; i > endIndex; i--) {
				Station one = stationList.get(i);
				Station two = stationList.get(i - 1);
				distance += getStraightLineDistance(one, two);
				stations.add(two);
			}
		}
		return distance;
	}
	
	/**
	 * Same result as getLineDistanceAndStations, with the station list discarded.
	 */
	public static Double getLineDistance(Station origin, Station dest) {
		ArrayList<Station> stations = new ArrayList<Station>();
		return getLineDistanceAndStations(origin, dest, stations);
	}

	private static final String TAG = "ContentValues";
	
}
