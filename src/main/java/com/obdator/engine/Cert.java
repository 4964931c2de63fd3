/*
 * Holds a named certificate as raw bytes plus a checksum string; public getters expose it, and
 * protected setters let an instance made by the no-argument constructor be filled in later.
 */
package com.obdator.engine;

class Cert {
	private String m_certName			= "";
	private byte[] m_cert				= null;
	private String m_certChecksum		= null;
	
	public Cert() { }
	
	public Cert(String name, byte[] cert, String checksum) {
		m_certName			= name;
		m_cert				= cert;
		m_certChecksum		= checksum;
	}
	
	public byte[] getCert() {
		return m_cert;
	}
	
	public String getCertAsBase64() {
		return Base64.encodeBytes(m_cert);
	}
	
	public String getCertChecksum() {
		return m_certChecksum;
	}
	
	public String getCertName() {
		return m_certName;
	}
	
	protected void setCert(byte[] cert) {
		m_cert = cert;
	}
	
	protected void setCertChecksum(String checksum) {
		m_certChecksum = checksum;
	}
	
	protected void setCertName(String name) {
		m_certName = name;
	}
}
