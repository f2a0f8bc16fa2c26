// Stand-in for the MIIT OAID SDK 1.0.13 IdSupplier: the device's anonymous ids.
package com.bun.supplier;

public interface IdSupplier {

    String getOAID();

    String getVAID();

    String getAAID();
}
