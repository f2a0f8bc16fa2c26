// Stand-in for the MIIT OAID SDK 1.0.13 IIdentifierListener: receives the id supplier.
package com.bun.supplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
