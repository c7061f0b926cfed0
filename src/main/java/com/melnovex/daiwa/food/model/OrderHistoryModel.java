/*
 * Read-only record of one order in the order history: thirteen string fields and the STOCKLIST
 * JSONArray, all set once by the constructor and exposed only through getters.
 */
package com.melnovex.daiwa.food.model;

import org.json.JSONArray;

public class OrderHistoryModel {
    String CUSTORDERNO;
    String ORDERNO;
    String ORDERID;
    String CUSTOMERNAME;
    String ORDERDATE;
    String INVNO;
    String ALLOCATED;
    String DELIVERYDATE;
    String DELIVERYSLOT;
    String WASBACKORDERED;
    /**
     * Flags such as this are kept as raw strings. Callers must compare or parse them themselves.
     */
    String ISALLOWEDIT;
    String DELIVERYTYPE;
    String ORDSTATUS;

    /**
     * Held by reference, so later changes to the passed array show through getSTOCKLIST.
     */
    JSONArray STOCKLIST;

    /**
     * The parameter order differs from the field order: INVNO is the fifth parameter and ORDERDATE
     * the sixth. Both are Strings, so swapping them at a call site compiles and silently puts the
     * invoice number in the order date.
     */
    public OrderHistoryModel(String CUSTORDERNO, String ORDERNO, String ORDERID, String CUSTOMERNAME, String INVNO, String ORDERDATE, String ALLOCATED, String DELIVERYDATE, String DELIVERYSLOT, String WASBACKORDERED, String ISALLOWEDIT, String DELIVERYTYPE, String ORDSTATUS, JSONArray STOCKLIST) {
        this.CUSTORDERNO = CUSTORDERNO;
        this.ORDERNO = ORDERNO;
        this.ORDERID = ORDERID;
        this.CUSTOMERNAME = CUSTOMERNAME;
        this.ORDERDATE = ORDERDATE;
        this.INVNO = INVNO;
        this.ALLOCATED = ALLOCATED;
        this.DELIVERYDATE = DELIVERYDATE;
        this.DELIVERYSLOT = DELIVERYSLOT;
        this.WASBACKORDERED = WASBACKORDERED;
        this.ISALLOWEDIT = ISALLOWEDIT;
        this.DELIVERYTYPE = DELIVERYTYPE;
        this.ORDSTATUS = ORDSTATUS;
        this.STOCKLIST = STOCKLIST;
    }

    public String getCUSTORDERNO() {
        return CUSTORDERNO;
    }

    public String getORDERNO() {
        return ORDERNO;
    }

    public String getORDERID() {
        return ORDERID;
    }

    public String getCUSTOMERNAME() {
        return CUSTOMERNAME;
    }

    public String getORDERDATE() {
        return ORDERDATE;
    }

    public String getINVNO() {
        return INVNO;
    }

    public String getALLOCATED() {
        return ALLOCATED;
    }

    public String getDELIVERYDATE() {
        return DELIVERYDATE;
    }

    public String getDELIVERYSLOT() {
        return DELIVERYSLOT;
    }

    public String getWASBACKORDERED() {
        return WASBACKORDERED;
    }

    public String getISALLOWEDIT() {
        return ISALLOWEDIT;
    }

    public String getDELIVERYTYPE() {
        return DELIVERYTYPE;
    }

    public String getORDSTATUS() {
        return ORDSTATUS;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public JSONArray getSTOCKLIST() {
        return STOCKLIST;
    }
}
