/*
 * Represents one product row on the order form: category, name, stock code, quantity, unit, line
 * total, visibility, stock status, stock ETA and sell price. A new row always starts at quantity
 * 0, and the quantity later changes through setProduct_quantity. getJSONObject emits this row's
 * fields as JSON. Whether it writes anything depends on the static OrderForm.arraylist, checked
 * across all rows, not on this row's own quantity.
 */
package com.melnovex.daiwa.food.model;

import com.melnovex.daiwa.food.activity.OrderForm;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderFormModel {
    String category_id;
    String product_name;
    String product_stockcode;
    int product_quantity;
    String product_unit;
    /**
     * Not set by the constructor. It stays null until setLine_total is called.
     */
    String line_total;
    Boolean visibility;
    String stockStatus;
    String stockETA;
    /**
     * Primitive double, so it never holds null and reaches the JSON as a number.
     */
    double sellPrice;

    public OrderFormModel(String category_id, String product_name, String product_stockcode, int product_quantity,String product_unit, Boolean visibility, String stockStatus, String stockETA, double sellPrice) {
        this.category_id = category_id;
        this.product_name = product_name;
        this.product_stockcode = product_stockcode;
        // The product_quantity argument is not stored. Every row is created at 0, whatever value
        // is passed.
        this.product_quantity = 0;
        this.product_unit = product_unit;
        this.visibility = visibility;
        this.stockStatus = stockStatus;
        this.stockETA = stockETA;
        this.sellPrice = sellPrice;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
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

    public String getStockStatus() {
        return stockStatus;
    }

    public void setStockStatus(String stockStatus) {
        this.stockStatus = stockStatus;
    }

    public String getStockETA() {
        return stockETA;
    }

    public void setStockETA(String stockETA) {
        this.stockETA = stockETA;
    }

    public double getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(double sellPrice) {
        this.sellPrice = sellPrice;
    }

    /**
     * Writes the seven keys whenever any row in OrderForm.arraylist has a non-zero quantity,
     * repeating the same writes for each such row. For example, with rows of quantity 0 and 2,
     * this row is emitted even when its own quantity is the 0. With every row at 0, the result is
     * {}. Quantity goes in as an int and sellprice as a double.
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
                    jsonObject.put("stockstatus", stockStatus);
                    jsonObject.put("stocketa", stockETA);
                    jsonObject.put("sellprice", sellPrice);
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
    public void setVisibility(Boolean visibility) {
        this.visibility = visibility;
    }
    public Boolean getVisibility() {
        return visibility;
    }
    public String getLine_total() {
        return line_total;
    }
    public void setLine_total(String line_total) {
        this.line_total = line_total;
    }
}
