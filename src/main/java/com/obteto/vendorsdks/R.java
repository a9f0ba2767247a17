package com.obteto.vendorsdks;

public final class R {
    private R() {
    }
}
