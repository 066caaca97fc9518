/*
 * A goods item: code, name, list price as a string, a quantity counter, and two fields that can be
 * set but not read here.
 */
package cn.belbeno.paypos.model;

public class Sku {
    private String code;
    private String name;
    private String listPrice;
    /**
     * Starts at 0 on a new Sku. Callers must set it, since nothing here increments it.
     */
    private int quantity;
    private String contentCode;
    private boolean valid;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getListPrice() {
        return listPrice;
    }

    public void setListPrice(String listPrice) {
        this.listPrice = listPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setContentCode(String contentCode) {
        this.contentCode = contentCode;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
