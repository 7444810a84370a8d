/*
 * Holds one message filter option: its label text and integer type code.
 */
package net.norlavia.newgps.bean.other

data class MsgFilterBean(
    val msg: String,
    val msgType: Int
)
