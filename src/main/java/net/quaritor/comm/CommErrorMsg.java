/*
 * Carries an error report as message type 21: an error code plus an optional extra code. writeBody
 * emits the error code and appends the extra code only when it is non-zero. readBody reads the
 * error code and reads an extra code only if another int remains, so a zero extra code and an
 * absent one look the same on the wire.
 */
package net.quaritor.comm;

import com.google.inject.Inject;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.logging.Logger;

//---------------------------------------------------------------
public class CommErrorMsg extends BaseMsg {
//---------------------------------------------------------------

	private int errorCode = 0;
	/**
	 * Zero means none: a zero value is left out of the written body, so it is never sent
	 * explicitly.
	 */
	private int extraCode;

    /*constructors***************************************************************/

    // construction
	@Inject
	public CommErrorMsg(final Logger logger) {
        super(logger, 21);
    	}

    //---------------------------------------------------------------
    public int getErrorCode() {
    //---------------------------------------------------------------
        return errorCode;
    	}

	/*common*****************************************************************/
	//---------------------------------------------------------------
	@Override
	public String toString() {
		//---------------------------------------------------------------
		StringBuilder sb = new StringBuilder().append("CommErrorMsg msg[21]  ");
		// The code is printed both raw and as the SyncResult it maps to, so an unknown
		// code still shows its number.
		sb.append("{errorCode=").append(errorCode).append("{").append(SyncResult.getErrorFromCode(errorCode));
		sb.append("},{extraCode=").append(extraCode).append("}");
		return sb.toString();
	}

	/*protected**************************************************************/
	//---------------------------------------------------------------
	@Override
	protected boolean writeBody(BinaryBuffer buffer) throws IOException {
		//---------------------------------------------------------------
		buffer.writeInt(errorCode);
		// Example: errorCode 5 with extraCode 0 gives a body of one int, and extraCode 7 gives two
		// ints.
		if (0 != extraCode) buffer.writeInt(extraCode);
		return true;
	}

	//---------------------------------------------------------------
	@Override
	protected boolean readBody(BinaryBuffer buffer) throws IOException {
		//---------------------------------------------------------------
		errorCode = buffer.readInt();
		// When the body holds only one int, extraCode keeps whatever value it had before,
		// initially 0.
		if (buffer.canReadInt()) extraCode = buffer.readInt();
		return true;
	}


}
