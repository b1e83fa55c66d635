// Stand-in for the device's id service behind a_2's native methods (test side): a Robolectric
// shadow, listed in robolectric.properties. It answers with this device's ids, made once per
// device (each Robolectric application is a new device).
package com.bun.miitmdid.c.d;

import com.bun.supplier.SupplierListener;

import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(a_2.class)
public class ShadowA_2 {
    private static Object device;
    private static String oaid;
    private static String vaid;
    private static String aaid;

    @RealObject
    private a_2 realSupplier;

    private static void makeIds() {
        if (device != RuntimeEnvironment.getApplication()) {
            device = RuntimeEnvironment.getApplication();
            oaid = UUID.randomUUID().toString();
            vaid = UUID.randomUUID().toString();
            aaid = UUID.randomUUID().toString();
        }
    }

    @Implementation
    protected boolean isSupported() {
        // This always returns true here, while a device's real id service can answer false.
        return true;
    }

    @Implementation
    protected String getOAID() {
        makeIds();
        return oaid;
    }

    @Implementation
    protected String getVAID() {
        makeIds();
        return vaid;
    }

    @Implementation
    protected String getAAID() {
        makeIds();
        return aaid;
    }

    @Implementation
    protected void a(SupplierListener listener) {
        listener.onSupplier(realSupplier);
    }
}
