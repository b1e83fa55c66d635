/*
 * attachBaseContext must run first, because it creates the static supplier that getId uses. The
 * callback fires only when the delivered id supplier reports support, so an unsupported device
 * never calls back.
 */
package com.oaid;

import android.content.Context;

import com.bun.miitmdid.c.d.a_2;
import com.bun.supplier.InnerIdSupplier;
import com.bun.supplier.SupplierListener;

public class IdsHelper {
    private static a_2 supplier;

    public interface CallBack {
        void OnOAIDAvalid(IdsBean oaidBean);
    }

    public static void attachBaseContext(Context base) {
        supplier = new a_2(base);
    }

    public void getId(Context context, final CallBack callBack) {
        supplier.a(new SupplierListener() {
            @Override
            public void onSupplier(InnerIdSupplier idSupplier) {
                if (idSupplier.isSupported()) {
                    callBack.OnOAIDAvalid(new IdsBean(idSupplier.getOAID(), idSupplier.getVAID(), idSupplier.getAAID()));
                }
            }
        });
    }
}
