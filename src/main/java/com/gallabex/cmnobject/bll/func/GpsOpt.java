/*
 * Wraps the system LocationManager in a lazily created singleton that uses the application context
 * from ContextOpt. initGps either sends the user to the system location settings when the GPS
 * provider is off, or registers a GPS status listener and GPS updates, at most once. These
 * listeners log provider status and satellite counts. getCurrentLocation separately asks for the
 * best enabled provider under a fine-accuracy, low-power criteria and returns its last known fix.
 */
package com.gallabex.cmnobject.bll.func;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.util.Iterator;

public class GpsOpt {

    private static GpsOpt sIns = null;

    private Context mContext = null;
    private LocationManager mLocationManager = null;

    /**
     * Set once the listeners are registered so repeated initGps calls do not register them twice.
     */
    private boolean bInit = false;

    private String TAG = "";

    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            int i = 0;
            i++;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Logs which of the three provider states GPS moved to.
            switch (status){
                case LocationProvider.AVAILABLE:
                    Log.i(TAG, "当前GPS状态为可见状态");
                    break;
                case LocationProvider.OUT_OF_SERVICE:
                    Log.i(TAG, "当前GPS状态为服务区外状态");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.i(TAG, "当前GPS状态为暂停服务状态");
                    break;
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            int i = 0;
            i++;
        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    private GpsStatus.Listener mGpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            switch (event) {
                //定位启动
                case GpsStatus.GPS_EVENT_STARTED:
                    Log.i(TAG, "定位启动");
                    break;
                //定位结束
                case GpsStatus.GPS_EVENT_STOPPED:
                    Log.i(TAG, "定位结束");
                    break;
                //第一次定位
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    Log.i(TAG, "第一次定位");
                    break;
                //卫星状态改变
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    Log.i(TAG, "卫星状态改变");
                    //获取当前状态
                    GpsStatus gpsStatus = mLocationManager.getGpsStatus(null);
                    //获取卫星颗数的默认最大值
                    int maxSatellites = gpsStatus.getMaxSatellites();
                    //创建一个迭代器保存所有卫星
                    Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
                    int count = 0;
                    // Counts satellites the iterator yields, stopping once count passes
                    // maxSatellites; with 8 satellites listed and a max of 255, the loop ends at
                    // 8.
                    while (iters.hasNext() && count <= maxSatellites) {
                        iters.next();
                        count++;
                    }
                    System.out.println("搜索到：" + count + "颗卫星");
                    break;
            }
        }
    };

    private GpsOpt() {
        // Both fields are fixed on the first getInstance call, so getAppContext must already
        // return a non-null context then, or getSystemService fails.
        mContext = ContextOpt.getInstance().getAppContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }
    public static GpsOpt getInstance(){
        // Created on first call and reused afterwards.
        if(sIns == null)
            sIns = new GpsOpt();
        return sIns;
    }

    public void initGps() {
        // When GPS is off nothing is registered, so initGps must be called again after the user
        // enables it.
        if (!isGpsEnable()) {
            Toast.makeText(mContext, "请开启GPS导航...", Toast.LENGTH_SHORT).show();
            enableGps();
        } else {
            if (!bInit) {
                bInit = true;
                mLocationManager.addGpsStatusListener(mGpsStatusListener);
                // Updates arrive at most every 1000 ms and after a move of 10 m; this call needs
                // the fine location permission.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, mLocationListener);
            }
        }
    }

    /**
     * 检查GPS是否打开
     */
    public boolean isGpsEnable() {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 打开系统定位设置界面
     */
    public void enableGps(){
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// mContext是应用上下文，须在新任务中打开
        mContext.startActivity(intent);
    }

    public Location getCurrentLocation() {
        // enabledOnly = true restricts the choice to providers currently on; with none,
        // getCurrentLocation returns null.
        String provider = mLocationManager.getBestProvider(getCriteria(),true);//获取最佳定位提供者
        if (provider == null) {
            return null;
        }
        // A cached fix, not a new request, so it may be null or stale.
        Location location = mLocationManager.getLastKnownLocation(provider);
        return location;
    }

    /**
     * 返回查询条件
     */
    private Criteria getCriteria() {
        Criteria criteria = new Criteria();
        // 设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // 设置是否要求速度
        criteria.setSpeedRequired(false);
        // 设置是否允许运营商收费
        criteria.setCostAllowed(false);
        // 设置是否需要方位信息
        criteria.setBearingRequired(false);
        // 设置是否需要海拔信息
        criteria.setAltitudeRequired(false);
        // 设置对电源的需求
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }
}
