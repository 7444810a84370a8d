/*
 * Hosts a map screen on either AMap or Google Maps, picked once in create through Cons.isGaoDeMap,
 * and sends each marker, circle, polyline and camera call to whichever map object is non-null. A
 * subclass supplies a child layout that is stacked over the map and gets onMapLoadOk once a map
 * exists. Position fixes from the matching location provider go through onLocationChange, the
 * my-location ripple and a one-time camera move. The latest point is kept in the shared companion
 * currentPoint. Drawn objects are tracked in per-map lists so the clear methods can remove them,
 * and the map views follow the activity lifecycle.
 */
package net.norlavia.newgps.activity

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.MapsInitializer
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.maps.model.TileOverlay
import com.amap.api.maps.model.TileOverlayOptions
import com.amap.api.maps.model.UrlTileProvider
import com.amap.api.maps.offlinemap.OfflineMapManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.libraries.maps.GoogleMap
import com.google.android.libraries.maps.OnMapReadyCallback
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import java.net.URL
import net.norlavia.newgps.R
import net.norlavia.newgps.bean.other.MyCircle
import net.norlavia.newgps.bean.other.MyMarker
import net.norlavia.newgps.bean.other.PointD
import net.norlavia.newgps.bean.other.Ripple
import net.norlavia.newgps.constant.Cons
import net.norlavia.newgps.constant.SpKey
import net.norlavia.newgps.net.RxSchedulers
import net.norlavia.newgps.utils.FileUtils
import net.norlavia.newgps.utils.MapRipple
import net.norlavia.newgps.utils.createFile
import net.norlavia.newgps.utils.getBaseDir
import net.norlavia.newgps.utils.getBooleanByShared
import net.norlavia.newgps.utils.isNull
import net.norlavia.newgps.utils.loge
import net.norlavia.newgps.utils.saveFile

/**
 * 基础地图防区
 */
abstract class BaseMapActivity : BaseActivity(), AMapLocationListener {

    /**
     * A one-shot flag: the first fix from either provider centres the camera and then sets it to
     * false. Calling move2MyLocation(true) re-arms it for the next fix.
     */
    private var move2MyLocation = true
    /**
     * Zoom used for the first-fix camera move and as the default for moveCamera.
     */
    private var defZoom = 18F
    /**
     * Interval in milliseconds, shared by the AMap location option and the fused LocationRequest
     * (interval and fastestInterval).
     */
    private val LOCATION_GAP = 2000L
    /**
     * Each pair of lists holds only objects added by this class's helpers, so the matching clear
     * method never touches overlays that other code adds directly to the maps.
     */
    private val aPolyline = arrayListOf<Polyline>()
    private val gPolyline = arrayListOf<com.google.android.libraries.maps.model.Polyline>()


    private val aMarkers = arrayListOf<Marker>()
    private val gMarkers = arrayListOf<com.google.android.libraries.maps.model.Marker>()


    private val aCircles = arrayListOf<Circle>()
    private val gCircles = arrayListOf<com.google.android.libraries.maps.model.Circle>()


    /**
     * When false, the next fix removes the my-location ripple instead of drawing or moving it.
     */
    var isAddMyLocation = true

    var gaoDeMapView: MapView? = null
    var googleMapView: com.google.android.libraries.maps.MapView? = null
    var aMap: AMap? = null
    var gMap: GoogleMap? = null
    var myLocationRipple: Ripple? = null
    /**
     * Layout resource that create inflates into root_view after the map view, so it sits above the
     * map.
     */
    abstract fun setChildLayout(): Int

