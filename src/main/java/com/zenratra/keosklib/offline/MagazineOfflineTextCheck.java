/*
 * Loads a text map for one URL from XML stored in the local database and parses it with Simple
 * XML. getTextXml checks that the DAO has a row, takes that row's bytes through the age check, and
 * parses them. The last parsed result is kept in a field and returned on every call.
 */
package com.zenratra.keosklib.offline;

import android.content.Context;

import com.zenratra.keosklib.XmlModel;
import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.database.interfaces.MagListXMLInterface;
import com.zenratra.keosklib.magazine.search.TextXmlMap;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Date;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class MagazineOfflineTextCheck implements XmlModel {
	
	private static final String LOG_TAG = MagazineOfflineTextCheck.class.getSimpleName();

    private final String mUrlString;
    private final MagListXMLInterface mMagListXMLDAO;
    private final Serializer mXmlSerializer = new Persister();
	/**
	 * Holds the last successful parse. It stays null until a parse succeeds, and a later call that
	 * finds no row or fails returns the earlier value unchanged.
	 */
	private TextXmlMap mTextItemList = null;
    /**
     * One hour: 60 * 60 * 1000 = 3,600,000 ms.
     */
    private static final int CACHE_AGE_IN_MILLISECONDS = 60 * 60 * 1000;
	
	public MagazineOfflineTextCheck(Context context, String urlString) {
		DatabaseManager databaseManager = DatabaseManager.getInstance();
        mUrlString = urlString;
		mMagListXMLDAO = databaseManager.getDAOFactory().getMagListXMLDAO(context);	
	}
	
	public TextXmlMap getTextXml() {
		// An empty result skips parsing entirely; otherwise only the first row is read below.
		if(mMagListXMLDAO.select(mUrlString).size() != 0) {
            try {
                // When the age check yields null, the ByteArrayInputStream constructor throws a
                // NullPointerException that the catch logs, so stale XML is never parsed.
                mTextItemList = localTextParsing(getMagazineTextXmlFormDatabase());
            } catch (Exception e) {
                Log.e(LOG_TAG, e.toString());
            }
		} 
		return mTextItemList;
	}

    /**
     * Returns the data for a magazine from the database, unless it is older than
     * the cache age and an internet connection is available.
     * @return the stored XML, or null if it is outdated while online
     */
	private byte[] getMagazineTextXmlFormDatabase () {
		byte[] xml = mMagListXMLDAO.select(mUrlString).get(0).getXml();
		Date downloadDate = mMagListXMLDAO.select(mUrlString).get(0).getDownloadDate();
		Date currentDate = new Date();
		long dateDiffereneInMillisecounds = currentDate.getTime() - downloadDate.getTime();
		// Example: a row saved 90 minutes ago gives 5,400,000 ms, which is above 3,600,000, so the
		// bytes are dropped while online. When offline, the stored bytes are kept at any age.
		if (dateDiffereneInMillisecounds > MagazineOfflineTextCheck.CACHE_AGE_IN_MILLISECONDS && Util.checkForInternetConnection()) {
            xml = null;
        }
		return xml;
	}
	
	private TextXmlMap localTextParsing(byte[] xmlFile) throws Exception {
    	InputStream inputStream = new ByteArrayInputStream(xmlFile);
    	// Passing false turns off strict mode, so XML elements and attributes not mapped in
    	// TextXmlMap are skipped instead of failing the read.
    	TextXmlMap item = mXmlSerializer.read(TextXmlMap.class, inputStream, false);
    	inputStream.close();
        return item;
    }
	
}
