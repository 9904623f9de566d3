package com.app.pocketbnb.data_model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An extra service of the guest house. Parcelable, as the list of a booking's services travels
 * between the wizard's steps and to the booking summary. type is one of AppConstant's
 * SERVICE_TYPE_* values; checked tells whether the booking includes it.
 */
public class Service implements Parcelable {

    /**
     * price is a string, so any total needs parsing by the caller.
     */
    private String id;
    private String id_bnb;
    private String name;
    private String price;
    private String type;
    private boolean checked;

    /**
     * Empty service, filled through the setters; checked starts false.
     */
    public Service() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId_bnb() {
        return id_bnb;
    }

    public void setId_bnb(String id_bnb) {
        this.id_bnb = id_bnb;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public static final Parcelable.Creator<Service> CREATOR = new Parcelable.Creator<Service>() {
        @Override
        public Service createFromParcel(Parcel in) {
            return new Service(in);
        }

        @Override
        public Service[] newArray(int size) {
            return new Service[size];
        }
    };

    /**
     * 0: the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Read back in the same order by the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(id_bnb);
        parcel.writeString(name);
        parcel.writeString(price);
        parcel.writeString(type);
        // checked travels as one byte, 1 or 0; on reading, any nonzero byte gives true.
        parcel.writeByte((byte) (checked ? 1 : 0));
    }

    /**
     * Must read the fields in the exact order writeToParcel writes them; a new field goes at the
     * same position in both, or every later field shifts.
     */
    private Service(Parcel in) {
        id = in.readString();
        id_bnb = in.readString();
        name = in.readString();
        price = in.readString();
        type = in.readString();
        checked = in.readByte() != 0;
    }
}
