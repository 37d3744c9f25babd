/*
 * Shows one place on an AMap map: the title, subtitle and coordinates arrive as intent extras, and
 * once the map has loaded it is centred on them at zoom 15 with a marker whose info window is
 * open. A title bar action starts a navigation intent to the same point and shows a toast if that
 * fails. The app's location manager is started in onCreate and stopped in onDestroy. When activate
 * is called through LocationSource, it hands the map the last known location.
 */
package com.zenbetra.taste.app.frame;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TLocationManager;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.util.CommonMethod;

public class MapActivity extends TBaseActivity implements AMap.OnMapLoadedListener,
        LocationSource, AMapLocationListener {

    private AMap mAMap;

    private String title;

    private String subTitle;

    private double lat;

    private double lng;

    private SupportMapFragment supportMapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TLocationManager.getInstance().start();

        setContentView(R.layout.activity_seller_detail);
        // Must run before setCustomTitleText and the navigation action, which read title, lat and
        // lng.
        init();
        setCustomTitleText(title);
        setCustomTitleRightText("导航", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);

                    // Any exception from building or starting the intent, such as no activity
                    // handling this URI, ends in the toast instead of a crash.
                    Uri uri = Uri.parse("androidamap://navi?sourceApplication=taste&lat="
                            + lat + "&lon=" + lng + "&dev=0&style=2");
                    intent.setData(uri);
                    startActivity(intent);
                } catch (Exception e) {
                    CommonMethod.showToast("您尚未安装高德地图");
                }
            }
        });
        setupMap();
    }

    private void init() {
        title = getIntent().getStringExtra("title");
        subTitle = getIntent().getStringExtra("subTitle");
        // Missing extras give 0 for both, which centres the map at 0,0.
        lat = getIntent().getDoubleExtra("lat", 0);
        lng = getIntent().getDoubleExtra("lng", 0);
    }

    private void setupMap() {
        try {
            MapsInitializer.initialize(getApplicationContext());
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        supportMapFragment = SupportMapFragment.newInstance();
        mAMap = supportMapFragment.getMap();
        getSupportFragmentManager().beginTransaction().replace(R.id.map_frame,
                supportMapFragment).commit();

        // Camera and marker setup waits for onMapLoaded, which uses lat, lng, title and subTitle
        // filled in by init.
        mAMap.setOnMapLoadedListener(this);

        UiSettings uiSettings = mAMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setZoomPosition(1);

        mAMap.setMyLocationEnabled(true);
        mAMap.getCameraPosition();
    }

    @Override
    public void onMapLoaded() {
        // Two separate camera moves: the first centres on the place, the second zooms to level 15
        // around it.
        LatLng center = new LatLng(lat, lng);
        mAMap.moveCamera(CameraUpdateFactory.changeLatLng(center));
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(15));

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(center);
        markerOptions.title(title).snippet(subTitle);
        markerOptions.draggable(true);

        Marker marker = mAMap.addMarker(markerOptions);
        marker.showInfoWindow();
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    OnLocationChangedListener mListener;

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        Location location = TLocationManager.getLastLocation(this);
        // A fix with a zero latitude or longitude is not passed on; the listener is still kept in
        // mListener.
        if (location.getLatitude() != 0 && location.getLongitude() != 0.0) {
            mListener.onLocationChanged(location);
        }
    }

    @Override
    public void deactivate() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the start call in onCreate.
        TLocationManager.getInstance().stop();
    }
}
