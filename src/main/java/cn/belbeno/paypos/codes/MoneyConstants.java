/*
 * Holds HUNDRED for cent conversion and the list-loading states.
 */
package cn.belbeno.paypos.codes;

import java.math.BigDecimal;

public class MoneyConstants {
    public static final BigDecimal HUNDRED = new BigDecimal(100);
    public enum LoadState{
        fail,noData,more,loading;
    }
}
