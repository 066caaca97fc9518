/*
 * Wraps one private busiId field that has no getter or setter.
 */
package cn.belbeno.paypos.model;

public class OrderResponse {
    private String busiId;
}
