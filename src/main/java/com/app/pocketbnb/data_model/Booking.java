/*
 * Holds one booking's data as mutable fields, mostly text, with plain getters and setters and no
 * parsing or validation. Prices, dates and ids therefore stay strings exactly as callers set them.
 * The no-argument constructor sets every flag to false and four string fields to empty text, while
 * the long constructor fills a core subset and leaves the rest for setters. Instances move between
 * Android components as Parcelables: writeToParcel writes fields in a fixed sequence, and the
 * private Parcel constructor, reached through CREATOR, reads them back in that same sequence.
 * clone gives a field-for-field copy.
 */
package com.app.pocketbnb.data_model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Cloneable is what lets Object.clone copy this class instead of throwing, and Parcelable lets a
 * Booking be put into an Intent or Bundle.
 */
public class Booking implements Cloneable, Parcelable {

    /**
     * These twelve strings make up the first twelve values of the parcel, written in exactly this
     * declared order.
     */
    private String room_id, room_name,booking_id,type_id,state_id,start_date,end_date,client_name,client_surname,booking_date,booking_checkin_state_id,booking_checkout_state_id;
    private String client_id;
    private String room_id_other;
    private String tariff_id;
    /**
     * Boxed Booleans must be non-null whenever writeToParcel runs, because it unboxes each one in
     * a ternary. A null flag there throws NullPointerException.
     */
    private Boolean checkin,checkout,wk,nd_day,booking_expired,booking_checkout_expired;
    private String tariff_name;
    private String tariff_price;

    /**
     * Primitive counts are 0 until set. They are parcelled with writeInt, not as strings like the
     * price fields below.
     */
    private int numberPersons;
    private int numberNights;
    private String services_id;
    private String discountPrice;
    private String advancePrice;
    private String payOffPrice;
    private String note;
    private String totalPrice;
    private String totalFinalPrice;

    /**
     * Boxed like the other flags, so the same non-null rule applies before parcelling. It is false
     * only when the no-argument constructor is used.
     */
    private Boolean today;
    private String optionExpirationDate;

    /**
     * These start as empty text under the no-argument constructor, but remain null under the long
     * constructor unless a setter is called.
     */
    private String checkout_client_name;
    private String checkout_client_surname;



    /**
     * Gives every Boolean flag a false value and four strings empty text. All other String fields
     * stay null and both counts stay 0.
     */
    public Booking(){

        this.booking_checkin_state_id = "";
        this.booking_checkout_state_id = "";
        this.checkin = false;
        this.checkout = false;
        this.wk = false;
        this.nd_day = false;
        this.booking_expired = false;
        this.booking_checkout_expired = false;
        this.today = false;

        this.checkout_client_name = "";
        this.checkout_client_surname = "";


    }