    var amapManager: OfflineMapManager? = null
    private var aMapLocationClient: AMapLocationClient? = null
    private var fusedLocationProviderClient: FusedLocationProviderClient? = null
    /**
     * Assigned first in create because initGdMap and initGoogleMap write the map into it; touching
     * it earlier would throw for an uninitialised lateinit.
     */
    private lateinit var mapRipple: MapRipple
    /**
     * Google path counterpart of onLocationChanged. It feeds each fix to onLocationChange, then
     * the ripple, then the one-time camera move. A null result is ignored.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            super.onLocationResult(locationResult)
            if (locationResult != null) {

                onLocationChange(
                    locationResult.lastLocation.latitude,
                    locationResult.lastLocation.longitude
                )

                addMyLocationRipple(
                    locationResult.lastLocation.latitude,
                    locationResult.lastLocation.longitude
                )

                if (move2MyLocation) {
                    moveCamera(
                        locationResult.lastLocation.latitude,
                        locationResult.lastLocation.longitude,
                        defZoom
                    )
                    move2MyLocation = false
                }
            }
        }
    }

    private var tileOverlay: TileOverlay? = null

    override fun setLayout(): Int = R.layout.activity_base_map_activity

    /**
     * Order matters: the ripple helper must exist before initMap, and the child layout is added
     * after the map view so FrameLayout draws it on top. On the AMap path onMapLoadOk runs inside
     * initMap, before the child layout's views are added.
     */
    override fun create(savedInstanceState: Bundle?) {
        mapRipple = MapRipple()
        amapManager = OfflineMapManager(this, null)

        initMap(savedInstanceState)
        findViewById<FrameLayout>(R.id.root_view).addView(
            View.inflate(
                activity,
                setChildLayout(),
                null
            )
        )
    }

    fun move2MyLocation(move2MyLocation: Boolean) {
        this.move2MyLocation = move2MyLocation
    }


    /**
     * Draws a two-point segment on both maps in colorPrimary at width 5. Only the AMap line is
     * dotted. Each line that was created is kept for clearTwoPolyline.
     */
    fun addPolyline(lat1: Double, lng1: Double, lat2: Double, lng2: Double) {
        val aline = aMap?.addPolyline(
            PolylineOptions()
                .add(LatLng(lat1, lng1))
                .add(LatLng(lat2, lng2))
                .setDottedLine(true)
                .color(ContextCompat.getColor(activity, R.color.colorPrimary))
                .width(5f)
        )
        val gline = gMap?.addPolyline(
            com.google.android.libraries.maps.model.PolylineOptions()
                .add(com.google.android.libraries.maps.model.LatLng(lat1, lng1))
                .add(com.google.android.libraries.maps.model.LatLng(lat2, lng2))
                .color(ContextCompat.getColor(activity, R.color.colorPrimary))
                .width(5F)
        )

        aline?.let { aPolyline.add(it) }
        gline?.let { gPolyline.add(it) }
    }


    /**
     * Removes every segment added by addPolyline from its map, then empties both lists so a later
     * call does not remove them a second time.
     */
    fun clearTwoPolyline() {
        for (aline in aPolyline) {
            aline.remove()
        }

        for (gline in gPolyline) {
            gline.remove()
        }

        aPolyline.clear()
        gPolyline.clear()
    }


    /**
     * Adds a stroke-less filled circle of the given radius to both maps. The returned MyCircle
     * holds null for a map that is not ready or not in use.
     */
    fun addCircle(color: Int, lat: Double, lng: Double, radius: Double): MyCircle {

        val aCircleOptions = CircleOptions()
            .center(LatLng(lat, lng))
            .fillColor(color)
            .radius(radius)
            .strokeColor(Color.TRANSPARENT)


        val gCircleOptoins = com.google.android.libraries.maps.model.CircleOptions()
            .center(com.google.android.libraries.maps.model.LatLng(lat, lng))
            .fillColor(color)
            .radius(radius)
            .strokeColor(Color.TRANSPARENT)


        val aCircle = aMap?.addCircle(aCircleOptions)
        val gCircle = gMap?.addCircle(gCircleOptoins)

        aCircle?.let { aCircles.add(it) }
        gCircle?.let { gCircles.add(it) }

        return MyCircle(aCircle, gCircle)


    }

    /**
     * Removes only the circles recorded by addCircle and then forgets them.
     */
    fun clearCircles() {
        for (circle in aCircles) {
            circle.remove()
        }
        for (circle in gCircles) {
            circle.remove()
        }

        aCircles.clear()
        gCircles.clear()
    }


