// Stand-in for the Sunmi printer SDK (device, not available here): told when the printer service is bound or unbound.
package com.sunmi.peripheral.printer;

public abstract class InnerPrinterCallback {

    protected abstract void onConnected(SunmiPrinterService service);

    protected abstract void onDisconnected();
}
