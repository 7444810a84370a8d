/*
 * Holds one problem entry as a title and its content text.
 */
package net.norlavia.newgps.bean.other

data class ProblemBean(val problemTitle: String, val problemContent: String)
