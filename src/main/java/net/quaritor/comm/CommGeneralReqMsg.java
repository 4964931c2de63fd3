/*
 * Carries a CertRequestType value and a data block as message type 38. writeBody emits the type as
 * an int followed by the sized data buffer, and readBody decodes the type and copies the rest into
 * dataBuffer. cloneWithBuffer builds a reply from this message's header and request type.
 * serialize logs the final size after the base class has encoded the message.
 */
package net.quaritor.comm;

import java.io.IOException;

import net.quaritor.crypto.BinaryBuffer;
import net.quaritor.mobicontrol.logging.Logger;

//---------------------------------------------------------------
public class CommGeneralReqMsg extends BaseMsg {
//---------------------------------------------------------------

	private CertRequestType requestType;
	/**
	 * Only readBody and cloneWithBuffer assign it, because its setter is private; writeBody and
	 * toString both use it.
	 */
	private BinaryBuffer dataBuffer;

	/*constructors**************************************************************************************************/

    public CommGeneralReqMsg(final Logger logger) {
        super(logger, 38);
    }

	// copy construction
	protected CommGeneralReqMsg(MsgHeader header, final Logger logger) {
		// Lets cloneWithBuffer start from a copied header instead of a fresh type-38 one.
		super(header, logger);
	}

    /*common***************************************************************************************************/

	//---------------------------------------------------------------
	public CertRequestType getRequestType() {
		//---------------------------------------------------------------
		return requestType;
	}

	//---------------------------------------------------------------
	public BinaryBuffer getDataBuffer() {
		//---------------------------------------------------------------
		return dataBuffer;
	}

	//---------------------------------------------------------------
	private void setDataBuffer(BinaryBuffer dataBuffer) {
		//---------------------------------------------------------------
		this.dataBuffer = dataBuffer;
	}

	//---------------------------------------------------------------
	public void setRequestType(CertRequestType requestType) {
		//---------------------------------------------------------------
		this.requestType = requestType;
	}

	//---------------------------------------------------------------
	@Override
	public synchronized boolean serialize(BinaryBuffer buffer) throws IOException {
		//---------------------------------------------------------------
		boolean ok = super.serialize(buffer);

		// The size is read after super.serialize has filled the buffer, so it covers the encoded
		// message.
		getLogger().debugFormat("[CommGeneralReqMsg][store] Final message size: %s", buffer.size());

		return ok;
	}

	/*protected*************************************************************************************************/

	//---------------------------------------------------------------
	@Override
	protected boolean writeBody(BinaryBuffer buffer) throws IOException {
		//---------------------------------------------------------------
		buffer.writeInt(requestType.asInteger());

		// readBody takes this block back with buffer.copy() right after reading the type int.
		buffer.writeSizedBuffer(dataBuffer);

		return true;
	}

	//---------------------------------------------------------------
	@Override
	protected boolean readBody(BinaryBuffer buffer) throws IOException {
		//---------------------------------------------------------------

		requestType = CertRequestType.fromInteger(buffer.readInt());

		dataBuffer = buffer.copy();

		return true;
	}

	//---------------------------------------------------------------
	public CommGeneralReqMsg cloneWithBuffer(BinaryBuffer dataBuffer) {
		//---------------------------------------------------------------
		CommGeneralReqMsg msg = new CommGeneralReqMsg(getHeader().copy(), getLogger());

		// The reply keeps the request type and a copy of the header, gains the response flag and
		// carries the given data in place of this message's.
		msg.setRequestType(requestType);
		msg.setResponseFlag();
		msg.setDataBuffer(dataBuffer);

		return msg;
	}

	@Override
	public String toString() {
		// Shows the base header text and only the size of the data, not its bytes.
		return "CommGeneralReqMsg{" +
				"header=" + super.toString() +  ", " +
				"requestType=" + requestType +
				", dataBuffer size=" + dataBuffer.size() +
				"}";
	}
}
