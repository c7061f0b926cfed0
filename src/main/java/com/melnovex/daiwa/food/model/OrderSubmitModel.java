/*
 * Describes one order line for submission: name, stock code, quantity and unit. Unlike
 * OrderFormModel, the constructor stores the quantity it is given. getJSONObject emits the keys
 * name, stockcode, quantity and unit, the same key names as the first four of OrderFormModel's
 * JSON. Whether it writes anything depends on the static OrderForm.arraylist.
 */
package com.melnovex.daiwa.food.model;

import com.melnovex.daiwa.food.activity.OrderForm;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSubmitModel {
    String product_name;
    String product_stockcode;
    int product_quantity;
    String product_unit;

    public OrderSubmitModel(String product_name, String product_stockcode, int product_quantity, String product_unit) {
        this.product_name = product_name;
        this.product_stockcode = product_stockcode;
        this.product_quantity = product_quantity;
        this.product_unit = product_unit;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_stockcode() {
        return product_stockcode;
    }

    public void setProduct_stockcode(String product_stockcode) {
        this.product_stockcode = product_stockcode;
    }

    public int getProduct_quantity() {
        return product_quantity;
    }

    public void setProduct_quantity(int product_quantity) {
        this.product_quantity = product_quantity;
    }

    /**
     * Writes the four keys when any row of OrderForm.arraylist has a non-zero quantity, regardless
     * of this object's own quantity. For example, a form with quantities 0 and 3 yields all four
     * keys. All zeros, or an empty form, yield {}.
     */
    public JSONObject getJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            for(int i = 0 ; i< OrderForm.arraylist.size(); i++) {   // filled only if some item in the form has a quantity
                if (OrderForm.arraylist.get(i).getProduct_quantity() != 0) {
                    jsonObject.put("name", product_name);
                    jsonObject.put("stockcode", product_stockcode);
                    jsonObject.put("quantity", product_quantity);
                    jsonObject.put("unit", product_unit);
                }
            }
        } catch (JSONException ignored) {

        }
        return jsonObject;
    }

    public void setProduct_unit(String product_unit) {
        this.product_unit = product_unit;
    }
    public String getProduct_unit() {
        return product_unit;
    }
}
