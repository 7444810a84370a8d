/*
 * Declares the app's server endpoints for Retrofit, which builds the working implementation from
 * these annotations when RetrofitHelper.create is called. Each method sends a POST (the audio
 * download uses GET) to a path resolved against RetrofitHelper.BASE_URL. Each returns an RxJava
 * Observable that Gson fills with the matching response bean. Most calls need the session token in
 * a "token" header and a JSON body made by ApiHelper.request. Nothing here adds the token
 * automatically, so every caller must pass it.
 */
package net.norlavia.newgps.net

import io.reactivex.Observable
import net.norlavia.newgps.bean.request.DeviceSimple
import net.norlavia.newgps.bean.response.BaseBean
import net.norlavia.newgps.bean.response.DeviceInfoBean
import net.norlavia.newgps.bean.response.DeviceListBean
import net.norlavia.newgps.bean.response.FenceBean
import net.norlavia.newgps.bean.response.LastLocation
import net.norlavia.newgps.bean.response.LoginBean
import net.norlavia.newgps.bean.response.MsgBean
import net.norlavia.newgps.bean.response.RechargeBean
import net.norlavia.newgps.bean.response.SoundBean
import net.norlavia.newgps.bean.response.TrajectoryBean
import net.norlavia.newgps.bean.response.UnreadMsgCount
import net.norlavia.newgps.bean.response.UpLoadImg
import net.norlavia.newgps.bean.response.WxPayBean
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Streaming

interface Api {
    //查询当前用户未读消息数
    @POST("notice/unreadCount")
    fun unreadMsgCount(@Header("token") token: String): Observable<UnreadMsgCount>

    //获取短信验证码
    @POST("sms/sendCode")
    fun getSmsCode(@Body requestBody: RequestBody): Observable<BaseBean>

    //账号密码登录
    @POST("user/userLogin")
    fun loginAcconut(@Body requestBody: RequestBody): Observable<LoginBean>

    //手机验证码登录
    @POST("user/mobileLogin")
    fun loginPhone(@Body requestBody: RequestBody): Observable<LoginBean>

    //用户注册
    @POST("user/mobileReg")
    fun register(@Body requestBody: RequestBody): Observable<BaseBean>

    //获取用户设备列表
    @POST("device/list")
    fun getDevicePage(@Header("token") token: String, @Body requestBody: RequestBody): Observable<DeviceListBean>

    //解绑用户设备
    @POST("device/unBind")
    fun unbindDevice(@Header("token") token: String, @Body requestBody: RequestBody): Observable<BaseBean>

    //激活设备,设备绑定时调用
    @POST("device/bind")
    fun bindDevice(@Header("token") token: String, @Body requestBody: RequestBody): Observable<MsgBean>

    //获得用户的消息列表
    @POST("notice/list")
    fun getMsg(@Header("token") token: String, @Body requestBody: RequestBody): Observable<MsgBean>

    //查询设备详细信息
    @POST("device/get")
    fun getDeviceInfo(@Header("token") token: String, @Body requestBody: RequestBody): Observable<DeviceInfoBean>

    //修改设备基础信息
    @POST("device/update")
    fun updateDeviceInfo(@Header("token") token: String, @Body requestBody: RequestBody): Observable<BaseBean>

    //获取设备鸣音记录分页
    @POST("device/audioRecord/page")
    fun getSound(@Header("token") token: String, @Body requestBody: RequestBody): Observable<SoundBean>

    //追寻设备{震动}
    @POST("device/call")
    fun call(@Header("token") token: String, @Body requestBody: RequestBody): Observable<BaseBean>

    //追寻设备{鸣音}
    @POST("device/audioRecord/req")
    fun sound(@Header("token") token: String, @Body requestBody: RequestBody): Observable<BaseBean>

    //追寻设备{响铃}
    @POST("device/search")
    fun searchDevice(@Header("token") token: String, @Body requestBody: RequestBody): Observable<BaseBean>

    //获取设备轨迹回放
    @POST("track_record/list")
    fun getTrajectory(@Header("token") token: String, @Body requestBody: RequestBody): Observable<TrajectoryBean>

    //查询用户未读的鸣音记录数量
    @POST("device/audioRecord/count/new")
    fun newMsgCount(@Header("token") token: String, @Body requestBody: RequestBody): Observable<UnreadMsgCount>

    //标记语音记录已读
    @POST("device/audioRecord/mark")
    fun markSound(@Header("token") token: String, @Body requestBody: RequestBody): Observable<BaseBean>


    //主动刷新设备位置
    @POST("device/refreshGps")
    fun refDeviceLocation(@Header("token") token: String, @Body requestBody: RequestBody): Observable<BaseBean>

    //查询设备的电子围栏
    @POST("device/fence/list")
    fun getFenceList(@Header("token") token: String): Observable<FenceBean>

    //添加电子围栏
    @POST("device/fence/add")
    fun addFence(@Header("token") token: String, @Body requestBody: RequestBody): Observable<BaseBean>

    //修该电子围栏
    @POST("device/fence/update")
    fun updateFence(@Header("token") token: String, @Body requestBody: RequestBody): Observable<BaseBean>

    //删除电子围栏
    @POST("device/fence/del")
    fun deleteFence(@Header("token") token: String, @Body requestBody: RequestBody): Observable<BaseBean>

    //重启设备接口
    @POST("device/restart")
    fun deviceRestart(@Header("token") token: String, @Body requestBody: RequestBody): Observable<BaseBean>

    //下载语音
    @Streaming
    @GET("device/audioRecord/down/{id}")
    fun downSound(@Header("token") token: String, @Path("id") id: String): Observable<ResponseBody>

    //获取设备最后一次定位信息
    @POST("track_record/last")
    fun getDeviceLastLocation(@Header("token") token: String, @Body requestBody: RequestBody): Observable<LastLocation>

    //获取充值项
    @POST("pay/recharge/list")
    fun getRecharge(@Header("token") token: String): Observable<RechargeBean>

    //微信支付
    @POST("pay/v2/recharge/pay/wx")
    fun getWxOrder(@Header("token") token: String, @Body requestBody: RequestBody): Observable<WxPayBean>

    //获取设备简要列表
    @POST("device/list/simple")
    fun getDevicesimple(@Header("token") token: String): Observable<DeviceSimple>

    //上传图片
    @Multipart
    @POST("file/img/upload")
    fun uploadImg(@Header("token") token: String, @Part requestBody: MultipartBody.Part): Observable<UpLoadImg>

    /**
     * Deletes audio records using the same token header and caller-built JSON body as the other
     * audio record calls. Its response is parsed as BaseBean, the same type used by markSound and
     * the device command calls.
     */
    @POST("device/audioRecord/del")
    fun deleteSound(@Header("token") token: String, @Body requestBody: RequestBody): Observable<BaseBean>
}
