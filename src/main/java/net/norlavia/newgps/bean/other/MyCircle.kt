/*
 * Holds one circle for both AMap and Google Maps; either may be null.
 */
package net.norlavia.newgps.bean.other

import com.amap.api.maps.model.Circle

data class MyCircle(val aCircle: Circle?, val gCircle: com.google.android.libraries.maps.model.Circle?)
