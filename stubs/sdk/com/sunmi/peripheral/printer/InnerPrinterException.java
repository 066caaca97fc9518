// Stand-in for the Sunmi printer SDK (device, not available here): binding failure.
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {
}
