/*
 * Holds one marker for AMap and Google Maps; both fields are mutable and nullable.
 */
package net.norlavia.newgps.bean.other

import com.amap.api.maps.model.Marker

data class MyMarker(var aMarker: Marker?, var gMarker: com.google.android.libraries.maps.model.Marker?)
