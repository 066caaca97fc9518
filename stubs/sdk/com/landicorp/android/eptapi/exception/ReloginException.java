// Stand-in for the Landi terminal SDK (device, not available here): login/print failure.
package com.landicorp.android.eptapi.exception;

public class ReloginException extends Exception {
}
