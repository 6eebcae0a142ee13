/*
 * Holds one detected beacon's identity, distance, detection time and report state, and carries it
 * between the scanning service and the UI as a Parcelable. Instances can be built from a library
 * Beacon, from field values or from a date string. All of these go through initialize, which
 * strips "0x" from major and minor. Parceling writes the fields in a fixed order and reads them
 * back in the same order, passing the time as text in the shared dateFormat.
 */
package com.bratevio.BlueactioSmartKey.bluetooth_le;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.altbeacon.beacon.Beacon;

public class DetectedBeacon implements Parcelable {
    private String mac;
    private String proximityId;
    private String mayor;
    private String minor;
    private double distance;
    private Date detectionTime;
    private int id;
    /**
     * Not written to the parcel, so a copy rebuilt from a parcel has 0 here.
     */
    private int reportState = 0;
    /**
     * Shared by the string constructor and by parceling. It keeps only whole seconds, so
     * milliseconds are lost on a round trip; for example, 12:00:00.750 comes back as 12:00:00.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public int getReportState(){
        return reportState;
    }

    public void setReportState(int reportState){
        this.reportState=reportState;
    }


    /**
     * Throws ParseException when the time string does not match dateFormat.
     */
    DetectedBeacon(int id, String address, String proximityId, String mayor, String minor, double distance,String detectionTime, int state) throws ParseException {
        initialize(id, address, proximityId, mayor, minor, distance, dateFormat.parse(detectionTime), state);
    }

    DetectedBeacon(int id, String address, String proximityId, String mayor, String minor, double distance,Date detectionTime, int state) {
        initialize(id, address, proximityId, mayor, minor, distance,detectionTime, state);
    }

    DetectedBeacon(Beacon b,int id, Date detectionTime,int state) {
        // Identifiers are taken as hex strings. proximityId keeps the library's text as given,
        // while major and minor lose their "0x" in initialize.
        initialize(id, b.getBluetoothAddress(), b.getId1().toHexString(),b.getId2().toHexString(),b.getId3().toHexString(),b.getDistance(),detectionTime,state);
    }

    private void initialize(int id, String address, String proximityId, String mayor, String minor, double distance,Date detectionTime, int state) {
        this.id = id;
        this.mac = address;
        this.proximityId = proximityId;
        // Removes every "0x" occurrence; for example, "0x0001" becomes "0001", the form shown in
        // the door list rows.
        this.mayor = mayor.replace("0x","");
        this.minor = minor.replace("0x","");
        this.distance = distance;
        this.detectionTime = detectionTime;
        this.reportState = state;

    }



    public String getMac() {
        return mac;
    }

    public String getProximityId() {
        return proximityId;
    }

    public String getMayor() {
        return mayor;
    }

    public String getMinor() {
        return minor;
    }

    public double getDistance() {
        return distance;
    }

    public Date getDetectionTime() {
        return detectionTime;
    }

    public int getId(){
        return id;
    }

    /**
     * Takes the distance and detection time of the given beacon if it has the same MAC address
     * @param d - Object with information about the beacon found
     */
    public void updateContent(DetectedBeacon d){
        // Copies only distance and time. A different MAC leaves this object unchanged.
        if(d.getMac().equals(getMac())){
            distance = d.getDistance();
            detectionTime = d.getDetectionTime();
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match readFromParcel exactly: id, mac, proximityId, major, minor,
        // distance, then the time string.
        dest.writeInt(id);
        dest.writeString(getMac());
        dest.writeString(getProximityId());
        dest.writeString(getMayor());
        dest.writeString(getMinor());
        dest.writeDouble(getDistance());
        dest.writeString(dateFormat.format(detectionTime));
    }

    public static final Parcelable.Creator<DetectedBeacon> CREATOR = new Parcelable.Creator<DetectedBeacon>() {
        @Override
        public DetectedBeacon createFromParcel(Parcel in) {
            DetectedBeacon beacon = new DetectedBeacon();
            try {
                beacon.readFromParcel(in);
            } catch (ParseException e) {
                // A time string that fails to parse is rethrown unchecked, because
                // createFromParcel cannot declare ParseException.
                throw new IllegalArgumentException(e);
            }
            return beacon;
        }

        @Override
        public DetectedBeacon[] newArray(int size) {
            return new DetectedBeacon[size];
        }
    };

    /**
     * Used only by CREATOR, which then fills the fields from the parcel.
     */
    private DetectedBeacon() {
    }

    private void readFromParcel(Parcel in) throws ParseException {
        id = in.readInt();
        mac = in.readString();
        proximityId = in.readString();
        mayor = in.readString();
        minor = in.readString();
        distance = in.readDouble();
        detectionTime =dateFormat.parse(in.readString());
    }
}