    /**
     * Stores the 21 arguments as given, with no null checks. Fields outside this list keep Java
     * defaults, so today, the prices, tariff_name, note and the checkout client name fields are
     * null, and both counts are 0.
     */
    public Booking(String room_id,String room_name,String booking_id,String type_id,String state_id,String start_date,String end_date, String client_name, String client_surname, String booking_date,String booking_checkin_state_id, String booking_checkout_state_id,Boolean checkin,Boolean checkout,Boolean wk,Boolean nd_day,Boolean booking_expired, Boolean booking_checkout_expired,String client_id,String room_id_other,String tariff_id){
        this.room_id = room_id;
        this.room_name = room_name;
        this.booking_id = booking_id;
        this.type_id = type_id;
        this.state_id = state_id;
        this.start_date = start_date;
        this.end_date = end_date;
        this.client_name = client_name;
        this.client_surname = client_surname;
        this.booking_date = booking_date;
        this.booking_checkin_state_id = booking_checkin_state_id;
        this.booking_checkout_state_id = booking_checkout_state_id;
        this.checkin = checkin;
        this.checkout = checkout;
        this.wk = wk;
        this.nd_day = nd_day;
        this.booking_expired = booking_expired;
        this.booking_checkout_expired = booking_checkout_expired;
        this.client_id = client_id;
        this.room_id_other = room_id_other;
        this.tariff_id = tariff_id;

    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public String getBooking_id() {
        return booking_id;
    }

    public void setBooking_id(String booking_id) {
        this.booking_id = booking_id;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getState_id() {
        return state_id;
    }

    public void setState_id(String state_id) {
        this.state_id = state_id;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getClient_name() {
        return client_name;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public String getClient_surname() {
        return client_surname;
    }

    public void setClient_surname(String client_surname) {
        this.client_surname = client_surname;
    }

    public String getBooking_date() {
        return booking_date;
    }

    public void setBooking_date(String booking_date) {
        this.booking_date = booking_date;
    }

    public String getBooking_checkin_state_id() {
        return booking_checkin_state_id;
    }

    public void setBooking_checkin_state_id(String booking_checkin_state_id) {
        this.booking_checkin_state_id = booking_checkin_state_id;
    }

    public String getBooking_checkout_state_id() {
        return booking_checkout_state_id;
    }

    public void setBooking_checkout_state_id(String booking_checkout_state_id) {
        this.booking_checkout_state_id = booking_checkout_state_id;
    }

    public Boolean getCheckin() {
        return checkin;
    }

    public void setCheckin(Boolean checkin) {
        this.checkin = checkin;
    }

    public Boolean getCheckout() {
        return checkout;
    }

    public void setCheckout(Boolean checkout) {
        this.checkout = checkout;
    }

    /**
     * Object.clone copies every field reference. All fields are String, Boolean or int, so a
     * setter call on the copy never changes the original. Because the class implements Cloneable,
     * the catch branch returning null is not reached by super.clone here. Callers must cast the
     * Object result to Booking.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }


    public Boolean getWk() {
        return wk;
    }

    public void setWk(Boolean wk) {
        this.wk = wk;
    }

    public Boolean getNd_day() {
        return nd_day;
    }

    public void setNd_day(Boolean nd_day) {
        this.nd_day = nd_day;
    }

    public Boolean getBooking_expired() {
        return booking_expired;
    }

    public void setBooking_expired(Boolean booking_expired) {
        this.booking_expired = booking_expired;
    }

    public Boolean getBooking_checkout_expired() {
        return booking_checkout_expired;
    }

    public void setBooking_checkout_expired(Boolean booking_checkout_expired) {
        this.booking_checkout_expired = booking_checkout_expired;
    }

    public String getTariff_name() {
        return tariff_name;
    }

    public void setTariff_name(String tariff_name) {
        this.tariff_name = tariff_name;
    }

    public String getTariff_price() {
        return tariff_price;
    }

    public void setTariff_price(String tariff_price) {
        this.tariff_price = tariff_price;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getTariff_id() {
        return tariff_id;
    }

    public void setTariff_id(String tariff_id) {
        this.tariff_id = tariff_id;
    }

    /**
     * Android looks up this public static CREATOR to rebuild instances. createFromParcel delegates
     * to the private Parcel constructor, and newArray returns an array of the requested size whose
     * slots are all null.
     */
    public static final Parcelable.Creator<Booking> CREATOR = new Parcelable.Creator<Booking>() {
        @Override
        public Booking createFromParcel(Parcel in) {
            return new Booking(in);
        }

        @Override
        public Booking[] newArray(int size) {
            return new Booking[size];
        }
    };

    public int getNumberPersons() {
        return numberPersons;
    }

    public void setNumberPersons(int numberPersons) {
        this.numberPersons = numberPersons;
    }

    public int getNumberNights() {
        return numberNights;
    }

    public void setNumberNights(int numberNights) {
        this.numberNights = numberNights;
    }

    public String getServices_id() {
        return services_id;
    }

    public void setServices_id(String services_id) {
        this.services_id = services_id;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getAdvancePrice() {
        return advancePrice;
    }

    public void setAdvancePrice(String advancePrice) {
        this.advancePrice = advancePrice;
    }

    public String getPayOffPrice() {
        return payOffPrice;
    }

    public void setPayOffPrice(String payOffPrice) {
        this.payOffPrice = payOffPrice;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getTotalFinalPrice() {
        return totalFinalPrice;
    }

    public void setTotalFinalPrice(String totalFinalPrice) {
        this.totalFinalPrice = totalFinalPrice;
    }

    public Boolean getToday() {
        return today;
    }

    public void setToday(Boolean today) {
        this.today = today;
    }

    public String getOptionExpirationDate() {
        return optionExpirationDate;
    }

    public void setOptionExpirationDate(String optionExpirationDate) {
        this.optionExpirationDate = optionExpirationDate;
    }

    public String getCheckout_client_name() {
        return checkout_client_name;
    }

    public void setCheckout_client_name(String checkout_client_name) {
        this.checkout_client_name = checkout_client_name;
    }

    public String getCheckout_client_surname() {
        return checkout_client_surname;
    }

    public void setCheckout_client_surname(String checkout_client_surname) {
        this.checkout_client_surname = checkout_client_surname;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write sequence here is the parcel format. Adding, removing or reordering a write without
     * the same change in the Parcel constructor shifts every later read onto the wrong value. The
     * flags argument i is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(room_id);
        parcel.writeString(room_name);
        parcel.writeString(booking_id);
        parcel.writeString(type_id);
        parcel.writeString(state_id);
        parcel.writeString(start_date);
        parcel.writeString(end_date);
        parcel.writeString(client_name);
        parcel.writeString(client_surname);
        parcel.writeString(booking_date);
        parcel.writeString(booking_checkin_state_id);
        parcel.writeString(booking_checkout_state_id);
        // Each flag takes one byte: true is written as 1 and false as 0. On reading, any nonzero
        // byte means true, so checkin true writes 1, and 1 != 0 gives true back.
        parcel.writeByte((byte) (checkin ? 1 : 0));
        parcel.writeByte((byte) (checkout ? 1 : 0));
        parcel.writeByte((byte) (wk ? 1 : 0));
        parcel.writeByte((byte) (nd_day ? 1 : 0));
        parcel.writeByte((byte) (booking_expired ? 1 : 0));
        parcel.writeByte((byte) (booking_checkout_expired ? 1 : 0));
        parcel.writeString(client_id);
        parcel.writeString(tariff_id);
        parcel.writeString(services_id);
        // The two counts sit between services_id and discountPrice. The reader must call readInt
        // at exactly this position.
        parcel.writeInt(numberPersons);
        parcel.writeInt(numberNights);
        parcel.writeString(discountPrice);
        parcel.writeString(advancePrice);
        parcel.writeString(payOffPrice);
        parcel.writeString(note);
        parcel.writeString(totalPrice);
        parcel.writeString(totalFinalPrice);
        parcel.writeString(tariff_name);
        parcel.writeString(tariff_price);
        // today is written after tariff_price rather than with the other six flags, so its read
        // position is likewise late.
        parcel.writeByte((byte) (today ? 1 : 0));
        parcel.writeString(optionExpirationDate);
        parcel.writeString(checkout_client_name);
        parcel.writeString(checkout_client_surname);
    }

    /**
     * Mirrors writeToParcel field for field and applies none of the no-argument constructor's
     * defaults. Every value comes from the parcel, and each flag comes back as a non-null Boolean.
     */
    private Booking(Parcel in) {
        room_id = in.readString();
        room_name = in.readString();
        booking_id = in.readString();
        type_id = in.readString();
        state_id = in.readString();
        start_date = in.readString();
        end_date = in.readString();
        client_name = in.readString();
        client_surname = in.readString();
        booking_date = in.readString();
        booking_checkin_state_id = in.readString();
        booking_checkout_state_id = in.readString();
        // Each of the six flags reads back one byte, in the same order the writer used.
        checkin = in.readByte() != 0;
        checkout = in.readByte() != 0;
        wk = in.readByte() != 0;
        nd_day = in.readByte() != 0;
        booking_expired = in.readByte() != 0;
        booking_checkout_expired = in.readByte() != 0;
        // client_id and tariff_id follow the flags directly, matching the writer.
        client_id = in.readString();
        tariff_id = in.readString();
        services_id = in.readString();
        numberPersons = in.readInt();
        numberNights = in.readInt();
        discountPrice = in.readString();
        advancePrice = in.readString();
        payOffPrice = in.readString();
        note = in.readString();
        totalPrice = in.readString();
        totalFinalPrice = in.readString();
        tariff_name = in.readString();
        tariff_price = in.readString();
        // Read between tariff_price and optionExpirationDate, which is the same slot the writer
        // used for today.
        today = in.readByte() != 0;
        optionExpirationDate = in.readString();
        checkout_client_name = in.readString();
        // The last read matches the last write. A parcel that ends here has no leftover bytes from
        // this object.
        checkout_client_surname = in.readString();
    }
}
