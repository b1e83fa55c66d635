// Stand-in for the MSA id SDK (outside code): called back with the supplier once it can answer.
package com.bun.supplier;

public interface SupplierListener {
    void onSupplier(InnerIdSupplier supplier);
}
