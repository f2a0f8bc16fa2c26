// Stand-in for the MIIT OAID SDK 1.0.10 IdSupplier: the device's anonymous ids.
package com.bun.miitmdid.supplier;

public interface IdSupplier {

    String getOAID();

    String getVAID();

    String getAAID();
}
