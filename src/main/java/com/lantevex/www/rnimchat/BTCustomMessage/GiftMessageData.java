/*
 * Carries a gift's sender id, name and icon, its currency and price, and two ints X and Y across
 * Android parcels. writeToParcel writes the seven fields in one fixed order and
 * CREATOR.createFromParcel reads them back in that same order. A field added to one must go at the
 * same position in the other.
 */
package com.lantevex.www.rnimchat.BTCustomMessage;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftMessageData implements Parcelable {
    public String userId;
    public String userName;
    public String userIcon;
    public String currence;
    public double price;
    public int X;
    public int Y;

    public static final Creator<GiftMessageData> CREATOR = new Creator<GiftMessageData>() {

        @Override
        public GiftMessageData[] newArray(int size) {
            return new GiftMessageData[size];
        }

        @Override
        public GiftMessageData createFromParcel(Parcel in) {
            GiftMessageData gift = new GiftMessageData();
            gift.userId = in.readString();
            gift.userName = in.readString();
            gift.userIcon = in.readString();
            gift.currence = in.readString();
            gift.price = in.readDouble();
            gift.X = in.readInt();
            gift.Y = in.readInt();
            return gift;
        }
    };

    /**
     * Returns 0: no file descriptors are written.
     */
    @Override
    public int describeContents() { return 0;}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(userIcon);
        dest.writeString(currence);
        dest.writeDouble(price);
        dest.writeInt(X);
        dest.writeInt(Y);
    }
}
