package net.norlavia.newgps.bean.other

/**
 * One place near a fence centre: its address, its name and its distance in metres.
 */
data class Pois(val address: String?, val addressName: String?, val lat: Double, val lng: Double, val distance: Int)
