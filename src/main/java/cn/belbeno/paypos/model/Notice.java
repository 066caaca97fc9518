/*
 * A read-only notice title and link; with no setters, only reflection can fill the fields.
 */
package cn.belbeno.paypos.model;

public class Notice {
    private String title;
    private String href;

    public String getTitle() {
        return title;
    }

    public String getHref() {
        return href;
    }
}
