package net.norlavia.newgps.bean.other

/**
 * 用户中心list的bean
 */
data class UserCenterMenuBean(val icon: Int, val menu: String, val hint: String?)
