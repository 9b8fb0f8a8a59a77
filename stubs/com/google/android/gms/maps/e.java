// Stand-in for Google Maps' map ready callback: a(map) is given the map once it is ready.
package com.google.android.gms.maps;

public interface e {
    void a(c map);
}
