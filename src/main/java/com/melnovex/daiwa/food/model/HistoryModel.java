/*
 * Read-only record of one past order: ten string fields and a JSONArray, all set once in the
 * constructor and exposed only through getters.
 */
package com.melnovex.daiwa.food.model;

import org.json.JSONArray;

public class HistoryModel {

    String aid;
    String acontactname;
    String acontactmobile;
    String astoreno;
    String aordercode;
    String adeliverytype;
    String adeliveryslot;
    String adeliverydate;
    String acreatedatetime;
    String astatus;
    /**
     * Stored by reference, not copied. Changes the caller makes to the array later show through
     * getjsonArray2.
     */
    JSONArray jsonArray2;


    /**
     * All ten leading parameters are Strings, so swapped arguments compile silently.
     */
    public HistoryModel(String aid, String acontactname, String acontactmobile, String astoreno, String aordercode, String adeliverytype, String adeliveryslot, String adeliverydate, String acreatedatetime, String astatus, JSONArray jsonArray2) {
        this.aid = aid;
        this.acontactname = acontactname;
        this.acontactmobile = acontactmobile;
        this.astoreno = astoreno;
        this.aordercode = aordercode;
        this.adeliverytype = adeliverytype;
        this.adeliveryslot = adeliveryslot;
        this.adeliverydate = adeliverydate;
        this.acreatedatetime = acreatedatetime;
        this.astatus = astatus;
        this.jsonArray2 = jsonArray2;
    }

    /**
     * Getters are named get plus the lowercase field name, with no setters, so fields cannot
     * change after construction.
     */
    public String getaid() {
        return aid;
    }

    public String getacontactname() {
        return acontactname;
    }

    public String getacontactmobile() {
        return acontactmobile;
    }

    public String getastoreno() {
        return astoreno;
    }

    public String getaordercode() {
        return aordercode;
    }

    public String getadeliverytype() {
        return adeliverytype;
    }

    public String getadeliveryslot() {
        return adeliveryslot;
    }

    public String getadeliverydate() {
        return adeliverydate;
    }

    public String getacreatedatetime() {
        return acreatedatetime;
    }

    public String getastatus() {
        return astatus;
    }

    /**
     * Returns the same array instance that was passed in, so a caller that modifies it alters this
     * record's contents.
     */
    public JSONArray getjsonArray2() {
        return jsonArray2;
    }
}
