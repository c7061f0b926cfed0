/*
 * Pairs a stock group with a stock code and is Serializable so it can be passed as a whole.
 * getJSONObject emits both values under the keys stockgroup and stockcode, but only when the
 * static OrderEdit.arrayAllList has at least one element.
 */
package com.melnovex.daiwa.food.model;

import com.melnovex.daiwa.food.activity.OrderEdit;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderProduct implements Serializable {
    String stockgroup;
    String stockcode;

    public OrderProduct(String stockgroup, String stockcode) {
        this.stockgroup = stockgroup;
        this.stockcode = stockcode;

    }

    public String getStockgroup() {
        return stockgroup;
    }

    public void setStockgroup(String stockgroup) {
        this.stockgroup = stockgroup;
    }

    public String getStockcode() {
        return stockcode;
    }

    public void setStockcode(String stockcode) {
        this.stockcode = stockcode;
    }

    /**
     * The loop repeats the same two writes once per list element. One element or fifty give the
     * same JSON, and an empty list gives {}.
     */
    public JSONObject getJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            for(int i = 0 ; i< OrderEdit.arrayAllList.size(); i++) {
                jsonObject.put("stockgroup", stockgroup);
                jsonObject.put("stockcode", stockcode);
            }
        } catch (JSONException ignored) {

        }


        return jsonObject;
    }
}
