/*
 * Describes one stock item in the order-edit list: code, group, description, total stock and a
 * visibility flag. getJSONObject turns this item's four data fields into JSON. Whether anything is
 * written depends on the static list OrderEdit.arrayAllList at call time, not on this item alone.
 */
package com.melnovex.daiwa.food.model;

import com.melnovex.daiwa.food.activity.OrderEdit;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderEditModel {
    String STOCKCODE;
    String STOCKGROUP;
    String DESCRIPTION;
    int TOTALSTOCK;
    /**
     * Boxed Boolean, so it can hold null as well as true or false.
     */
    Boolean visibility;

    public OrderEditModel(String STOCKCODE, String STOCKGROUP, String DESCRIPTION, int TOTALSTOCK, Boolean visibility) {
        this.STOCKCODE = STOCKCODE;
        this.STOCKGROUP = STOCKGROUP;
        this.DESCRIPTION = DESCRIPTION;
        this.TOTALSTOCK = TOTALSTOCK;
        this.visibility = visibility;
    }

    public String getSTOCKCODE() {
        return STOCKCODE;
    }

    public void setSTOCKCODE(String STOCKCODE) {
        this.STOCKCODE = STOCKCODE;
    }

    public String getSTOCKGROUP() {
        return STOCKGROUP;
    }

    public void setSTOCKGROUP(String STOCKGROUP) {
        this.STOCKGROUP = STOCKGROUP;
    }

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    public void setDESCRIPTION(String description) {
        this.DESCRIPTION = description;
    }

    public int getTOTALSTOCK() {
        return TOTALSTOCK;
    }

    public void setTOTALSTOCK(int TOTALSTOCK) {
        this.TOTALSTOCK = TOTALSTOCK;
    }
    /**
     * Walks every item of OrderEdit.arrayAllList and, for each item with non-zero stock, writes
     * this object's fields under the same four keys, overwriting earlier writes. For example, with
     * stocks 0, 5, 0 the keys are written once. With all stocks 0, or an empty list, the result is
     * {}.
     */
    public JSONObject getJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            for(int i = 0 ; i< OrderEdit.arrayAllList.size(); i++) {   // filled only if some listed item has stock
                if (OrderEdit.arrayAllList.get(i).getTOTALSTOCK() != 0) {
                    jsonObject.put("STOCKCODE", STOCKCODE);
                    jsonObject.put("STOCKGROUP", STOCKGROUP);
                    jsonObject.put("DESCRIPTION", DESCRIPTION);
                    jsonObject.put("TOTALSTOCK", TOTALSTOCK);
                }
            }
        } catch (JSONException ignored) {

        }


        return jsonObject;
    }

    public void setVisibility(Boolean visibility) {
        this.visibility = visibility;
    }
    public Boolean getVisibility() {
        return visibility;
    }
}