    /**
     * Adds an animated marker on AMap using the 45 mipmap frames ic_device_location_0 to
     * ic_device_location_44, looked up by name, with period 5. Google gets a static marker showing
     * only frame 0. Title and data are set on both.
     */
    fun addMarkers(
        lat: Double,
        lng: Double,
        anchorX: Float = 0.5F,
        anchorY: Float = 0.5F,
        zindex: Float = 1F,
        title: String? = null,
        data: Any? = null
    ): MyMarker {


        val iconFrames = arrayListOf<BitmapDescriptor>()
        for (i in 0..44) {
            iconFrames.add(
                BitmapDescriptorFactory.fromResource(resources.getIdentifier("ic_device_location_$i", "mipmap", packageName))
            )
        }
        val aMarker = aMap?.addMarker(
            MarkerOptions()
                .period(5)
                .icons(iconFrames)
                .position(LatLng(lat, lng))
                .anchor(anchorX, anchorY)
                .zIndex(zindex)
                .title(title)
        )
        val gMarker = gMap?.addMarker(
            com.google.android.libraries.maps.model.MarkerOptions()
                .icon(com.google.android.libraries.maps.model.BitmapDescriptorFactory.fromResource(R.mipmap.ic_device_location_0))
                .anchor(anchorX, anchorY)
                .zIndex(zindex)
                .title(title)
                .position(
                    com.google.android.libraries.maps.model.LatLng(
                        lat,
                        lng
                    )
                )

        )

        // The data rides on the marker, so screens can find a marker by what it shows.
        aMarker?.`object` = data
        // Google markers carry the value in tag, while AMap markers carry it in object.
        gMarker?.tag = data
        aMarker?.let { aMarkers.add(it) }
        gMarker?.let { gMarkers.add(it) }

        return MyMarker(aMarker, gMarker)
    }

    /**
     * Single-icon marker for both maps from one drawable resource id. Unlike addMarkers it sets no
     * title and no attached data.
     */
    fun addMarker(
        icon: Int,
        lat: Double,
        lng: Double,
        anchorX: Float = 0.5F,
        anchorY: Float = 0.5F,
        zindex: Float = 1F
    ): MyMarker {
        val aMarker = aMap?.addMarker(
            MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(icon))
                .position(LatLng(lat, lng))
                .anchor(anchorX, anchorY)
                .zIndex(zindex)
        )
        val gMarker = gMap?.addMarker(
            com.google.android.libraries.maps.model.MarkerOptions()
                .icon(com.google.android.libraries.maps.model.BitmapDescriptorFactory.fromResource(icon))
                .anchor(anchorX, anchorY)
                .zIndex(zindex)
                .position(
                    com.google.android.libraries.maps.model.LatLng(
                        lat,
                        lng
                    )
                )
        )

        aMarker?.let { aMarkers.add(it) }
        gMarker?.let { gMarkers.add(it) }

