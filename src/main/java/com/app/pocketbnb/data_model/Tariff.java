/*
 * Keeps a tariff's values as strings and lets it travel in a Parcel. writeToParcel writes the six
 * fields in a fixed order. CREATOR rebuilds the object through the private Parcel constructor,
 * which reads the fields back in that same order.
 */
package com.app.pocketbnb.data_model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A room's tariff over a period (dates as yyyy-MM-dd). Parcelable, as TariffDetailsActivity hands
 * it to CloneTariffActivity.
 */
public class Tariff implements Parcelable {

    private String id;
    private String roomId;
    private String name;
    private String price;
    private String startDate;
    private String endDate;

    /**
     * Public so code can build a tariff through setters, since the Parcel constructor is private.
     */
    public Tariff() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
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

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * Android finds this field by its name, CREATOR, when it unpacks a Tariff, and newArray
     * supplies typed arrays of the given size.
     */
    public static final Parcelable.Creator<Tariff> CREATOR = new Parcelable.Creator<Tariff>() {
        @Override
        public Tariff createFromParcel(Parcel in) {
            return new Tariff(in);
        }

        @Override
        public Tariff[] newArray(int size) {
            return new Tariff[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because a tariff carries no file descriptors.
        return 0;
    }

    /**
     * Read back in the same order by the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(roomId);
        parcel.writeString(name);
        parcel.writeString(price);
        parcel.writeString(startDate);
        parcel.writeString(endDate);
    }

    /**
     * Must read exactly as writeToParcel writes. A field added to one but not the other, or at a
     * different position, shifts every later value into the wrong field.
     */
    private Tariff(Parcel in) {
        id = in.readString();
        roomId = in.readString();
        name = in.readString();
        price = in.readString();
        startDate = in.readString();
        endDate = in.readString();
    }
}
