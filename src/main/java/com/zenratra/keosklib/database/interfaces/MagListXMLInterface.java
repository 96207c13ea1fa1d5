package com.zenratra.keosklib.database.interfaces;

import database.MagListXML;

import java.util.List;

/**
 * Defines the DAO access to the MagListXML table in the database, which keeps downloaded XML
 * documents for offline use
 */
public interface MagListXMLInterface {

    /**
     * Returns the stored XML documents downloaded from the given URL
     * @param url URL the XML was downloaded from
     * @return List of found MagListXML items
     */
    List<MagListXML> select(String url);
}
