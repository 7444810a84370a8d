/*
 * Holds one polyline for AMap and Google Maps; both fields are mutable and nullable.
 */
package net.norlavia.newgps.bean.other

import com.amap.api.maps.model.Polyline

data class MyPolyline(var aPolyline: Polyline?, var gPolyline: com.google.android.libraries.maps.model.Polyline?)
