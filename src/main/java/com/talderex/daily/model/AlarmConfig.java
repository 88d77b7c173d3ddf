/*
 * Holds one alarm's settings: trigger time, request code, repeat flag, interval and a
 * PendingIntent. It passes them between components as a Parcelable and writes them out as JSON
 * through the shared Gson instance. writeToParcel writes the fields, and the Parcel constructor,
 * reached through CREATOR, reads them back in the same order.
 */
package com.talderex.daily.model;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.api.ApiHelper;
import com.talderex.api.model.BaseModel;

public class AlarmConfig implements BaseModel {
    public long triggerAt;
    public int requestCode;
    public boolean repeat;
    public long interval;
    public PendingIntent pendingIntent;

    public AlarmConfig() {
    }

    /**
     * Leaves repeat false, interval 0 and pendingIntent null; set those fields directly when
     * needed.
     */
    public AlarmConfig(long triggerAt, int requestCode) {
        this.triggerAt = triggerAt;
        this.requestCode = requestCode;
    }

    @Override
    public String toString() {
        // Only triggerAt and requestCode are printed; repeat, interval and the PendingIntent are
        // left out.
        return "AlarmConfig{" +
                "triggerAt=" + triggerAt +
                ", requestCode=" + requestCode +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly, since a Parcel carries no
        // field names; the boolean goes out as a single byte, 1 or 0.
        dest.writeLong(this.triggerAt);
        dest.writeInt(this.requestCode);
        dest.writeByte(repeat ? (byte) 1 : (byte) 0);
        dest.writeLong(this.interval);
        dest.writeParcelable(pendingIntent, 0);
    }

    public AlarmConfig(Parcel in) {
        this.triggerAt = in.readLong();
        this.requestCode = in.readInt();
        this.repeat = in.readByte() != 0;
        this.interval = in.readLong();
        // Uses the platform class loader for PendingIntent; a null written on the other side is
        // read back as null.
        this.pendingIntent = in.readParcelable(PendingIntent.class.getClassLoader());
    }

    public static final Parcelable.Creator<AlarmConfig> CREATOR = new Parcelable.Creator<AlarmConfig>() {
        public AlarmConfig createFromParcel(Parcel source) {
            return new AlarmConfig(source);
        }

        public AlarmConfig[] newArray(int size) {
            return new AlarmConfig[size];
        }
    };

    @Override
    public String toJson() {
        return ApiHelper.getGson().toJson(this);
    }
}
