/*
 * Holds one record's contact, address, amount, status and flag fields, and passes it between
 * Android components by implementing Parcelable. writeToParcel flattens the fields in one fixed
 * order, and the protected Parcel constructor, reached through CREATOR, reads them back in that
 * same order. Setters fill an instance made with the no-arg constructor, and getters read it back.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

public class Payload implements Parcelable {
    /**
     * Required by the Parcelable contract under this exact name; the platform calls
     * createFromParcel to rebuild a Payload and newArray to size arrays.
     */
    public static final Creator<Payload> CREATOR = new Creator<Payload>() {
        @Override
        public Payload createFromParcel(Parcel in) {
            return new Payload(in);
        }

        @Override
        public Payload[] newArray(int size) {
            // Returns an array of nulls of the given length.
            return new Payload[size];
        }
    };
    /**
     * A Payload built with the no-arg constructor starts with null strings, amount 0.0 and all
     * three flags false.
     */
    private String name, pincode, phone, address, landmark, city, state, notes, type, userId, email, imageUrl, status;
    private double amount;
    private boolean flagged, active, verified;


    public Payload() {
    }

    /**
     * Reads must follow writeToParcel's order exactly, since a Parcel carries no field names; for
     * example, swapping city and state here alone would load each value into the other field.
     */
    protected Payload(Parcel in) {
        userId = in.readString();
        email = in.readString();
        name = in.readString();
        phone = in.readString();
        address = in.readString();
        city = in.readString();
        state = in.readString();
        pincode = in.readString();
        landmark = in.readString();
        // Any non-zero byte reads as true; writeToParcel only writes 1 or 0.
        active = in.readByte() != 0;
        verified = in.readByte() != 0;
        status = in.readString();
        // The one double sits between status and imageUrl; reading it as another type here would
        // shift every later field.
        amount = in.readDouble();
        imageUrl = in.readString();
        notes = in.readString();
        type = in.readString();
        flagged = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(email);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(pincode);
        dest.writeString(landmark);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeByte((byte) (verified ? 1 : 0));
        dest.writeString(status);
        dest.writeDouble(amount);
        dest.writeString(imageUrl);
        dest.writeString(notes);
        dest.writeString(type);
        dest.writeByte((byte) (flagged ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Zero means no special contents, such as file descriptors, are marked.
        return 0;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }


    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The accessors store and return values with no checks; null strings are allowed and pass
     * through the parcel as null.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isVerified() {
        return verified;
    }

    public String getPincode() {
        return pincode;
    }

    public String getPhone() {
        return phone;
    }

    public String getLandmark() {
        return landmark;
    }

    public double getAmount() {
        return amount;
    }

    public String getNotes() {
        return notes;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getImageUrl() {
        return imageUrl;
    }


    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public boolean isFlagged() {
        return flagged;
    }
}
