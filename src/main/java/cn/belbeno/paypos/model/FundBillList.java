/*
 * Serializable wrapper around a TradeFundBill list, stored and returned by reference.
 */
package cn.belbeno.paypos.model;

import java.io.Serializable;
import java.util.List;

public class FundBillList implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<TradeFundBill> TradeFundBill;

    public FundBillList() {

    }

    public List<TradeFundBill> getTradeFundBill() {
        return TradeFundBill;
    }

    public void setTradeFundBill(List<TradeFundBill> tradeFundBill) {
        // Here the simple name resolves to the field, not the type, so this assigns the list.
        TradeFundBill = tradeFundBill;
    }
}
