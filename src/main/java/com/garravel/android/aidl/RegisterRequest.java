package com.garravel.android.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request for Registration.
 */
public class RegisterRequest implements Parcelable {

	/**
	 * 0 marks a first request from the agent, 1 marks our echoed reply; see doRegister.
	 */
	public byte isResponse;
	public String clientName;
	public String agentPackageName;
	public String agentServiceClassName;
    public String clientServiceClassName;
    
    public String clientPackageName;

	public RegisterRequest() {
	}

	public RegisterRequest(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Fields must be read in exactly the order writeToParcel writes them; adding, removing or
	 * reordering one on only one side corrupts every field after it.
	 */
	private void readFromParcel(Parcel in) {
		isResponse = in.readByte();
		clientName = in.readString();
		agentPackageName = in.readString();
		agentServiceClassName = in.readString();
        clientServiceClassName = in.readString();
        clientPackageName = in.readString();
	}

	public int describeContents() {
        return 0;
    }

	/**
	 * Both processes must share this layout: one byte, then five strings, in this order.
	 */
	public void writeToParcel(Parcel dest, int wflags) {
		dest.writeByte(isResponse);
		dest.writeString(clientName);
		dest.writeString(agentPackageName);
		dest.writeString(agentServiceClassName);
        dest.writeString(clientServiceClassName);
        dest.writeString(clientPackageName);
	}

	/**
	 * IPC cross process binding AIDL for RegisterRequest
	 */
	public static final Parcelable.Creator<RegisterRequest> CREATOR = new Parcelable.Creator<RegisterRequest>() {

		public RegisterRequest createFromParcel(Parcel in) {
			return new RegisterRequest(in);
		}

		public RegisterRequest[] newArray(int size) {
			return new RegisterRequest[size];
		}
	};

}
