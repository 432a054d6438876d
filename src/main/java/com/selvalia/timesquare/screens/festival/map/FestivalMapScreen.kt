/*
 * Shows a festival's map items as Mapbox symbol markers and shows the tapped item's details in a
 * bottom sheet. Once the map style has loaded, drawMapItems turns the Realm map items into a
 * cached FeatureCollection behind one GeoJsonSource. Each tap changes the image key on the cached
 * features and pushes the whole collection back through invalidateMarkers. selectMapItem drives
 * the bottom sheet state, and the sheet callback turns that state into map insets, chevron
 * rotation and background offset through setExtraMapPadding; hiding the sheet clears the selection
 * again. The Realm instance and the MapView lifecycle are tied to the screen's own lifecycle
 * callbacks, so every query must run between construction and onDestroy.
 */
package com.selvalia.timesquare.screens.festival.map

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.location.LocationComponent
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.selvalia.timesquare.R
import com.selvalia.timesquare.extensions.onPreDraw
import com.selvalia.timesquare.extensions.setEnableLightStatusBar
import com.selvalia.timesquare.models.realm.festival.Festival
import com.selvalia.timesquare.models.realm.festival.FestivalGig
import com.selvalia.timesquare.models.realm.festival.FestivalMapItem
import com.selvalia.timesquare.models.realm.festival.FestivalStage
import com.selvalia.timesquare.screens.base.BaseScreen
import com.selvalia.timesquare.screens.festival.artists.FestivalArtistDetailScreen
import com.selvalia.timesquare.utils.DesignManager
import com.selvalia.timesquare.utils.FestivalDesignManager
import io.realm.Realm
import io.realm.RealmResults
import io.realm.kotlin.where
import nl.selvalia.selvalia_extensions.color
import nl.selvalia.selvalia_extensions.dip
import nl.selvalia.selvalia_extensions.drawableTinted
import nl.selvalia.selvalia_extensions.onRequestPermissionsResultAllGranted
import nl.selvalia.selvalia_extensions.permissionsAllGranted
import nl.selvalia.selvalia_extensions.requestPermissionsCompat
import nl.selvalia.selvalia_extensions.canAskPermissionsAgain
import nl.selvalia.selvalia_extensions.startSettings
import org.jetbrains.anko.textColor

/**
 * A stageId of -1 means no stage is preselected; any other id selects and centers that stage of
 * this festival once the map style has loaded.
 */