        return MyMarker(aMarker,gMarker)
    }

    /**
     * Clears markers from both addMarkers and addMarker, because both record into the same lists.
     */
    fun clearAllMarkers() {
        for (marker in aMarkers) {
            marker.remove()
        }
        for (marker in gMarkers) {
            marker.remove()
        }

        aMarkers.clear()
        gMarkers.clear()
    }

    /**
     * Delegates to MapRipple, which knows whichever map was handed to it in initGdMap or
     * onMapReady.
     */
    fun addRipple(lat: Double, lng: Double, color: Int, radius: Double): Ripple? {
        return mapRipple.addRipple(lat, lng, color, radius)
    }


    fun removeRipple(ripple: Ripple) {
        mapRipple.removeRipple(ripple)
    }


    /**
     * Animates both maps to the point. Only the map that exists moves, since the other reference
     * is null.
     */
    fun moveCamera(lat: Double, lng: Double, zoom: Float = defZoom) {
        aMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), zoom))
        gMap?.animateCamera(
            com.google.android.libraries.maps.CameraUpdateFactory.newLatLngZoom(
                com.google.android.libraries.maps.model.LatLng(
                    lat,
                    lng
                ), zoom
            )
        )
    }


    /**
     * Starts AMap high-accuracy updates every LOCATION_GAP ms. Fixes arrive in onLocationChanged
     * because this activity is the listener. They stop only in onDestroy.
     */
    private fun initGdLocationSevice() {
        aMapLocationClient = AMapLocationClient(activity)
        val locationOption = AMapLocationClientOption()
        aMapLocationClient?.setLocationListener(this)
        //设置定位模式为高精度模式
        locationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置定位间隔,单位毫秒
        locationOption.interval = LOCATION_GAP
        //设置定位参数
        aMapLocationClient?.setLocationOption(locationOption)
        //启动定位
        aMapLocationClient?.startLocation()
    }

    /**
     * Asks once for the last known location, which only places the ripple and does not call
     * onLocationChange or move the camera. It then requests high-accuracy updates every 2000 ms,
     * delivered to locationCallback on the main looper. These are removed in onDestroy.
     */
    private fun initGoogleLocationSevice() {
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity)
        val googleLocationRequest = LocationRequest()
        googleLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        googleLocationRequest.interval = LOCATION_GAP
        googleLocationRequest.fastestInterval = LOCATION_GAP
        fusedLocationProviderClient?.lastLocation?.addOnSuccessListener(OnSuccessListener {
            if (null != it) {
                addMyLocationRipple(it.latitude, it.longitude)
            }
        })
        fusedLocationProviderClient?.requestLocationUpdates(
            googleLocationRequest,
            locationCallback,
            Looper.getMainLooper()
        )
    }


    /**
     * AMap path: a null fix changes nothing. Otherwise the fix goes to onLocationChange first,
     * then the one-time camera move, then the ripple.
     */
    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        aMapLocation?.let {
            onLocationChange(it.latitude, it.longitude)
        }

        if (move2MyLocation) {
            aMapLocation?.let {
                moveCamera(it.latitude, it.longitude, defZoom)
                move2MyLocation = false
            }
        }

        aMapLocation?.let {
            addMyLocationRipple(it.latitude, it.longitude)
        }

    }


    /**
     * The ripple is created once, in colorPrimary with radius 500.0. Later fixes only move the
     * centre of its AMap or Google circle, so the radius and colour set at creation are kept.
     */
    private fun addMyLocationRipple(lat: Double, lng: Double) {
        if (!isAddMyLocation) {
            myLocationRipple?.let { removeRipple(it) }
            myLocationRipple = null
            return
        }

        if (myLocationRipple.isNull()) {
            myLocationRipple =
                addRipple(lat, lng, ContextCompat.getColor(activity, R.color.colorPrimary), 500.0)
        } else {
            myLocationRipple?.aCircle?.center = LatLng(lat, lng)
            myLocationRipple?.gCircle?.center =
                com.google.android.libraries.maps.model.LatLng(lat, lng)
        }
    }


    /**
     * The map choice is fixed for the life of the activity, and each branch starts only the
     * location service that matches its map.
     */
    private fun initMap(savedInstanceState: Bundle?) {
        //是否使用高德地图
        if (Cons.isGaoDeMap()) {
            initGdMap(savedInstanceState)
            initGdLocationSevice()
        } else {
            initGoogleMap(savedInstanceState)
            initGoogleLocationSevice()
        }
    }

    /**
     * Removes the overlay added by addGoogleTitle. The field is left as is, so a second call acts
     * on the same overlay object.
     */
    fun clearGoogleTitle() {
        tileOverlay?.remove()
    }

    /**
     * Adds a 256-pixel URL tile layer to the AMap map at z-index 0. Its memory cache is on and its
     * disk cache is off, so tile files are kept by the provider itself.
     */
    fun addGoogleTitle() {
        val tileProvider = object : UrlTileProvider(256, 256) {
            override fun getTileUrl(x: Int, y: Int, zoom: Int): URL? {
                // The cache file name is the tile key; for example x=3, y=5, zoom=4 gives "3-5-4".
                val googleTileFile = createFile(FileUtils.GOOGLE_SATELLITE_MAP_CACHE, "$x-$y-$zoom")
                var url: URL? = null
                // A tile already on disk is served from a file URL and nothing is fetched.
                if (googleTileFile.exists()) {
                    url = googleTileFile.toURI().toURL()
                    loge(this, "本地数据")
                } else {
                    url = URL(
                        String.format(
                            "http://mt0.google.cn/vt/lyrs=y&hl=zh-CN&gl=cn&src=app&x=%d&y=%d&z=%d&scale=2",
                            x,
                            y,
                            zoom
                        )
                    )
                    // The remote URL is returned at once. Glide then downloads the same tile, and
                    // the save step writes it to the cache file so later requests for this key
                    // take the local branch.
                    Glide.with(activity)
                        .load(url)
                        .into(object : CustomTarget<Drawable>() {
                            override fun onLoadCleared(placeholder: Drawable?) {
                            }

                            override fun onResourceReady(
                                resource: Drawable,
                                transition: Transition<in Drawable>?
                            ) {
                                // saveFile runs inside the Observable, so RxSchedulers.ioToMain
                                // keeps the disk write off the main thread and delivers the result
                                // back to the main thread.
                                Observable.create<Boolean> {
                                    it.onNext(
                                        saveFile(
                                            drawableToBitmap(resource),
                                            googleTileFile
                                        )
                                    )
                                }.compose(RxSchedulers.ioToMain())
                                    .subscribe(object : Consumer<Boolean> {
                                        override fun accept(t: Boolean) {
                                            url =
                                                if (t) googleTileFile.toURI().toURL() else run {
                                                    // A failed save deletes the file so a partial tile
                                                    // is never found by the exists check later.
                                                    googleTileFile.delete()
                                                    url
                                                }
                                        }
                                    }, object : Consumer<Throwable> {
                                        override fun accept(t: Throwable?) {
                                            // An error while saving also deletes the file, leaving
                                            // the tile to be downloaded again next time.
                                            googleTileFile.delete()
                                        }
                                    })

                            }
                        })
                }
                return url
            }
        }

        tileOverlay = aMap?.addTileOverlay(
            TileOverlayOptions()
                .tileProvider(tileProvider)
                .diskCacheEnabled(false)
                .diskCacheDir("/storage/emulated/0/norlavia/cache")
                .diskCacheSize(1024 * 1024 * 100)
                .memoryCacheEnabled(true)
                .memCacheSize(1024 * 1024 * 100)
                .zIndex(0.0f)
        )

    }


    /**
     * Renders the drawable into a new bitmap at its intrinsic size. An opaque drawable uses
     * RGB_565 and any other uses ARGB_8888. The drawable needs a positive intrinsic width and
     * height, because createBitmap rejects sizes of zero or less.
     */
    fun drawableToBitmap(drawable: Drawable): Bitmap {

        // 取 drawable 的颜色格式
        val config =
            if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        // 建立对应 bitmap
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        // Bounds must be set before draw, or the drawable paints into an empty area.
        drawable.setBounds(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, config)
        // 建立对应 bitmap 的画布
        val canvas = Canvas(bitmap)
        // 把 drawable 内容画到画布中
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * 初始谷歌地图
     */
    private fun initGoogleMap(savedInstanceState: Bundle?) {
        // The map reference arrives only in onMapReady. Until then gMap is null, so the drawing
        // helpers return MyMarker and MyCircle objects without a Google part.
        googleMapView = com.google.android.libraries.maps.MapView(activity)
        googleMapView?.onCreate(savedInstanceState)
        googleMapView?.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(googleMap: GoogleMap?) {
                gMap = googleMap
                gMap?.setMapType(Cons.MAP_MODE)
                mapRipple.googleMap = gMap
                // The my-location button and compass are hidden and the built-in location layer is
                // turned on. The ripple from addMyLocationRipple is drawn as well.
                gMap?.uiSettings!!.isMyLocationButtonEnabled = false
                gMap?.uiSettings?.isCompassEnabled = false
                gMap?.isMyLocationEnabled = true
                // Only the Google argument is set, so an override can tell which map became ready.
                onMapLoadOk(null, gMap)
            }
        })
        findViewById<FrameLayout>(R.id.root_view).addView(googleMapView)
    }


    /**
     * Unlike the Google path, the AMap map is available at once, so onMapLoadOk is called during
     * create.
     */
    private fun initGdMap(savedInstanceState: Bundle?) {
        gaoDeMapView = MapView(activity)
        gaoDeMapView?.onCreate(savedInstanceState)
        aMap = gaoDeMapView?.map
        aMap?.setMapType(Cons.MAP_MODE)
        // Satellite mode on AMap also gets the cached URL tile layer from addGoogleTitle.
        if (Cons.MAP_MODE == GoogleMap.MAP_TYPE_SATELLITE)
            addGoogleTitle()

        // Points the AMap SDK's storage directory at the app's own map cache folder.
        MapsInitializer.sdcardDir = getBaseDir(FileUtils.GAODE_MAP_CACHE).absolutePath
        mapRipple.aMap = aMap
        aMap?.uiSettings?.isZoomControlsEnabled = false
        aMap?.isMyLocationEnabled = true
        findViewById<FrameLayout>(R.id.root_view).addView(gaoDeMapView)
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.myLocationIcon(
            BitmapDescriptorFactory.fromResource(
                R.mipmap.ic_mylocation_0
            )
        )
        // Uses the custom ic_mylocation_0 icon, and this location type keeps the camera from
        // following each fix. Centring is done only by the one-time move2MyLocation step.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER)
        aMap?.setMyLocationStyle(myLocationStyle)
        onMapLoadOk(aMap, null)
    }


    /**
     * Builds bounds centred on centerpoint by also including each point's mirror image through the
     * centre. For example, with centre (30, 120) the point (29, 119) adds (31, 121). With a null
     * centre or an empty list, nothing is included before build.
     */
    fun getLatLngBounds(
        centerpoint: LatLng?,
        pointList: List<LatLng>
    ): LatLngBounds {
        val builder: LatLngBounds.Builder = LatLngBounds.builder()
        if (centerpoint != null) {
            for (i in pointList.indices) {
                val southwestPoint: LatLng = pointList[i]
                val northeastPoint = LatLng(
                    2 * centerpoint.latitude - southwestPoint.latitude,
                    2 * centerpoint.longitude - southwestPoint.longitude
                )
                builder.include(southwestPoint)
                builder.include(northeastPoint)
            }
        }
        return builder.build()
    }

    /**
     * Overrides should call super to keep the shared currentPoint up to date. It is a companion
     * field, so it keeps the last fix across activity instances.
     */
    open fun onLocationChange(lat: Double, lng: Double) {
        currentPoint = PointD(lat, lng)
    }

    /**
     * Resumes whichever map view exists and restarts the ripple animation. Rotate gestures on AMap
     * are re-read from the SD_2D preference each time, so a setting changed on another screen
     * applies on return.
     */
    override fun onResume() {
        super.onResume()
        gaoDeMapView?.onResume()
        googleMapView?.onResume()
        mapRipple.startAnim()
        aMap?.uiSettings?.isRotateGesturesEnabled = !getBooleanByShared(SpKey.SD_2D)

    }

    /**
     * The ripple animation is cancelled while the screen is not visible.
     */
    override fun onPause() {
        super.onPause()
        gaoDeMapView?.onPause()
        googleMapView?.onPause()
        mapRipple.cancelAnim()
    }

    /**
     * Only the Google MapView receives onStart and onStop, while both views get resume, pause and
     * destroy.
     */
    override fun onStart() {
        super.onStart()
        googleMapView?.onStart()
    }


    override fun onStop() {
        super.onStop()
        googleMapView?.onStop()
    }


    /**
     * Location updates from both providers are stopped here, so fixes keep arriving while the
     * activity is paused or stopped.
     */
    override fun onDestroy() {
        super.onDestroy()
        gaoDeMapView?.onDestroy()
        googleMapView?.onDestroy()
        aMapLocationClient?.stopLocation()
        fusedLocationProviderClient?.removeLocationUpdates(locationCallback)

    }


    /**
     * Hook called once per map when it is ready, with the other map argument null. Subclasses can
     * draw their initial overlays here.
     */
    open fun onMapLoadOk(aMap: AMap?, gMap: GoogleMap?) {

    }


    companion object {
        var currentPoint: PointD? = null
    }



}
