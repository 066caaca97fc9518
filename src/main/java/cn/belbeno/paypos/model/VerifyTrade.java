/*
 * Declares a model type with no fields, methods or supertype beyond Object.
 */
package cn.belbeno.paypos.model;

public class VerifyTrade {
}
