// Stand-in for the Landi terminal SDK (device, not available here): QR code contents for Printer.printQrCode.
package com.landicorp.android.eptapi.utils;

public class QrCode {

    private String text;

    /**
     * The level is ignored here.
     */
    public QrCode(String text, int level) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
