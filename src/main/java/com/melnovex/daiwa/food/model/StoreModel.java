/*
 * Holds one store record (id, company name, store number, two address lines, city, postcode, state
 * id, state name and short name, and status) and can travel inside an Android Parcel. Both
 * constructors assign every field, so the declared initial values never survive, and a null passed
 * in or read back stays null. writeToParcel writes the eleven strings in a fixed order, and
 * CREATOR rebuilds the object through the Parcel constructor, reading them in that same order.
 * Only the status has a setter.
 */
package com.melnovex.daiwa.food.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class StoreModel implements Parcelable {
    /**
     * These initial values are always replaced, because both constructors assign every field.
     */
    String id = "";
    String companyname = "";
    String storeno = "";
    String cadd1 = "";
    String cadd2 = "";
    String ccity = "";
    String cpostcode = "";
    String cstateid = "";
    String dstatename = "";
    String dstateshortname = "";
    String bstorestatus = "";


    /**
     * Reads eleven strings in the exact order writeToParcel writes them. Adding a field means
     * adding it to both methods at the same position.
     */
    protected StoreModel(Parcel in) {
        this.id = in.readString();
        this.companyname = in.readString();
        this.storeno = in.readString();
        this.cadd1 = in.readString();
        this.cadd2 = in.readString();
        this.ccity = in.readString();
        this.cpostcode = in.readString();
        this.cstateid = in.readString();
        this.dstatename = in.readString();
        this.dstateshortname = in.readString();
        this.bstorestatus = in.readString();
    }

    /**
     * Eleven consecutive String parameters, so swapped arguments compile silently and land in the
     * wrong field.
     */
    public StoreModel(String id, String companyname, String storeno, String cadd1, String cadd2, String ccity, String cpostcode, String cstateid, String dstatename, String dstateshortname, String bstorestatus) {
        this.id = id;
        this.companyname = companyname;
        this.storeno = storeno;
        this.cadd1 = cadd1;
        this.cadd2 = cadd2;
        this.ccity = ccity;
        this.cpostcode = cpostcode;
        this.cstateid = cstateid;
        this.dstatename = dstatename;
        this.dstateshortname = dstateshortname;
        this.bstorestatus = bstorestatus;
    }

    public String getid() {
        return id;
    }

    public String getCompanyname() {
        return companyname;
    }

    public String getStoreno() {
        return storeno;
    }

    public String getCadd1() {
        return cadd1;
    }

    public String getCadd2() {
        return cadd2;
    }

    public String getCcity() {
        return ccity;
    }

    public String getCpostcode() {
        return cpostcode;
    }

    public String getCstateid() {
        return cstateid;
    }

    public String getDstatename() {
        return dstatename;
    }

    public String getDstateshortname() {
        return dstateshortname;
    }

    public String getBstorestatus() {
        return bstorestatus;
    }

    /**
     * The only setter, so status is the one field that can change after construction.
     */
    public void setBstorestatus(String bstorestatus) {
        this.bstorestatus = bstorestatus;
    }

    /**
     * Required by the Parcelable contract to rebuild single stores and typed arrays from a Parcel.
     */
    public static final Creator<StoreModel> CREATOR = new Creator<StoreModel>() {
        @Override
        public StoreModel createFromParcel(Parcel in) {
            return new StoreModel(in);
        }

        @Override
        public StoreModel[] newArray(int size) {
            return new StoreModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        // This write order must match the Parcel constructor's read order field for field, or
        // values shift into neighbouring fields.
        parcel.writeString(this.id);
        parcel.writeString(this.companyname);
        parcel.writeString(this.storeno);
        parcel.writeString(this.cadd1);
        parcel.writeString(this.cadd2);
        parcel.writeString(this.ccity);
        parcel.writeString(this.cpostcode);
        parcel.writeString(this.cstateid);
        parcel.writeString(this.dstatename);
        parcel.writeString(this.dstateshortname);
        parcel.writeString(this.bstorestatus);
    }
}
