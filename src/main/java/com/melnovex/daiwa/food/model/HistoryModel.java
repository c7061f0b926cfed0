package com.melnovex.daiwa.food.model;

import org.json.JSONArray;

/**
 * Read-only record of a past order; every value is text except the nested JSON array.
 */
public class HistoryModel {

    String w_aid;
    String w_acontactname;
    String w_acontactmobile;
    String w_astoreno;
    String w_aordercode;
    String w_adeliverytype;
    String w_adeliveryslot;
    String w_adeliverydate;
    String w_acreatedatetime;
    String w_astatus;
    JSONArray w_jsonArray2;


    /**
     * All ten leading parameters are Strings, so swapped arguments compile silently. aordercode,
     * adeliverytype and adeliveryslot map to the matching w_ fields.
     */
    public HistoryModel(String w_aid, String w_acontactname, String w_acontactmobile, String w_astoreno, String aordercode, String adeliverytype, String adeliveryslot, String w_adeliverydate, String w_acreatedatetime, String w_astatus, JSONArray a_jsonArray2) {
        this.w_aid = w_aid;
        this.w_acontactname = w_acontactname;
        this.w_acontactmobile = w_acontactmobile;
        this.w_astoreno = w_astoreno;
        this.w_aordercode = aordercode;
        this.w_adeliverytype = adeliverytype;
        this.w_adeliveryslot = adeliveryslot;
        this.w_adeliverydate = w_adeliverydate;
        this.w_acreatedatetime = w_acreatedatetime;
        this.w_astatus = w_astatus;
        this.w_jsonArray2 = a_jsonArray2;
    }

    public String getaid() {
        return w_aid;
    }

    public String getacontactname() {
        return w_acontactname;
    }

    public String getacontactmobile() {
        return w_acontactmobile;
    }

    public String getastoreno() {
        return w_astoreno;
    }

    public String getaordercode() {
        return w_aordercode;
    }

    public String getadeliverytype() {
        return w_adeliverytype;
    }

    public String getadeliveryslot() {
        return w_adeliveryslot;
    }

    public String getadeliverydate() {
        return w_adeliverydate;
    }

    public String getacreatedatetime() {
        return w_acreatedatetime;
    }

    public String getastatus() {
        return w_astatus;
    }

    /**
     * Returns the stored array itself, not a copy, so changes by the caller show here too.
     */
    public JSONArray getjsonArray2() {
        return w_jsonArray2;
    }
}
