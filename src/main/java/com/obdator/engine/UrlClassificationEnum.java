package com.obdator.engine;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The numeric code, not the ordinal, is what gets persisted. Codes do not follow declaration
 * order, and 7 has no constant.
 */
public enum UrlClassificationEnum 
{
    /**	Url is known Bad */
    KnownBadPage (1),
    /**	Domain is known bad */
    KnownBadDomain(2),
    /**	Url is suspicious domain(not known bad yet) */
    Suspicious (3),
    /**	Url is a known clean page */
    Clean (5),
    /**	Url is a known phishing page */
    Phishing	(6),
    /**	Url is in the Ignore List*/
    InIgnoreList	(8),	
    /**	Url is unknown */
    Unknown (4),
    /** Url is in the Block List */
    InBlockList (9);
    /**	Map of numeric classifications to the enumerations */
    private static final Map<Integer, UrlClassificationEnum> m_lookup = new HashMap<Integer, UrlClassificationEnum>();
    /**
     * This runs once at class load. Codes must stay unique, or a later constant replaces an
     * earlier one in the map.
     */
    static 
    {
        for (UrlClassificationEnum s : EnumSet.allOf(UrlClassificationEnum.class)) 
        {
            m_lookup.put(s.getCode(), s);
        }
    }
    /**	URL classification */
    private int m_classificationCode;
    /**	Constructor */
    private UrlClassificationEnum (int classificationCode)
    {
        m_classificationCode = classificationCode;
    }
    
    /**
     * Return the enum corresponding to the passed in value
     * @param code - classification
     * @return the matching enum, or null if the code is unknown
     */
    public static UrlClassificationEnum getByCode (int code)
    {
        // Any code without a constant, such as 7, gives null.
        return m_lookup.get(code);
    }
    
    /**
     * Return the classification code
     * @return classification code
     */
    protected int getCode()
    {
        return m_classificationCode;
    }
}
