/*
 * Keeps one process-wide list of live Activity instances, which callers add and remove themselves,
 * and finishes groups of them on demand. The public finish methods pick their targets by matching
 * Class.simpleName, copy them into a separate ArrayList and pass it to the private overload. That
 * overload skips any activity already finishing and calls finish on the rest. Because the list is
 * a CopyOnWriteArrayList, each loop here walks a snapshot, so adds or removes made during the loop
 * don't disturb it.
 */
package net.norlavia.newgps.utils

import android.app.Activity

import java.util.concurrent.CopyOnWriteArrayList

/**
 * description:管理Activity
 */
object ActivityStack {

    @JvmField
    var mActivityList = CopyOnWriteArrayList<Activity>()

    /**
     * Returns the same list instance, not a copy, so changes made through it affect the stack.
     */
    val activityList: CopyOnWriteArrayList<Activity>
        get() = mActivityList

    /**
     * 添加Activity
     * @param activity Activity
     */
    @JvmStatic
    fun addActivity(activity: Activity) {
        mActivityList.add(activity)
    }

    /**
     * 移除Activity
     * @param activity Activity
     */
    @JvmStatic
    fun removeActivity(activity: Activity) {
        mActivityList.remove(activity)
    }

    /**
     * 获取第一个Activity
     */
    @JvmStatic
    fun getFirstActivity(): Activity? {
        if (mActivityList.isNotEmpty()) {
            // Returns the most recently added entry, the end of the list, or null when the list is
            // empty.
            return mActivityList[mActivityList.size - 1]
        }
        return null
    }

    /**
     * 是否存在此Activity
     * @param clazz Class
     */
    @JvmStatic
    fun isContains(clazz: Class<*>): Boolean {
        // Matches by simple name only, so two classes with the same simple name in different
        // packages count as the same.
        val className = clazz.simpleName
        var isContains = false
        for (activity in mActivityList) {
            if (activity.javaClass.simpleName == className) {
                isContains = true
            }
        }
        return isContains
    }

    /**
     * 关闭全部Activity
     */
    @JvmStatic
    fun finishAll() {
        try {
            // Copied into an ArrayList because the private finishActivity overload takes that
            // type.
            val activityList: ArrayList<Activity> = ArrayList()
            for (activity in mActivityList) {
                activityList.add(activity)
            }
            finishActivity(activityList)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * 关闭其他Activity
     */
    @JvmStatic
    fun finishOther(clazz: Class<*>) {
        val className = clazz.simpleName
        val current = ArrayList<Activity>()
        for (activity in mActivityList) {
            if (activity.javaClass.simpleName != className) {
                current.add(activity)
            }
        }
        finishActivity(current)
    }

    /**
     * 关闭Activity
     * @param ac Activity
     */
    @JvmStatic
    fun finishActivity(ac: Activity) {
        // Finishes every tracked instance whose simple name equals that of ac. An ac that isn't in
        // the list is left alone.
        val className = ac.javaClass.simpleName
        val current = ArrayList<Activity>()
        for (activity in mActivityList) {
            if (activity.javaClass.simpleName == className) {
                current.add(activity)
            }
        }
        finishActivity(current)
    }

    @JvmStatic
    private fun finishActivity(activityList: ArrayList<Activity>) {
        // Collects first and finishes afterwards, so only activities that were not finishing at
        // the start of the call get finish.
        val finish = ArrayList<Activity>()
        for (activity in activityList) {
            if (!activity.isFinishing) {
                finish.add(activity)
            }
        }
        for (activity in finish) {
            activity.finish()
        }
    }
}
