// Stand-in for the MIIT OAID SDK 1.0.10 IIdentifierListener: receives the id supplier.
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
