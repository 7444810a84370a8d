/*
 * Turns the payInfo fields of a WxPayBean into a WeChat PayReq, registers the app with the same
 * appid, and passes the request to the WeChat open SDK through sendReq.
 */
package net.norlavia.newgps.utils

import android.content.Context
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import net.norlavia.newgps.bean.response.WxPayBean

/**
 * 微信支付工具类
 */
object WxPayUtils {

    fun pay(context: Context, wxPay: WxPayBean) {

        //微信
        val msgApi = WXAPIFactory.createWXAPI(context, null)
        msgApi.registerApp(wxPay.data.payInfo.appid)
        val request = PayReq()
        request.appId = wxPay.data.payInfo.appid
        request.partnerId = wxPay.data.payInfo.partnerid  //微信商户号
        request.prepayId = wxPay.data.payInfo.prepayid   //预支付码
        request.nonceStr = wxPay.data.payInfo.noncestr
        request.timeStamp = wxPay.data.payInfo.timestamp
        request.sign = wxPay.data.payInfo.sign    //根据上面参数签名生成的签名
        // Every other field is copied from payInfo; packageValue is a fixed literal instead.
        request.packageValue = "Sign=WXPay"
        msgApi.sendReq(request)


    }


}
