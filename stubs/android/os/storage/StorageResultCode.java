// Stand-in for the hidden platform storage result codes (android.os.storage.StorageResultCode), gone from the API 35 platform.
package android.os.storage;

public class StorageResultCode {
    /**
     * Only the success code; the platform class also defines failure codes.
     */
    public static final int OperationSucceeded = 0;
}
