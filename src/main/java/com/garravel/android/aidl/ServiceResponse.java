package com.garravel.android.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public final class ServiceResponse  implements Parcelable{

	public static final int SUCCESS = 0;
	/**
	 * doRegister returns this code when the caller's signature check fails.
	 */
	public static final int FAILURE_AUTH = 1; 
	public static final int FAILURE_INTERNAL_ERROR = 2;
	public static final int FAILURE_OTHERS = 3;
	/**
	 * Negative, so it never matches a code from the constants above.
	 */
	public static final int LOCAL_FAILURE_NO_RESPONSE = -1;

	private int responseCode;
	private String responseMesssage;
	
	public ServiceResponse(Parcel in) {
		readFromParcel(in);
	}
	
	public ServiceResponse(int code, String message) {
		responseCode = code;
		responseMesssage = message;
	}
	
	/**
	 * Reads the code and then the message, mirroring writeToParcel; the two must change together.
	 */
	private void readFromParcel(Parcel in) {
		responseCode = in.readInt();
		responseMesssage = in.readString(); 
	}
	
	/**
	 * Package-private, so only classes in this package can read the code directly.
	 */
	int getResponseCode() {
		return responseCode;
	}

	public String getResponseMessage() {
		return responseMesssage;
	}
	
	public int describeContents() {
		return 0;
	}
	public void writeToParcel(Parcel dest, int wflags) {
		dest.writeInt(responseCode);
		dest.writeString(responseMesssage);
	}
	public static final Parcelable.Creator<ServiceResponse> CREATOR = new Parcelable.Creator<ServiceResponse>() {  
        public ServiceResponse createFromParcel(Parcel in) {  
            return new ServiceResponse(in);  
        }  
  
        public ServiceResponse[] newArray(int size) {  
            return new ServiceResponse[size];  
        }  
    };
}
