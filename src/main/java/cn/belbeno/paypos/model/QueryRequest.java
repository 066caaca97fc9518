/*
 * Filter and paging fields of a fundauth query. Callers set only the fields they filter on, and
 * the rest stay null. It has setters only, because it is built to be sent and is never read back.
 */
package cn.belbeno.paypos.model;

/**
 * Body of the fundauth query, serialized by Gson: the field names are the JSON keys, and unset (null) fields are left out.
 */
public class QueryRequest {
    private String busi_id;
    private String terminal_id;
    private String operator_id;
    /**
     * beginDate and endDate use camelCase while the other keys use underscores. Each name goes out
     * exactly as written, so renaming a field changes the key the server sees.
     */
    private String beginDate;
    private String endDate;
    /**
     * Boxed, so an unset value stays null and Gson leaves it out of the JSON.
     */
    private Integer pageNum;
    /**
     * Boxed for the same reason as pageNum.
     */
    private Integer pageSize;
    private String out_request_no;
    private String order_no;
    private String status;
    private String operation_type;

    public void setBusi_id(String busi_id) {
        this.busi_id = busi_id;
    }

    public void setTerminal_id(String terminal_id) {
        this.terminal_id = terminal_id;
    }

    public void setOperator_id(String operator_id) {
        this.operator_id = operator_id;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setOut_request_no(String out_request_no) {
        this.out_request_no = out_request_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setOperation_type(String operation_type) {
        this.operation_type = operation_type;
    }
}
