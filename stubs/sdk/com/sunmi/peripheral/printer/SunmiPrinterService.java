// Stand-in for the Sunmi printer SDK (device, not available here): the built-in printer's service.
package com.sunmi.peripheral.printer;

import android.os.RemoteException;

public interface SunmiPrinterService {

    void printerInit(InnerResultCallbcak callback) throws RemoteException;

    void printText(String text, InnerResultCallbcak callback) throws RemoteException;

    void printBarCode(String data, int symbology, int height, int width, int textPosition, InnerResultCallbcak callback) throws RemoteException;

    void setAlignment(int alignment, InnerResultCallbcak callback) throws RemoteException;

    void printQRCode(String data, int moduleSize, int errorLevel, InnerResultCallbcak callback) throws RemoteException;

    void lineWrap(int lines, InnerResultCallbcak callback) throws RemoteException;

    void cutPaper(InnerResultCallbcak callback) throws RemoteException;
}
