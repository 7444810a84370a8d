package net.norlavia.newgps.utils

/**
 * These are folder names, joined as norlaviaCache/sub under external storage by createFile and
 * getBaseDir.
 */
object FileUtils {

    // 文件存储根目录
    const val BASE_DIR_NAME = "norlaviaCache"

    // 高德地图缓存文件夹
    const val GAODE_MAP_CACHE = "gaodeMapCache"

    // 谷歌卫星地图缓存文件夹
    const val GOOGLE_SATELLITE_MAP_CACHE = "googleSatelliteMapCache"

    // 历史轨迹列表下载的轨迹存放文件夹
    const val TRAJECTORY = "trajectoryCache"

    // 手机麦克风收集到的音频，用于下放到锁控器
    const val SOUND_CACHE = "soundCache"

}
