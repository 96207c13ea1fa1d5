package com.zenratra.keosklib.database.interfaces;

import database.MagazineCoverAttributes;

import java.util.List;

/**
 * Defines the DAO access to the MagazineCoverAttributes table in the database
 */

public interface MagazineCoverAttributesInterface
{
    /**
     * Adds a MagazineCoverAttribute with the given parameters to the DB
     * @param audio Number of audio items in magazine
     * @param bytes Size of magazine download package
     * @param details Abstract of magazine content
     * @param downloads Number of downloads (magazine downloaded including editorial)
     * @param galleries Number of images in galleries
     * @param groupID Internal Magazine Group ID
     * @param hasEarlierIssues Flag if magazine has earlier issues
     * @param hasIndex Legacy flag
     * @param forSale Legacy flag
     * @param links Number of links in magazine
     * @param magID Internal Magazine ID
     * @param ownerID Internal ID of magazine's owner
     * @param pages Number of pages in magazine
     * @param publishTimestamp Unix timestamp of initial publication
     * @param title Title of magazine
     * @param videos Number of videos in magazine
     * @param xsmallCoverUrl xsmall cover URL
     * @param smallCoverUrl small cover image URL
     * @param mediumCoverUrl medium cover image URL
     * @param largeCoverUrl large cover image URL
     * @param xlargeCoverUrl xlarge cover image URL
     * @param externalMagId magID to be used against external APIs
     * @param category magazine category
     * @param hasArticles flag if magazine has articles
     * @param articleCount article count
     * @param updateTimestamp latest update timestamp
     * @param magUrl share url of the magazine
     * @return the row id of the inserted entry
     */
    long insert(int audio,long bytes,String details,int downloads,int galleries,int groupID,boolean hasEarlierIssues,boolean hasIndex,boolean forSale,int links,String magID, int ownerID,int pages,long publishTimestamp,String title,int videos,String xsmallCoverUrl,String smallCoverUrl,String mediumCoverUrl,String largeCoverUrl,String xlargeCoverUrl,String externalMagId,String category,boolean hasArticles, int articleCount,long updateTimestamp,String magUrl);

    /**
     * Updates the DB with given set of parameters, identified by magId
     * @param audio Number of audio items in magazine
     * @param bytes Size of magazine download package
     * @param details Abstract of magazine content
     * @param downloads Number of downloads (magazine downloaded including editorial)
     * @param galleries Number of images in galleries
     * @param groupID Internal Magazine Group ID
     * @param hasEarlierIssues Flag if magazine has earlier issues
     * @param hasIndex Legacy flag
     * @param forSale Legacy flag
     * @param links Number of links in magazine
     * @param magID Internal Magazine ID
     * @param ownerID Internal ID of magazine's owner
     * @param pages Number of pages in magazine
     * @param publishTimestamp Unix timestamp of initial publication
     * @param title Title of magazine
     * @param videos Number of videos in magazine
     * @param xsmallCoverUrl xsmall cover URL
     * @param smallCoverUrl small cover image URL
     * @param mediumCoverUrl medium cover image URL
     * @param largeCoverUrl large cover image URL
     * @param xlargeCoverUrl xlarge cover image URL
     * @param externalMagId magID to be used against external APIs
     * @param hasArticles flag if magazine has articles
     * @param articleCount article count
     * @param updateTimestamp latest update timestamp
     * @param magUrl share url of the magazine
     * @return 0
     */
    int update(int audio,long bytes,String details,int downloads,int galleries,int groupID,boolean hasEarlierIssues,boolean hasIndex,boolean forSale,int links,String magID, int ownerID,int pages,long publishTimestamp,String title,int videos,String xsmallCoverUrl,String smallCoverUrl,String mediumCoverUrl,String largeCoverUrl,String xlargeCoverUrl,String externalMagId,boolean hasArticles, int articleCount,long updateTimestamp,String magUrl);

    /**
     * Deletes the MagazineCoverAttribute with given magId from the DB
     * @param magId ID of targeted magazine
     */
    void delete(String magId);
    /**
     * Returns the MagazineCoverAttribute with given magId from the DB
     * @param magId ID of targeted magazine
     * @return List of found MagazineCoverAttributes items
     */
    List<MagazineCoverAttributes> select(String magId);

    /**
     * Returns the list of MagazineCoverAttributes objects found in the DB.
     */
    List<MagazineCoverAttributes> selectAll();

    /**
     * Returns the list of MagazineCoverAttributes objects for the given issue ids found in the DB
     */
    List<MagazineCoverAttributes> selectByIds(String[] ids);
}
