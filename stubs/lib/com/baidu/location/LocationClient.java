// Stand-in for the Baidu location SDK's client (not served by the registry): reports the phone's last known location from Android's LocationManager; no fix, no callback.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private volatile Thread worker;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Looks up the last known location on a worker thread, once, or every scan span (1000 ms or
     * more) until stop. Each fix is handed to the listeners on the main thread.
     */
    public synchronized void start() {
        if (worker != null) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Thread self = Thread.currentThread();
                while (worker == self) {
                    final BDLocation location = locate();
                    if (location != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                                    listener.onReceiveLocation(location);
                                }
                            }
                        });
                    }
                    if (option.scanSpan < 1000) {
                        break;
                    }
                    try {
                        Thread.sleep(option.scanSpan);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }, "LocationClient");
        worker.start();
    }

    public synchronized void stop() {
        Thread t = worker;
        worker = null;
        if (t != null) {
            t.interrupt();
        }
    }

    /**
     * The most recent last known location over the enabled providers, or null.
     */
    private BDLocation locate() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // Reads only cached last-known fixes from enabled providers; the SDK runs its own
        // positioning and still calls back on failure with an error location type.
        for (String provider : lm.getProviders(true)) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException e) {
                // no location permission: no fix from this provider
            }
        }
        if (best == null) {
            return null;
        }
        BDLocation location = new BDLocation();
        location.latitude = best.getLatitude();
        location.longitude = best.getLongitude();
        location.radius = best.getAccuracy();
        // Only 61 or 161 is ever set here; TypeCriteriaException is defined but never reported by
        // this stub.
        location.locType = LocationManager.GPS_PROVIDER.equals(best.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    location.addrStr = text(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null);
                    location.country = text(a.getCountryName());
                    location.province = text(a.getAdminArea());
                    location.city = text(a.getLocality());
                    location.district = text(a.getSubLocality());
                    location.street = text(a.getThoroughfare());
                }
            } catch (Exception e) {
                // no address service: the address fields stay empty
            }
        }
        return location;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
