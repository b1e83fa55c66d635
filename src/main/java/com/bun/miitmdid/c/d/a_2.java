/*
 * Implements InnerIdSupplier with every interface method native, so the support check, identifier
 * getters, listener registration and shutdown all run outside Java; Java code only stores the
 * constructor's Context. @Keep on each member makes code shrinking tools leave the class and its
 * members as declared.
 */
package com.bun.miitmdid.c.d;

import android.content.Context;
import android.support.annotation.Keep;

import com.bun.supplier.InnerIdSupplier;
import com.bun.supplier.SupplierListener;

@Keep
public class a_2 implements InnerIdSupplier
{
    @Keep
    private Context a;

    @Keep
    private SupplierListener f;

    @Keep
    @Override
    public native boolean a();

    @Keep
    @Override
    public native boolean isSupported();

    @Keep
    @Override
    public native String getOAID();

    @Keep
    @Override
    public native String getVAID();

    @Keep
    @Override
    public native String getAAID();


    @Keep
    @Override
    public native String getUDID();

    @Keep
    @Override
    public native void shutDown();

    @Keep
    @Override
    public native void a(SupplierListener listener);

    @Keep
    public a_2(Context context) {
        this.a = context;
    }

    @Keep
    static native Context access$2300(a_2 supplier);

    @Keep
    static native String access$2900(a_2 supplier, String key);

    @Keep
    static native void access$3700(a_2 supplier);

    /**
     * The flag starts as false and the string fields b, c and d start as empty strings rather than
     * null.
     */
    @Keep
    private boolean e = false;

    @Keep
    private String b = "";

    @Keep
    private String c = "";

    @Keep
    private String d = "";

    @Keep
    private native void b();
}
