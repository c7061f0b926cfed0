/*
 * Holds one delivery line as five strings (unit, stock code, quantity, name and best price) that
 * can travel inside an Android Parcel. writeToParcel writes the fields in a fixed order. CREATOR
 * rebuilds an object through the Parcel constructor, which reads them back in that same order.
 * Adding or moving a field means changing both sequences together.
 */
package com.melnovex.daiwa.food.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DeliveryObject implements Parcelable {

    private String unit;
    private String stockCode;
    private String quantity;
    private String name;
    private String bestPrice;

    public DeliveryObject(String unit, String stockCode, String quantity, String name, String bestPrice) {
        this.unit = unit;
        this.stockCode = stockCode;
        this.quantity = quantity;
        this.name = name;
        this.bestPrice = bestPrice;
    }

    /**
     * Reads the five strings in exactly the order writeToParcel wrote them. A field written as
     * null comes back as null.
     */
    protected DeliveryObject(Parcel in) {
        this.unit = in.readString();
        this.stockCode = in.readString();
        this.quantity = in.readString();
        this.name = in.readString();
        this.bestPrice = in.readString();
    }

    /**
     * Required by the Parcelable contract so the framework can rebuild single objects and typed
     * arrays from a Parcel.
     */
    public static final Creator<DeliveryObject> CREATOR = new Creator<DeliveryObject>() {
        @Override
        public DeliveryObject createFromParcel(Parcel in) {
            return new DeliveryObject(in);
        }

        @Override
        public DeliveryObject[] newArray(int size) {
            return new DeliveryObject[size];
        }
    };

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBestPrice() {
        return bestPrice;
    }

    public void setBestPrice(String bestPrice) {
        this.bestPrice = bestPrice;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order must stay identical to the reads in the Parcel constructor. Swapping two
        // lines would silently move values between fields.
        parcel.writeString(this.unit);
        parcel.writeString(this.stockCode);
        parcel.writeString(this.quantity);
        parcel.writeString(this.name);
        parcel.writeString(this.bestPrice);
    }
}
