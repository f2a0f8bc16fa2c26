// Stand-in for the MIIT OAID SDK 1.0.22 IdSupplier: the device's anonymous ids.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    String getOAID();

    String getVAID();

    String getAAID();
}
