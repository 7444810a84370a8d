/*
 * Turns any value into a JSON request body: a String is sent unchanged, and anything else is first
 * serialized with Gson.
 */
package net.norlavia.newgps.net

import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.RequestBody

object ApiHelper {
    fun <T> request(t: T): RequestBody {
        return if (t is String)
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), t)
        else RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(t))
    }
}