class FestivalMapScreen(private val festival: Festival,
                        stageId: Long = -1) : BaseScreen<FestivalMapScreenView>(), FestivalDesignManager.IDesignable {
    /**
     * Opened when the screen is constructed and closed in onDestroy; mapItems, festivalStage and
     * the gig queries all read through it, so none of them may be used after onDestroy.
     */
    private val realm = Realm.getDefaultInstance()
    /**
     * Resolved on first use; this screen registers as its update listener in viewCreated and
     * unregisters in onDestroy.
     */
    private val designManager: FestivalDesignManager by lazy { DesignManager.shared.getFestivalDesignManager(festival.id) }
    /**
     * Null either when no stage was requested or when the requested id matches no stage of this
     * festival; both cases fall back to centering on the whole festival.
     */
    private var festivalStage: FestivalStage?

    init {
        // findFirst yields null when nothing matches, so an unknown stageId behaves like -1.
        festivalStage = if (stageId == -1L) null else {
            realm.where<FestivalStage>()
                    .equalTo("festivalId", festival.id)
                    .equalTo("id", stageId)
                    .findFirst()
        }
    }

    /**
     * Realm query results for this festival; drawMapItems turns them into features only once, so
     * items that appear later get no marker until the markers are built again.
     */
    private val mapItems: RealmResults<FestivalMapItem> by lazy {
        realm.where<FestivalMapItem>()
                .equalTo("festivalId", festival.id)
                .findAll()
    }

    /**
     * Null until the getMapAsync callback in setupMapView runs; the many !! uses below assume they
     * only run after that callback.
     */
    private var mapboxMap: MapboxMap? = null
    /**
     * The item whose details the bottom sheet shows; only selectMapItem writes it.
     */
    private var currentSelectedMapItem: FestivalMapItem? = null

    // Feature collection is our cache of added features.
    private var featureCollection: FeatureCollection? = null
    /**
     * Created once in drawMapItems; invalidateMarkers re-sends the changed featureCollection
     * through it so selection changes become visible.
     */
    private var source: GeoJsonSource? = null
    private val MARKER_LAYER_ID = "marker-layer-id"
    private val MARKER_SOURCE_ID = "marker-source-id"
    /**
     * The SymbolLayer reads the icon from this property; setSelected copies one of the next two
     * keys into it.
     */
    private val MARKER_PROPERTY_IMAGE_KEY = "marker-image-key"
    private val MARKER_PROPERTY_IMAGE_KEY_SELECTED = "marker-image-key-selected"
    private val MARKER_PROPERTY_IMAGE_KEY_UNSELECTED = "marker-image-key-unselected"
    /**
     * Stored as strings; getMapItemId parses this one back into a Long for Realm lookups.
     */
    private val MARKER_PROPERTY_MAPITEM_ID = "mapitem-id"
    private val MARKER_PROPERTY_OBJECT_ID = "object-id"
    private val MARKER_PROPERTY_OBJECT_TYPE = "object-type"

    /**
     * Requested together and checked as a group with the *AllGranted helpers.
     */
    private val PERMISSION_GPS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
    /**
     * onRequestPermissionsResult handles only this code and passes every other code to super.
     */
    private val REQUEST_CODE_GPS_PERMISSION = 124

    private val mapPadding: IntArray by lazy { mapboxMap?.padding ?: intArrayOf(0, 0, 0, 0) }

    override fun createView(): FestivalMapScreenView {
        return FestivalMapScreenView(context)
    }

    /**
     * MapView.onCreate must run before getMapAsync in setupMapView, and updateDesign runs last so
     * it can style views that already exist.
     */
    override fun viewCreated() {
        super.viewCreated()

        // Matched by removeUpdateListener in onDestroy.
        designManager.addUpdateListener(this)

        // Setup toolbar
        this.setupToolbar(true, festival.title)
        view.toolbar?.navigationIcon = context.drawableTinted(R.drawable.ic_back, context.color(R.color.dark))
        view.toolbar?.setTitleTextColor(context.color(R.color.dark))

        // Setup mapView
        view.mapView.onCreate(null)
        // Cleared again with null in onDestroy.
        view.mapItemDetailViewBackgroundImage.setFestival(festival)
        setupMapView()

        // Setup bottom sheet
        view.mapInfoBottomSheet.post { this.view.bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback) }

        // Handle clicks on the bottom sheet handle
        view.mapInfoBottomSheetHandle.setOnClickListener {
            // The handle only toggles between collapsed and expanded; taps while the sheet is
            // hidden, dragging or settling do nothing.
            if (this.view.bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                this.view.bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            } else if (this.view.bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                this.view.bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        // Click on list item
        view.onGigItemClickListener = { gig ->
            navigator.navigateTo(FestivalArtistDetailScreen(gig.artistId, gig.festivalId, true, true))
        }

        // Applies the current design once; marker bitmaps are not touched here because
        // drawMapItems bakes their colors in.
        updateDesign()
    }

    /**
     * Reapplies colors and fonts to the toolbar title, the sheet header and the gig rows, then
     * lets the view restyle the rows it already holds.
     */
    override fun updateDesign() {
        view.festivalAppToolbar.statusBarTitleTextView.textColor = context.color(R.color.dark)
        view.festivalAppToolbar.statusBarTitleTextView.typeface = designManager.mapPageTitleFont

        view.mapInfoTitleTextView.textColor = designManager.mapLocationTitleColor
        view.mapInfoTitleTextView.typeface = designManager.mapLocationTitleFont
        view.mapInfoIconImageView.imageTintList = ColorStateList.valueOf(designManager.mapLocationTitleColor)

        view.setPerformanceTitleColor(designManager.mapLocationPerformanceTitleColor)
        view.setPerformanceTitleFont(designManager.mapLocationPerformanceTitleFont)
        view.setPerformanceSubtitleColor(designManager.mapLocationPerformanceSubtitleColor)
        view.setPerformanceSubtitleFont(designManager.mapLocationPerformanceSubtitleFont)
        view.setPerformanceFavoriteIconColor(designManager.mapLocationPerformanceFavoriteIconColor)

        view.updateListItemsDesign()
    }

    /**
     * Inside the style callback, drawMapItems has to run first: the stage preselection searches
     * featureCollection, and enabling location needs a loaded style.
     */
    private fun setupMapView() {
        view.mapView.getMapAsync { mapboxMap ->
            this@FestivalMapScreen.mapboxMap = mapboxMap
            // Sets the compass top margin to the toolbar's bottom edge so the compass sits below
            // the toolbar.
            mapboxMap.uiSettings.setCompassMargins(0, view.toolbar!!.bottom, dip(12), 0)
            this.mapboxMap!!.setStyle("mapbox://styles/mapbox/light-v10") {
                drawMapItems()
                enableUserLocationAfterPermissionGranted()
                // Finds the marker whose object type is "festivalStage" and whose object id, kept
                // as a string on the feature, equals the stage id; if no marker matches, the
                // camera is not moved at all.
                if (this.festivalStage != null) {
                    val festivalStage = festivalStage!!
                    val festivalStageFeature: Feature? = featureCollection?.features()?.firstOrNull {
                        (getObjectType(it) == "festivalStage") && getObjectId(it) == "${festivalStage.id}"
                    }
                    if (festivalStageFeature != null) {
                        val festivalStageMapItem: FestivalMapItem? = mapItems.firstOrNull {
                            (it.type == "festivalStage") && (it.objectId == festivalStage.id)
                        }

                        // Clears every marker first so exactly one carries the selected key, and
                        // invalidateMarkers then pushes that state to the source.
                        deselectAllMarkers()
                        setSelected(festivalStageFeature, true)
                        if (festivalStageMapItem != null) {
                            selectMapItem(festivalStageMapItem)
                            // The non-animated path zooms to 18 and then jumps onto the stage.
                            this.centerOnStage(festivalStage.id)
                        } else centerOnFestival()
                        invalidateMarkers()
                    }
                } else centerOnFestival()

                // Both buttons are wired only after the style loads, so taps before that do
                // nothing.
                this.view.crosshairImageView.setOnClickListener {
                    centerOnUser()
                }

                this.view.recentreImageView.setOnClickListener {
                    centerOnFestival()
                }
            }
        }
    }

    /**
     * If location is not active yet, this asks for permission or activates it instead of moving,
     * so the user has to tap again; a null last known location also leaves the camera where it is.
     */
    private fun centerOnUser() {
        if (isLocationComponentEnabledAndActivated()) {
            val lastKnownLocation = mapboxMap!!.locationComponent.lastKnownLocation
            if (lastKnownLocation != null) {
                mapboxMap?.animateCamera(CameraUpdateFactory.newLatLng(LatLng(lastKnownLocation.latitude, lastKnownLocation.longitude)), object : MapboxMap.CancelableCallback {
                    override fun onFinish() {
                        mapboxMap!!.resetNorth()
                        // After the pan finishes, tracking lets the camera keep following later
                        // location updates.
                        mapboxMap!!.locationComponent.cameraMode = CameraMode.TRACKING
                    }

                    override fun onCancel() {}
                })
            }
        } else enableUserLocationAfterPermissionGranted()
    }

    /**
     * Turns tracking off first so the location component does not pull the camera back to the
     * user.
     */
    private fun centerOnFestival() {
        if (isLocationComponentEnabledAndActivated()) mapboxMap!!.locationComponent.cameraMode = CameraMode.NONE
        val latLngBoundsBuilder = LatLngBounds.Builder()
        mapItems.forEach {
            latLngBoundsBuilder.include(LatLng(it.lat, it.lng))
        }

        // Two or more items fit into bounds with 100dp of padding; a single point spans no area,
        // so one item gets a fixed zoom of 18 instead, and with no items the camera stays put.
        if (mapItems.size > 1) {
            mapboxMap!!.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(), dip(100)), object : MapboxMap.CancelableCallback {
                override fun onFinish() {
                    mapboxMap!!.resetNorth()
                }

                override fun onCancel() {}
            })
        } else if (mapItems.size == 1) {
            val mapItem = mapItems.first()!!
            val position = CameraPosition.Builder()
                    .target(LatLng(mapItem.lat, mapItem.lng))
                    .zoom(18.0)
                    .bearing(mapboxMap!!.cameraPosition.bearing)
                    .tilt(mapboxMap!!.cameraPosition.tilt)
                    .build()

            mapboxMap?.animateCamera(CameraUpdateFactory.newCameraPosition(position), object : MapboxMap.CancelableCallback {
                override fun onFinish() {
                    mapboxMap!!.resetNorth()
                }

                override fun onCancel() {}
            })
        }
    }

    /**
     * A static nested callback that runs after the non-animated stage move; when location is
     * active it feeds the last known location back into the location component.
     */
    private class CenterOnStageCallback(private val screen: FestivalMapScreen) : MapboxMap.CancelableCallback {
        /**
         * The call is guarded by the activation check, which is why the lint warning for missing
         * permission is suppressed.
         */
        @SuppressLint("MissingPermission")
        override fun onFinish() {
            if (screen.isLocationComponentEnabledAndActivated()) screen.mapboxMap?.locationComponent?.forceLocationUpdate(screen.mapboxMap?.locationComponent?.lastKnownLocation)
        }

        override fun onCancel() {}
    }

    /**
     * Looks up the stage's map item in the cached results; when none exists, the camera is left
     * unchanged.
     */
    private fun centerOnStage(festivalStageId: Long, animate: Boolean = false) {
        if (isLocationComponentEnabledAndActivated()) mapboxMap!!.locationComponent.cameraMode = CameraMode.NONE

        val mapItem = mapItems.where()
                .equalTo("type", "festivalStage")
                .equalTo("objectId", festivalStageId)
                .findFirst()
        if (mapItem != null) {
            // Animated mode pans at the current zoom, bearing and tilt; the default mode first
            // zooms to 18 and then moves onto the item from that move's finish callback.
            if (animate) {
                val position = CameraPosition.Builder()
                        .target(LatLng(mapItem.lat, mapItem.lng))
                        .zoom(mapboxMap!!.cameraPosition.zoom)
                        .bearing(mapboxMap!!.cameraPosition.bearing)
                        .tilt(mapboxMap!!.cameraPosition.tilt)
                        .build()

                mapboxMap?.animateCamera(CameraUpdateFactory.newCameraPosition(position), object : MapboxMap.CancelableCallback {
                    override fun onFinish() {
                        mapboxMap!!.resetNorth()
                    }

                    override fun onCancel() {}
                })
            } else mapboxMap?.moveCamera(CameraUpdateFactory.zoomTo(18.0), object : MapboxMap.CancelableCallback {
                override fun onFinish() {
                    mapboxMap?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(mapItem.lat, mapItem.lng)), CenterOnStageCallback(this@FestivalMapScreen))
                }

                override fun onCancel() {}
            })
        }
    }

    /**
     * Runs when the sheet expands; it pans to the selected item at the current zoom, and does
     * nothing when no item is selected.
     */
    private fun centerOnSelectedMapItem() {
        val currentSelectedMapItem = this.currentSelectedMapItem ?: return

        if (isLocationComponentEnabledAndActivated()) mapboxMap!!.locationComponent.cameraMode = CameraMode.NONE

        val position = CameraPosition.Builder()
                .target(LatLng(currentSelectedMapItem.lat, currentSelectedMapItem.lng))
                .zoom(mapboxMap!!.cameraPosition.zoom)
                .bearing(mapboxMap!!.cameraPosition.bearing)
                .tilt(mapboxMap!!.cameraPosition.tilt)
                .build()

        mapboxMap?.animateCamera(CameraUpdateFactory.newCameraPosition(position), object : MapboxMap.CancelableCallback {
            override fun onFinish() {
                mapboxMap!!.resetNorth()
            }

            override fun onCancel() {}
        })
    }

    /**
     * Must run once per loaded style: the source and layer ids are fixed, and the click listener
     * is added every time this runs.
     */
    private fun drawMapItems() {
        val iconMap: HashMap<String, Bitmap> = HashMap()
        val symbolFeatures: MutableList<Feature> = ArrayList()
        mapItems.forEach({ mapItem ->
            val imageKeyUnselected = getMarkerImageKey(mapItem, false)
            val imageKeySelected = getMarkerImageKey(mapItem, true)
            // Bitmaps are shared per key. For example, every item of type "festivalStage" with
            // icon "tent" reuses "festivalStage-tent-unselected" and
            // "festivalStage-tent-selected", so each bitmap is drawn only once.
            if (!iconMap.containsKey(imageKeyUnselected)) iconMap[imageKeyUnselected] = getMarkerImageBitmap(mapItem, false)
            if (!iconMap.containsKey(imageKeySelected)) iconMap[imageKeySelected] = getMarkerImageBitmap(mapItem, true)

            // GeoJSON points take longitude first, unlike LatLng.
            val feature = Feature.fromGeometry(Point.fromLngLat(mapItem.lng, mapItem.lat))
            // Each feature starts unselected and keeps both candidate keys, so setSelected can
            // switch between them without recomputing anything.
            feature.addStringProperty(MARKER_PROPERTY_IMAGE_KEY, imageKeyUnselected)
            feature.addStringProperty(MARKER_PROPERTY_IMAGE_KEY_UNSELECTED, imageKeyUnselected)
            feature.addStringProperty(MARKER_PROPERTY_IMAGE_KEY_SELECTED, imageKeySelected)
            feature.addStringProperty(MARKER_PROPERTY_MAPITEM_ID, mapItem.id.toString())
            feature.addStringProperty(MARKER_PROPERTY_OBJECT_ID, mapItem.objectId.toString())
            feature.addStringProperty(MARKER_PROPERTY_OBJECT_TYPE, mapItem.type)
            symbolFeatures.add(feature)
        })

        featureCollection = FeatureCollection.fromFeatures(symbolFeatures)
        source = GeoJsonSource(MARKER_SOURCE_ID, featureCollection!!)

        // Add images and source to map
        mapboxMap!!.style!!.addImages(iconMap)
        mapboxMap!!.style!!.addSource(source!!)

        // Add marker layer
        mapboxMap!!.style!!.addLayer(SymbolLayer(MARKER_LAYER_ID, MARKER_SOURCE_ID).withProperties(
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconImage("{${MARKER_PROPERTY_IMAGE_KEY}}"),
                PropertyFactory.iconAnchor(Property.ICON_ANCHOR_BOTTOM)
        ))

        addMarkerClickListener()
    }

    private fun getMarkerImageKey(mapItem: FestivalMapItem, selected: Boolean): String {
        // The type is part of the key because the bitmap size also depends on whether the item is
        // a stage; without it, a stage and a non-stage item sharing an icon would collide.
        return "${mapItem.type}-${mapItem.icon}-${if (selected) "selected" else "unselected"}"
    }

    private fun getMarkerImageBitmap(mapItem: FestivalMapItem, selected: Boolean): Bitmap {
        return resourceToBitmap(getMapItemIconResource(mapItem.icon), selected, mapItem.typeIsFestivalStage())
    }

    /**
     * Any icon string not listed falls back to the unknown icon; selectMapItem uses the same
     * mapping for the sheet header.
     */
    @DrawableRes
    private fun getMapItemIconResource(icon: String): Int = when (icon) {
        "activity" -> R.drawable.ic_mapitem_activity
        "artwork" -> R.drawable.ic_mapitem_artwork
        "bar" -> R.drawable.ic_mapitem_bar
        "chargingStation" -> R.drawable.ic_mapitem_charging_station
        "coins" -> R.drawable.ic_mapitem_coins
        "entry" -> R.drawable.ic_mapitem_entry
        "exit" -> R.drawable.ic_mapitem_exit
        "food" -> R.drawable.ic_mapitem_food
        "info" -> R.drawable.ic_mapitem_info
        "lgw" -> R.drawable.ic_mapitem_lgw
        "lockers" -> R.drawable.ic_mapitem_lockers
        "lostAndFound" -> R.drawable.ic_mapitem_lost_and_found
        "natureFlower" -> R.drawable.ic_mapitem_nature_flower
        "natureLeaf" -> R.drawable.ic_mapitem_nature_leaf
        "parking" -> R.drawable.ic_mapitem_parking
        "tent" -> R.drawable.ic_mapitem_festivaltent
        "tickets" -> R.drawable.ic_mapitem_tickets
        "toilet" -> R.drawable.ic_mapitem_toilet
        "wheelchair" -> R.drawable.ic_mapitem_wheelchair
        "wifi" -> R.drawable.ic_mapitem_wifi
        else -> R.drawable.ic_mapitem_unknown
    }

    private fun addMarkerClickListener() {
        // Only features rendered in the marker layer under the tap count; returning true consumes
        // the click.
        mapboxMap!!.addOnMapClickListener {
            val screenPoint = mapboxMap!!.projection.toScreenLocation(it)
            val features = mapboxMap!!.queryRenderedFeatures(screenPoint, MARKER_LAYER_ID)

            // Deselecting everything first means a tap on another marker moves the selection,
            // while a tap on the selected marker clears it.
            deselectAllMarkers()

            if (features.isNotEmpty()) {
                // Features returned by the query are not the cached objects that invalidateMarkers
                // sends, so the cached feature with the same map item id is the one changed;
                // isSelected still reads the tapped copy, which shows the last pushed state.
                val feature = features.first()
                val selectedFeature = getFromCollection(feature)
                val mapItemId = getMapItemId(feature)
                if (isSelected(feature)) {
                    setSelected(selectedFeature, false)
                    selectMapItem(null)
                } else {
                    setSelected(selectedFeature, true)
                    // Assumes the tapped item is still in the Realm results; if it is gone, the !!
                    // throws.
                    val selectedMapItem = mapItems.where().equalTo("id", mapItemId).findFirst()!!
                    selectMapItem(selectedMapItem)
                }
                invalidateMarkers()
            } else {
                selectMapItem(null)
                invalidateMarkers()
            }

            true
        }
    }

    /**
     * Every feature stores mapItem.id.toString(), so the parse back to Long holds for all features
     * built in drawMapItems.
     */
    private fun getMapItemId(feature: Feature): Long {
        return feature.getStringProperty(MARKER_PROPERTY_MAPITEM_ID).toLong()
    }

    private fun getObjectId(feature: Feature): String {
        return feature.getStringProperty(MARKER_PROPERTY_OBJECT_ID)
    }

    private fun getObjectType(feature: Feature): String {
        return feature.getStringProperty(MARKER_PROPERTY_OBJECT_TYPE)
    }

    private fun isSelected(feature: Feature): Boolean {
        // A marker counts as selected when its current key equals its stored selected key.
        return feature.getStringProperty(MARKER_PROPERTY_IMAGE_KEY) == feature.getStringProperty(MARKER_PROPERTY_IMAGE_KEY_SELECTED)
    }

    /**
     * Only changes the cached feature; nothing on screen changes until invalidateMarkers resends
     * the collection.
     */
    private fun setSelected(feature: Feature, selected: Boolean) {
        feature.addStringProperty(MARKER_PROPERTY_IMAGE_KEY, feature.getStringProperty(if (selected) MARKER_PROPERTY_IMAGE_KEY_SELECTED else MARKER_PROPERTY_IMAGE_KEY_UNSELECTED))
    }

    private fun getFromCollection(feature: Feature): Feature {
        val mapItemId = getMapItemId(feature)
        // Throws when no cached feature has that map item id.
        return featureCollection!!.features()!!.first { getMapItemId(it) == mapItemId }
    }

    /**
     * Null hides the sheet and clears the title but leaves the old icon; a non-null item collapses
     * the sheet and fills the gig list on the next frame, once the new state has been applied.
     */
    private fun selectMapItem(mapItem: FestivalMapItem?) {
        currentSelectedMapItem = mapItem
        view.mapInfoTitleTextView.text = mapItem?.title
        if (mapItem != null) view.mapInfoIconImageView.setImageDrawable(context.drawableTinted(getMapItemIconResource(mapItem.icon), Color.WHITE))

        // Read before the state changes, so the posted block can tell whether the sheet callback
        // will fire.
        val previousBottomSheetState = view.bottomSheetBehavior.state
        when {
            mapItem == null -> view.bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            else -> {
                view.bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                view.post {
                    updateSelectedMapItem()
                }
            }
        }
        // The state callback doesn't fire when the state is unchanged, so update the padding once laid out
        view.post {
            // For example, picking a second marker while the sheet is already collapsed keeps it
            // COLLAPSED, so the insets for offset 0 are applied from here instead.
            if (previousBottomSheetState == view.bottomSheetBehavior.state) {
                view.mapInfoBottomSheet.onPreDraw {
                    when (view.bottomSheetBehavior.state) {
                        BottomSheetBehavior.STATE_EXPANDED -> setExtraMapPadding(1f)
                        BottomSheetBehavior.STATE_COLLAPSED -> setExtraMapPadding(0f)
                        BottomSheetBehavior.STATE_HIDDEN -> setExtraMapPadding(-1f)
                    }
                }
            }
        }
    }

    private fun deselectAllMarkers() {
        // Safe to call before drawMapItems, because the collection is null-checked.
        featureCollection?.features()?.forEach { setSelected(it, false) }
    }

    private fun invalidateMarkers() {
        // Requires drawMapItems to have run, because both the source and the collection are
        // force-unwrapped.
        source!!.setGeoJson(featureCollection!!)
    }

    private fun isLocationComponentEnabledAndActivated(): Boolean {
        val mapboxMap = this.mapboxMap
        // False until the map exists; both activation and enabling are needed before touching
        // cameraMode or the last location.
        return (mapboxMap != null) && mapboxMap.locationComponent.isLocationComponentActivated && mapboxMap.locationComponent.isLocationComponentEnabled
    }

    // Offset runs from -1 (hidden) through 0 (collapsed) to 1 (expanded)
    internal fun setExtraMapPadding(offset: Float) {
        // Offsets outside -1..1 are ignored. With a handle of 48 and a sheet height of 300: -1
        // gives 0, 0 gives 48, 0.5 gives 48 + 252 × 0.5 = 174, and 1 gives 300.
        if (offset in -1f..1f) {
            val offsetMapPadding: Float = when {
                offset <= 0 -> (view.bottomSheetHandleSize) * (offset + 1)
                else -> view.bottomSheetHandleSize + (view.mapInfoBottomSheet.height - view.bottomSheetHandleSize) * offset
            }
            view.addMapInsets(offsetMapPadding)
            // The chevron stays at 0 while the sheet is hidden or collapsing, and turns to 90 at
            // half open and 180 when fully expanded.
            view.rotateChevron(if (offset < 0) 0f else 180f * offset)
            // Both branches come to minus the part of the sheet that is still hidden, so the
            // background image follows the sheet's top edge: -300 when hidden, -252 when
            // collapsed, 0 when expanded.
            if (offset <= 0) view.mapItemDetailViewBackgroundImage.translationY = -(view.mapInfoBottomSheet.height - ((1 + offset) * view.bottomSheetHandleSize))
            else view.mapItemDetailViewBackgroundImage.translationY = -(view.mapInfoBottomSheet.height - (view.bottomSheetHandleSize + (view.mapInfoBottomSheet.height - view.bottomSheetHandleSize) * offset))
        }
    }

    /**
     * Attached in viewCreated after the sheet is posted; onSlide offsets already run from -1 to 1,
     * so they go straight into setExtraMapPadding.
     */
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            when (newState) {
                BottomSheetBehavior.STATE_EXPANDED -> {
                    setExtraMapPadding(1f)
                    // Applies the full inset before centering, so the selected item lands in the
                    // map area still visible above the sheet.
                    centerOnSelectedMapItem()
                }
                BottomSheetBehavior.STATE_COLLAPSED -> setExtraMapPadding(0f)
                BottomSheetBehavior.STATE_HIDDEN -> {
                    // Hiding by a drag clears the marker and the selection; selectMapItem(null)
                    // then finds the sheet already hidden, so its posted block applies the -1
                    // inset again.
                    setExtraMapPadding(-1f)
                    deselectAllMarkers()
                    selectMapItem(null)
                    invalidateMarkers()
                }
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            setExtraMapPadding(slideOffset)
        }
    }

    /**
     * Only stage items show gigs: at most three of that stage whose endTimestamp, compared in
     * seconds, has not passed yet; no sort is applied to the query.
     */
    private fun updateSelectedMapItem() {
        if (view.bottomSheetBehavior.state == BottomSheetBehavior.STATE_HIDDEN) return
        val currentSelectedMapItem = this.currentSelectedMapItem ?: return
        if(currentSelectedMapItem.typeIsFestivalStage()) {
            val gigs = realm.where<FestivalGig>().equalTo("festivalId", currentSelectedMapItem.festivalId)
                    .equalTo("stageId", currentSelectedMapItem.objectId)
                    .greaterThanOrEqualTo("endTimestamp", System.currentTimeMillis()/1000)
                    .limit(3)
                    .findAll()
            // The ArrayList copies the current results into a plain list for the view.
            view.enableMapInfoDetail(true)
            view.updateGigItems(ArrayList(gigs))
        } else {
            // Non-stage items empty the list and turn the detail section off.
            view.updateGigItems(listOf())
            view.enableMapInfoDetail(false)
        }
    }

    /**
     * Colors come from the design manager when drawMapItems runs; selected markers use the
     * selected marker shape and the active color, and stages pass isBig.
     */
    private fun resourceToBitmap(@DrawableRes drawableRes: Int, isSelected: Boolean, isBig: Boolean): Bitmap {
        val mapIconColor = designManager.mapIconColor
        val mapActiveIconColor = designManager.mapActiveIconColor

        val markerRes = if (isSelected) R.drawable.ic_mapitem_marker_selected else R.drawable.ic_mapitem_marker_unselected
        val drawable = MapItemDrawable(context, markerRes, drawableRes, if (isSelected) mapActiveIconColor else mapIconColor, isBig)

        return drawable.toBitmap()
    }

    private fun enableUserLocationAfterPermissionGranted() {
        // Devices without GPS never get a location component. Without the permission, a request is
        // sent and its result comes back in onRequestPermissionsResult; with it, the component is
        // activated only if the map exists, and style!! assumes the style has already loaded.
        if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
            if (!context.permissionsAllGranted(*PERMISSION_GPS)) activity.requestPermissionsCompat(PERMISSION_GPS, REQUEST_CODE_GPS_PERMISSION)
            else if (mapboxMap != null) {
                val locationComponent: LocationComponent = mapboxMap!!.locationComponent
                val locationComponentActivationOptions: LocationComponentActivationOptions = LocationComponentActivationOptions.builder(context, mapboxMap!!.style!!).build()
                locationComponent.activateLocationComponent(locationComponentActivationOptions)
                locationComponent.isLocationComponentEnabled = true
            }
        }
    }

    /**
     * When the permission is denied, a dialog explains why, unless the activity is finishing. OK
     * asks again while the system still allows it; otherwise the button opens settings. When it is
     * granted, location is turned on if the map already exists.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE_GPS_PERMISSION) {
            if (!activity.onRequestPermissionsResultAllGranted(PERMISSION_GPS, grantResults)) {
                val contextActivity = (context as? Activity)
                if (contextActivity != null && contextActivity.isFinishing) return

                val dialogBuilder = AlertDialog.Builder(context)
                dialogBuilder.setCancelable(false)
                dialogBuilder.setTitle(R.string.dialog_gps_permission_title)
                dialogBuilder.setMessage(R.string.dialog_gps_permission_message)
                if (activity.canAskPermissionsAgain(*PERMISSION_GPS)) dialogBuilder.setPositiveButton(R.string.ok) { _, _ -> activity.requestPermissionsCompat(PERMISSION_GPS, REQUEST_CODE_GPS_PERMISSION) }
                else dialogBuilder.setPositiveButton(R.string.settings) { _, _ -> dialogBuilder.context.startSettings() }

                dialogBuilder.setNegativeButton(R.string.cancel) { _, _ -> }
                dialogBuilder.show()
            } else if (mapboxMap != null) enableUserLocationAfterPermissionGranted()
        } else super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Refreshing here drops gigs that ended while the screen was in the background.
     */
    override fun onStart() {
        super.onStart()
        activity.window.setEnableLightStatusBar(true)
        updateSelectedMapItem()
    }

    /**
     * The MapView's start and resume are both forwarded here, and mirrored as pause and stop in
     * onPause.
     */
    override fun onResume() {
        super.onResume()
        view.showMapView()
        view.mapView.onStart()
        view.mapView.onResume()
    }

    override fun onWindowInsetsChanged(windowInsets: WindowInsets): WindowInsets {
        view.updateStatusBarView(windowInsets)
        return windowInsets
    }

    override fun onPause() {
        super.onPause()
        view.mapView.onPause()
        view.mapView.onStop()
        view.hideMapView()
    }

    /**
     * A null bundle is skipped because the MapView needs a non-null one.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        if (outState != null) view.mapView.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        view.mapView.onLowMemory()
    }

    /**
     * After the Realm closes, mapItems, festivalStage and currentSelectedMapItem can no longer be
     * read.
     */
    override fun onDestroy() {
        super.onDestroy()
        view.mapItemDetailViewBackgroundImage.setFestival(null)
        view.mapView.onDestroy()
        realm.close()
        designManager.removeUpdateListener(this)
    }
}
