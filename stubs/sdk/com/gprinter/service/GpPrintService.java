// Stand-in for the Gprinter SDK (device, not available here): print service whose printer logs to tag "StubPrinter".
package com.gprinter.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.gprinter.aidl.GpService;
import com.gprinter.command.GpCom;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;

public class GpPrintService extends Service {

    /** Ports the app has opened; kept across service instances. */
    static final Set<Integer> OPEN_PORTS = new HashSet<Integer>();

    static final GpService.Stub STUB = new GpService.Stub() {
        // Every open succeeds here and only records the printer id, ignoring the port type, device
        // name and number; the SDK's service opens that port and can return a failure code.
        public int openPort(int printerId, int portType, String deviceName, int portNumber) {
            OPEN_PORTS.add(printerId);
            return GpCom.ERROR_CODE.SUCCESS.ordinal();
        }

        public void closePort(int printerId) {
            OPEN_PORTS.remove(printerId);
        }

        public int queryPrinterStatus(int printerId, int timeout) {
            return 0;
        }

        public int getPrinterConnectStatus(int printerId) {
            // Here the connection state follows only openPort and closePort calls, never a device.
            return OPEN_PORTS.contains(printerId) ? 3 : 0;
        }

        public int sendEscCommand(int printerId, String base64) {
            print(Base64.decode(base64, Base64.DEFAULT));
            return GpCom.ERROR_CODE.SUCCESS.ordinal();
        }
    };

    /** Logs each text line (GBK) and each CODE128 bar code; skips the other ESC and GS commands. */
    static void print(byte[] data) {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xFF;
            if (b == 0x1B || b == 0x1D) {
                flush(text);
                if (b == 0x1D && data[i + 1] == 0x6B) {
                    int n = data[i + 3] & 0xFF;
                    Log.i("StubPrinter", "BARCODE:" + code128(data, i + 4, n));
                    i += 3 + n;
                } else {
                    i += 2;
                }
            } else {
                text.write(b);
                if (b == '\n') {
                    flush(text);
                }
            }
        }
        flush(text);
    }

    private static void flush(ByteArrayOutputStream text) {
        if (text.size() > 0) {
            Log.i("StubPrinter", new String(text.toByteArray(), Charset.forName("GBK")));
            text.reset();
        }
    }

    /** "{C" marks digit pairs, "{B" plain characters. */
    private static String code128(byte[] data, int start, int n) {
        StringBuilder sb = new StringBuilder();
        boolean setC = false;
        for (int i = start; i < start + n; i++) {
            if (data[i] == '{' && i + 1 < start + n) {
                setC = data[++i] == 'C';
            } else if (setC) {
                sb.append(String.format("%02d", data[i]));
            } else {
                sb.append((char) data[i]);
            }
        }
        return sb.toString();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return STUB;
    }
}
