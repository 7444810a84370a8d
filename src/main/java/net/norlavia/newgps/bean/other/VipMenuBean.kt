/*
 * Holds one VIP menu entry: a drawable resource id and its label.
 */
package net.norlavia.newgps.bean.other

data class VipMenuBean(val icon: Int, val menu: String)
