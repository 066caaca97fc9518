// Stand-in for the Sunmi printer SDK (device, not available here): result callback type (the app passes null).
package com.sunmi.peripheral.printer;

public interface InnerResultCallbcak {
}
