/*
 * Wraps a list of SearchRouteResult objects so the whole set can travel as one Parcelable.
 * Parcelling delegates to each element, so every entry is written and read with
 * SearchRouteResult's own field order.
 */
package com.bradetia.my.stationalert.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Klasse für eine Liste von Routendaten - Liste des SearchRouteResult Objekts
 *
 */
public class SearchRouteResultList implements Parcelable {

    List<SearchRouteResult> routeResults;

    protected SearchRouteResultList(Parcel in) {
        // Rebuilds the list as a new ArrayList through SearchRouteResult.CREATOR; a null list
        // written by writeToParcel comes back as null.
        this.routeResults = in.createTypedArrayList(SearchRouteResult.CREATOR);
    }

    /**
     * Keeps the given list reference as is, so later changes to that list show here.
     */
    public SearchRouteResultList(List<SearchRouteResult> routeResults)
    {
        this.routeResults = routeResults;
    }

    public static final Creator<SearchRouteResultList> CREATOR = new Creator<SearchRouteResultList>() {
        @Override
        public SearchRouteResultList createFromParcel(Parcel in) {
            return new SearchRouteResultList(in);
        }

        @Override
        public SearchRouteResultList[] newArray(int size) {
            return new SearchRouteResultList[size];
        }
    };

    public List<SearchRouteResult> getRouteResults() {
        return routeResults;
    }

    public void setRouteResults(List<SearchRouteResult> routeResults) {
        this.routeResults = routeResults;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.routeResults);
    }
}
