/*
 * Delivers an outcome: a typed result, or failure code and message.
 */
package cn.belbeno.paypos.action;

public interface Callback<T> {
    void onSuccess(T result);
    void onFailure(String code, String msg);
}
