package com.zenratra.keosklib.database.dao;

import android.content.Context;

import com.zenratra.keosklib.database.interfaces.DatabaseHelperInterface;
import com.zenratra.keosklib.database.interfaces.MagListXMLInterface;

import database.MagListXML;
import database.MagListXMLDao;

import java.util.List;

/**
 * The DAO implementation for the stored XML documents, backed by a greenDao backend for the
 * SQLite DB
 */
public class MagListXMLGreenDAO implements MagListXMLInterface {

    private final MagListXMLDao mMagListXMLDao;

    public MagListXMLGreenDAO(final DatabaseHelperInterface helper, Context context) {
        // The DAO keeps the session that was current when it was made, even if the helper opens
        // another later.
        mMagListXMLDao = helper.getConnectionGreenDao(context).getMagListXMLDao();
    }

    @Override
    public List<MagListXML> select(String url) {
        // The URL must match exactly. The result may be empty or hold several documents.
        return mMagListXMLDao.queryBuilder().where(MagListXMLDao.Properties.Url.eq(url)).list();
    }
}
