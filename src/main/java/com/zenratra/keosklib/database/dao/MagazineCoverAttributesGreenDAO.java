/*
 * Stores and reads magazine cover records through a greenDAO DAO taken from the helper's
 * connection for the given context. Every query except selectAll is keyed on the magID column.
 * Insert first removes all rows with the same magID, so afterwards that magID has exactly one row.
 * Update loads the first matching row, overwrites its fields and writes it back.
 */
package com.zenratra.keosklib.database.dao;

import android.content.Context;

import com.zenratra.keosklib.database.interfaces.DatabaseHelperInterface;
import com.zenratra.keosklib.database.interfaces.MagazineCoverAttributesInterface;

import database.MagazineCoverAttributes;
import database.MagazineCoverAttributesDao;

import java.util.List;

/**
 * The DAO implementation for the MagazineCoverAttributes, backed by a greenDao backend
 * for the SQLite DB
 */
public class MagazineCoverAttributesGreenDAO implements MagazineCoverAttributesInterface
{
    /**
     * Generated DAO for the cover table, obtained once in the constructor; every query goes
     * through its query builder.
     */
    private final MagazineCoverAttributesDao mMagazineCoverAttributesDao;
    /**
     * Holds the entity most recently built by insert and is replaced on each call.
     */
    private MagazineCoverAttributes mMagazineCoverAttributes;

    public MagazineCoverAttributesGreenDAO(final DatabaseHelperInterface helper, Context context)
    {
        mMagazineCoverAttributesDao = helper.getConnectionGreenDao(context).getMagazineCoverAttributesDao();
    }

    @Override
    public long insert(int audio,long bytes,String details,int downloads,int galleries,int groupID,boolean hasEarlierIssues,boolean hasIndex,boolean forSale,int links,String magID, int ownerID,int pages,long publishTimestamp,String title,int videos,String xs,String s,String m,String l,String xl,String externalMagId,String category,boolean hasArticles,int articleCount,long updateTimestamp,String shareUrl)
    {
        // delete an existing entry for a given magId before inserting the new one
        List<MagazineCoverAttributes> items = select(magID);
        // Every existing row for this magID is deleted, not just the first, so inserting a known
        // magazine replaces it instead of adding a duplicate; an empty result skips the delete.
        if (items.size() > 0)
        {
            delete(magID);
        }
        // Arguments follow the positional order of the entity constructor, with category between
        // externalMagId and hasArticles and shareUrl last, so any change to the parameter order
        // must be mirrored here.
        mMagazineCoverAttributes = new MagazineCoverAttributes(audio,bytes,details,downloads,galleries,groupID,hasEarlierIssues,hasIndex,forSale,links,magID, ownerID,pages,publishTimestamp,title,videos,xs,s,m,l,xl,externalMagId,category,hasArticles,articleCount,updateTimestamp,shareUrl);
        return mMagazineCoverAttributesDao.insert(mMagazineCoverAttributes);
    }

    @Override
    public List<MagazineCoverAttributes> selectByIds(String[] ids)
    {
        // Matches magID against every id in the array with an IN clause and puts the newest
        // publish timestamp first; ids with no row are simply absent from the list.
        return mMagazineCoverAttributesDao.queryBuilder().where(MagazineCoverAttributesDao.Properties.MagID.in(ids)).orderDesc(MagazineCoverAttributesDao.Properties.PublishTimestamp).list();
    }
    @Override
    public List<MagazineCoverAttributes> select(String magId)
    {
        // Returns every row with this magID, or an empty list when none match; insert and update
        // both use this to find an existing entry.
        return mMagazineCoverAttributesDao.queryBuilder().where(MagazineCoverAttributesDao.Properties.MagID.eq(magId)).list();
    }

    @Override
    public int update(int audio,long bytes,String details,int downloads,int galleries,int groupID,boolean hasEarlierIssues,boolean hasIndex,boolean forSale,int links,String magID, int ownerID,int pages,long publishTimestamp,String title,int videos,String xs,String s,String m,String l,String xl,String externalMagId,boolean hasArticles,int articleCount,long updateTimestamp,String shareUrl)
    {
        // result is never changed, so update returns 0 whether or not a row was written.
        int result = 0;
        List<MagazineCoverAttributes> items = select(magID);
        MagazineCoverAttributes firstItem = null;
        if (items.size()>0)
        {
            // Only the first match is updated; because insert deletes earlier rows for a magID,
            // rows created by insert give a single match.
            firstItem = items.get(0);
        }

        // check if there is sth. to update
        if ( firstItem != null)
        {
            // magID is not reassigned and category has no parameter here, so both keep their
            // stored values; a magID with no row makes the whole update a no-op.
            firstItem.setAudio(audio);
            firstItem.setBytes(bytes);
            firstItem.setDetails(details);
            firstItem.setDownloads(downloads);
            firstItem.setGalleries(galleries);
            firstItem.setGroupID(groupID);
            firstItem.setHasEarlierIssues(hasEarlierIssues);
            firstItem.setHasIndex(hasIndex);
            firstItem.setForSale(forSale);
            firstItem.setLinks(links);
            firstItem.setOwnerID(ownerID);
            firstItem.setPages(pages);
            firstItem.setPublishTimestamp(publishTimestamp);
            firstItem.setTitle(title);
            firstItem.setVideos(videos);
            firstItem.setXsmallCoverUrl(xs);
            firstItem.setSmallCoverUrl(s);
            firstItem.setMediumCoverUrl(m);
            firstItem.setLargeCoverUrl(l);
            firstItem.setXlargeCoverUrl(xl);
            firstItem.setMagExtID(externalMagId);
            firstItem.setHasArticles(hasArticles);
            firstItem.setArticleCount(articleCount);
            firstItem.setUpdateTimestamp(updateTimestamp);
            firstItem.setShareUrl(shareUrl);
            mMagazineCoverAttributesDao.update(firstItem);
        }

        return  result;
    }

    @Override
    public void delete(String magId)
    {
        // Runs one bulk DELETE for all rows with this magID; executeDeleteWithoutDetachingEntities
        // does not clear greenDAO's identity scope, so entities already loaded for these rows stay
        // in memory.
        mMagazineCoverAttributesDao.queryBuilder().where(MagazineCoverAttributesDao.Properties.MagID.eq(magId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    @Override
    public List<MagazineCoverAttributes> selectAll()
    {
        // Unfiltered, unordered query over the whole table.
        return mMagazineCoverAttributesDao.queryBuilder().list();
    }
}
