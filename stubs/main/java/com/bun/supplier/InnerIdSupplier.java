// Stand-in for the MSA id SDK (outside code): the id supplier that com.bun.miitmdid.c.d.a_2 implements.
package com.bun.supplier;

public interface InnerIdSupplier {
    boolean a();

    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();

    String getUDID();

    void shutDown();

    void a(SupplierListener listener);
}
