/*
 * Models one invoice: transaction and due dates, invoice and customer order numbers, amount and
 * allocated balance as boxed Doubles, allocation and status strings, an int overdue flag and a
 * stock list. The full constructor sets everything at once. The empty constructor leaves every
 * reference field null and OVERDUEFLAG at 0, for filling through setters. getJSONObject writes all
 * ten fields under keys equal to the field names, but only when the static
 * OrderInvoice.arrayInvList is non-empty.
 */
package com.melnovex.daiwa.food.model;

import com.melnovex.daiwa.food.activity.OrderInvoice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInvoiceModel {
    String TRANSDATE;
    String DUEDATE;
    String INVNO;
    String CUSTORDERNO;
    /**
     * Boxed Doubles, so these can be null, unlike the primitive OVERDUEFLAG.
     */
    Double AMOUNT;
    Double ALLOCATEDBAL;
    String ALLOCATED;
    String STATUS;
    int OVERDUEFLAG;
    JSONArray STOCKLIST;

    public OrderInvoiceModel(String transdate, String duedate, String invno, String custorderno, Double amount, Double allocatedbal, String allocated, String status, int overdueflag, JSONArray stocklist) {
        this.TRANSDATE = transdate;
        this.DUEDATE = duedate;
        this.INVNO = invno;
        this.CUSTORDERNO = custorderno;
        this.AMOUNT = amount;
        this.ALLOCATEDBAL = allocatedbal;
        this.ALLOCATED = allocated;
        this.STATUS = status;
        this.OVERDUEFLAG = overdueflag;
        this.STOCKLIST = stocklist;
    }

    /**
     * Creates an empty invoice: every reference field is null and OVERDUEFLAG is 0 until the
     * setters run.
     */
    public OrderInvoiceModel() {
    }

    public String getTRANSDATE() {
        return TRANSDATE;
    }

    public void setTRANSDATE(String TRANSDATE) {
        this.TRANSDATE = TRANSDATE;
    }

    public String getDUEDATE() {
        return DUEDATE;
    }

    public void setDUEDATE(String DUEDATE) {
        this.DUEDATE = DUEDATE;
    }

    public String getINVNO() {
        return INVNO;
    }

    public void setINVNO(String INVNO) {
        this.INVNO = INVNO;
    }

    public String getCUSTORDERNO() {
        return CUSTORDERNO;
    }

    public void setCUSTORDERNO(String CUSTORDERNO) {
        this.CUSTORDERNO = CUSTORDERNO;
    }

    public Double getAMOUNT() {
        return AMOUNT;
    }

    public void setAMOUNT(Double AMOUNT) {
        this.AMOUNT = AMOUNT;
    }

    public Double getALLOCATEDBAL() {
        return ALLOCATEDBAL;
    }

    public void setALLOCATEDBAL(Double ALLOCATEDBAL) {
        this.ALLOCATEDBAL = ALLOCATEDBAL;
    }

    public String getALLOCATED() {
        return ALLOCATED;
    }

    public void setALLOCATED(String ALLOCATED) {
        this.ALLOCATED = ALLOCATED;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public int getOVERDUEFLAG() {
        return OVERDUEFLAG;
    }

    public void setOVERDUEFLAG(int OVERDUEFLAG) {
        this.OVERDUEFLAG = OVERDUEFLAG;
    }

    /**
     * The only accessor for the stock list. There is no setter, so a no-argument instance keeps a
     * null list.
     */
    public JSONArray getStockList() {
        return STOCKLIST;
    }

    /**
     * The loop body does not use i, so it writes the same ten keys once per element of
     * OrderInvoice.arrayInvList. With three invoices listed, the values are written three times
     * with the same result as one pass. With an empty list, the result is {}.
     */
    public JSONObject getJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            for(int i = 0 ; i< OrderInvoice.arrayInvList.size(); i++) {
                    // In the platform JSONObject, putting a null value removes the key, so a null
                    // field is absent from the output rather than written as null.
                    jsonObject.put("TRANSDATE", TRANSDATE);
                    jsonObject.put("DUEDATE", DUEDATE);
                    jsonObject.put("INVNO", INVNO);
                    jsonObject.put("CUSTORDERNO", CUSTORDERNO);
                    jsonObject.put("AMOUNT", AMOUNT);
                    jsonObject.put("ALLOCATEDBAL", ALLOCATEDBAL);
                    jsonObject.put("ALLOCATED", ALLOCATED);
                    jsonObject.put("STATUS", STATUS);
                    jsonObject.put("OVERDUEFLAG", OVERDUEFLAG);
                    // Nested as a JSON array value, not as a string.
                    jsonObject.put("STOCKLIST", STOCKLIST);
            }

        } catch (JSONException ignored) {

        }
        return jsonObject;
    }

}
