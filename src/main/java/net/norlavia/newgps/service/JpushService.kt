package net.norlavia.newgps.service

import cn.jpush.android.service.JCommonService

/**
 * 极光推送service
 */
class JpushService : JCommonService()
