package net.norlavia.newgps

import android.app.Application

import com.baidu.lbsapi.BMapManager
import com.baidu.lbsapi.MKGeneralListener
import com.tencent.bugly.crashreport.CrashReport

import net.norlavia.newgps.green.DaoMaster
import net.norlavia.newgps.green.DaoSession

class App : Application() {

    companion object {
        private var instance: App? = null
        /**
         * Throws if called before onCreate has stored the instance.
         */
        fun getInstance() = instance!!
    }

    lateinit var daoSession: DaoSession

    override fun onCreate() {
        super.onCreate()
        instance = this

        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
        val mapManager = BMapManager(applicationContext)
        mapManager.init(object : MKGeneralListener{
            override fun onGetPermissionState(error: Int) {

            }
        })

        // Opens or creates the "norlavia" database; the session built from it serves the whole
        // process.
        val helper = DaoMaster.DevOpenHelper(this, "norlavia")
        val db = helper.writableDatabase
        val daoMaster = DaoMaster(db)
        // Lateinit, so reading daoSession before onCreate reaches this line throws.
        daoSession = daoMaster.newSession()
    }
}
