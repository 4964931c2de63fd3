/*
 * Pairs a definition identifier string with its metadata. The constructor sets both, and the class
 * only reads them afterwards.
 */
package com.obdator.engine;

class DefinitionMatch {

	private String m_definitionID;
	private DefinitionMetadata m_metadata;
	
	public DefinitionMatch(String definitionID, DefinitionMetadata metadata) {
		m_definitionID = definitionID;
		m_metadata = metadata;
	}
	
	public String getDefinitionID() {
		return m_definitionID;
	}
	
	public DefinitionMetadata getDefinitionMetadata() {
		return m_metadata;
	}
	
	

}
