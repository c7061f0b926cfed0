/*
 * Immutable holder for one stock line: code, description, quantity and pack, all strings set only
 * by the constructor.
 */
package com.melnovex.daiwa.food.model;

public class StockObject {

    String STOCKCODE;
    String DESCRIPTION;
    /**
     * Quantity is a string. Any arithmetic needs the caller to parse it first.
     */
    String QUANTITY;
    String PACK;

    public StockObject(String STOCKCODE, String DESCRIPTION, String QUANTITY, String PACK) {
        this.STOCKCODE = STOCKCODE;
        this.DESCRIPTION = DESCRIPTION;
        this.QUANTITY = QUANTITY;
        this.PACK = PACK;
    }

    public String getSTOCKCODE() {
        return STOCKCODE;
    }

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    public String getQUANTITY() {
        return QUANTITY;
    }

    public String getPACK() {
        return PACK;
    }

}
