/*
 * Carries a mobile number, a device id, a store id and a list of OrderProduct items for an
 * order-edit request, and makes them Parcelable so the object can pass between Android components.
 * writeToParcel writes the three strings and then the list, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.melnovex.daiwa.food.model.PostParamObject;

import android.os.Parcel;
import android.os.Parcelable;

import com.melnovex.daiwa.food.model.OrderProduct;

import java.util.ArrayList;

public class EditOrderFormObject implements Parcelable {


    private String mobileno;

    private String deviceid;

    private String storeid;

    /**
     * Products to add. The public constructor stores the caller's list itself rather than a copy,
     * so later changes to that list show here.
     */
    private ArrayList<OrderProduct> add_array;



    public String getMobileno() {
        return mobileno;
    }

    public void setMobileno(String mobileno) {
        this.mobileno = mobileno;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getStoreid() {
        return storeid;
    }

    public void setStoreid(String storeid) {
        this.storeid = storeid;
    }

    public ArrayList<OrderProduct> getAdd_array() {
        return add_array;
    }

    public void setAdd_array(ArrayList<OrderProduct> add_array) {
        this.add_array = add_array;
    }







    public static final Creator<EditOrderFormObject> CREATOR = new Creator<EditOrderFormObject>() {
        @Override
        public EditOrderFormObject createFromParcel(Parcel in) {
            return new EditOrderFormObject(in);
        }

        @Override
        public EditOrderFormObject[] newArray(int size) {
            return new EditOrderFormObject[size];
        }
    };



    public EditOrderFormObject(String mobileno, String deviceid, String storeid, ArrayList<OrderProduct> add_array) {
        this.mobileno = mobileno;
        this.deviceid = deviceid;
        this.storeid = storeid;
        this.add_array = add_array;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the reads in the Parcel constructor. Swapping two
        // writeString calls would silently swap those values on the receiving side.
        dest.writeString(mobileno);
        dest.writeString(deviceid);
        dest.writeString(storeid);
        dest.writeList(add_array);
    }


    protected EditOrderFormObject(Parcel in) {
        mobileno = in.readString();
        deviceid = in.readString();
        storeid = in.readString();
        // readList appends into an existing list, so a new one is created first. OrderProduct's
        // class loader lets the Parcel rebuild those elements.
        add_array = new ArrayList<>();
        in.readList(add_array, OrderProduct.class.getClassLoader());

    }
}
