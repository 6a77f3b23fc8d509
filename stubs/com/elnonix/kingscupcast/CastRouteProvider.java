/*
 * Stand-in for a Cast device's discovery, which needs Google Play services and a Cast device on
 * the network, neither of which this host has. It publishes one route in the cast control
 * category of R.string.app_id, whose extras carry a CastDevice, so that a test can select it
 * through MediaRouter as a user would in the cast dialog.
 */
package com.elnonix.kingscupcast;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import java.lang.reflect.Constructor;
import java.util.List;

public class CastRouteProvider extends MediaRouteProvider {

   public static final String ROUTE_NAME = "Living room TV";

   public CastRouteProvider(Context context) {
      super(context);
      Bundle extras = new Bundle();
      newCastDevice().putInBundle(extras);
      IntentFilter filter = new IntentFilter();
      filter.addCategory(CastMediaControlIntent.categoryForCast(context.getString(R.string.app_id)));
      MediaRouteDescriptor route = new MediaRouteDescriptor.Builder("cast-device", ROUTE_NAME)
            .addControlFilter(filter).setExtras(extras).setEnabled(true).build();
      setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(route).build());
   }

   @Override
   public RouteController onCreateRouteController(String routeId) {
      // This controller overrides none of RouteController's methods, so selecting, unselecting or
      // sending requests to this route does nothing here, whereas a real Cast provider acts on the
      // device.
      return new RouteController() {};
   }

   // CastDevice has no public constructor: Play services makes it while discovering devices.
   private static CastDevice newCastDevice() {
      try {
         Constructor<CastDevice> constructor = CastDevice.class.getDeclaredConstructor(String.class, String.class,
               String.class, String.class, String.class, int.class, List.class, int.class, int.class, String.class,
               String.class, int.class, String.class, byte[].class, String.class, boolean.class);
         constructor.setAccessible(true);
         return constructor.newInstance("cast-device", null, ROUTE_NAME, "Cast stand-in", "1.0", 8009, null,
               0, 0, null, null, 0, null, null, null, false);
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException(e);
      }
   }
}
