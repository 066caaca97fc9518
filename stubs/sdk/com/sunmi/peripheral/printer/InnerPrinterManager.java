// Stand-in for the Sunmi printer SDK (device, not available here): binding hands over a printer that logs to tag "StubPrinter".
package com.sunmi.peripheral.printer;

import android.content.Context;
import android.util.Log;

public class InnerPrinterManager {

    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();

    private static final SunmiPrinterService SERVICE = new SunmiPrinterService() {
        public void printerInit(InnerResultCallbcak callback) {
        }

        public void printText(String text, InnerResultCallbcak callback) {
            Log.i("StubPrinter", text);
        }

        // Code128 data carries code set switches ("{C1234{B5"); the printed digits are logged.
        public void printBarCode(String data, int symbology, int height, int width, int textPosition, InnerResultCallbcak callback) {
            Log.i("StubPrinter", "BARCODE:" + data.replaceAll("\\{[ABC]", ""));
        }

        public void setAlignment(int alignment, InnerResultCallbcak callback) {
        }

        public void printQRCode(String data, int moduleSize, int errorLevel, InnerResultCallbcak callback) {
            Log.i("StubPrinter", "QRCODE:" + data);
        }

        // No paper is fed here.
        public void lineWrap(int lines, InnerResultCallbcak callback) {
        }

        public void cutPaper(InnerResultCallbcak callback) {
        }
    };

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    public void bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        // Here onConnected runs before bindService returns; the SDK calls it later, once the
        // service binds.
        callback.onConnected(SERVICE);
    }

    public void unBindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        callback.onDisconnected();
    }
}
