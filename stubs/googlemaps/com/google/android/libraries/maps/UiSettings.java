// Stand-in written for this project: Google Maps SDK v3 cannot be had here; holds what the app gives it, renders nothing.
package com.google.android.libraries.maps;

public class UiSettings {
    private boolean myLocationButtonEnabled = true;
    private boolean compassEnabled = true;

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
