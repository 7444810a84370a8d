/*
 * Supplies one reusable transformer for Observable chains, applied with compose.
 */
package net.norlavia.newgps.net

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxSchedulers {
    /**
     * Work on the io threads, results on the main thread.
     */
    fun <T> ioToMain(): ObservableTransformer<T, T> {
        // subscribeOn picks where the source runs and observeOn where downstream work runs, so
        // every operator after compose runs on the main thread.
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }
    }
}
