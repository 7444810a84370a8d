/*
 * Receives the WeChat SDK's callback intents and lets the API object dispatch them to onReq or
 * onResp. Any response is posted to the default EventBus and the screen closes at once.
 */
package net.norlavia.newgps.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import net.norlavia.newgps.constant.Cons

import org.greenrobot.eventbus.EventBus

/**
 * 微信支付结果回调：微信把结果交给这里，转发到 EventBus（RechargeActivity.payReq 接收）后关闭
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, Cons.WX_APPID)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Stored so that later getIntent calls see the newest intent, not the one that first
        // created the screen.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // The response is posted as it is, success or failure; reading its result code is left to
        // the subscribers.
        EventBus.getDefault().post(resp)
        finish()
    }
}
