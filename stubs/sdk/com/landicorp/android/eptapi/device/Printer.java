// Stand-in for the Landi terminal SDK (device, not available here): printed items go to Log tag "StubPrinter".
package com.landicorp.android.eptapi.device;

import android.util.Log;

import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.utils.QrCode;

import java.util.ArrayList;
import java.util.List;

public class Printer {

    private static final String TAG = "StubPrinter";

    public void setFormat(Format format) {
    }

    public void setAutoTrunc(boolean autoTrunc) {
    }

    public void setMode(int mode) {
    }

    public void printText(String text) {
        Log.i(TAG, text);
    }

    public void printMid(String text) {
        Log.i(TAG, text);
    }

    public void println(String text) {
        Log.i(TAG, text);
    }

    public void printBarCode(String code) {
        Log.i(TAG, "BARCODE:" + code);
    }

    public void printQrCode(int offset, QrCode qrCode, int height) {
        Log.i(TAG, "QRCODE:" + qrCode.getText());
    }

    /**
     * No paper is fed here, unlike the SDK.
     */
    public void feedLine(int lines) {
    }

    public static class Format {
        public static final int HZ_SC1x1 = 0;
        public static final int HZ_SC1x2 = 1;
        public static final int HZ_DOT24x24 = 24;

        public void setHzScale(int scale) {
        }

        public void setHzSize(int size) {
        }
    }

    public static abstract class Step {
        public abstract void doPrint(Printer printer);
    }

    /** Runs the added steps, then doPrint, on one printer, then reports onFinish(0). */
    public static abstract class Progress {

        private List<Step> steps = new ArrayList<Step>();

        public abstract void doPrint(Printer printer);

        public abstract void onCrash();

        public abstract void onFinish(int code);

        public void addStep(Step step) {
            steps.add(step);
        }

        public void start() throws RequestException {
            Printer printer = new Printer();
            for (Step step : steps) {
                step.doPrint(printer);
            }
            doPrint(printer);
            // Here onCrash is never called and the code is always 0; the SDK reports printer
            // errors such as no paper.
            onFinish(0);
        }
    }
}
