/*
 * Opens one greenDAO session over a database and owns one DAO for each of the four entity types.
 * The constructor copies each shared DaoConfig and gives the copy an identity scope of the
 * requested type. It then builds the DAO on that copy and registers the DAO by its entity class.
 * clear() empties those per-session scopes, and the getters return the same DAO instances for the
 * whole life of the session.
 */
package com.jalvadex.common.network.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig cameraListDaoConfig;
    private final DaoConfig imageDaoConfig;
    private final DaoConfig videoDownDaoConfig;
    private final DaoConfig videoRecordDaoConfig;

    private final CameraListDao cameraListDao;
    private final ImageDao imageDao;
    private final VideoDownDao videoDownDao;
    private final VideoRecordDao videoRecordDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold a config for each of the four DAO classes; otherwise get returns null
        // and clone throws NullPointerException. Cloning keeps this session's identity scope
        // separate from other sessions built from the same map.
        cameraListDaoConfig = daoConfigMap.get(CameraListDao.class).clone();
        cameraListDaoConfig.initIdentityScope(type);

        imageDaoConfig = daoConfigMap.get(ImageDao.class).clone();
        imageDaoConfig.initIdentityScope(type);

        videoDownDaoConfig = daoConfigMap.get(VideoDownDao.class).clone();
        videoDownDaoConfig.initIdentityScope(type);

        videoRecordDaoConfig = daoConfigMap.get(VideoRecordDao.class).clone();
        videoRecordDaoConfig.initIdentityScope(type);

        cameraListDao = new CameraListDao(cameraListDaoConfig, this);
        imageDao = new ImageDao(imageDaoConfig, this);
        videoDownDao = new VideoDownDao(videoDownDaoConfig, this);
        videoRecordDao = new VideoRecordDao(videoRecordDaoConfig, this);

        registerDao(CameraList.class, cameraListDao);
        registerDao(Image.class, imageDao);
        registerDao(VideoDown.class, videoDownDao);
        registerDao(VideoRecord.class, videoRecordDao);
    }
    
    /**
     * Drops cached entities from all four identity scopes without touching database rows, so later
     * loads no longer return the previously cached instances.
     */
    public void clear() {
        cameraListDaoConfig.getIdentityScope().clear();
        imageDaoConfig.getIdentityScope().clear();
        videoDownDaoConfig.getIdentityScope().clear();
        videoRecordDaoConfig.getIdentityScope().clear();
    }

    public CameraListDao getCameraListDao() {
        return cameraListDao;
    }

    public ImageDao getImageDao() {
        return imageDao;
    }

    public VideoDownDao getVideoDownDao() {
        return videoDownDao;
    }

    public VideoRecordDao getVideoRecordDao() {
        return videoRecordDao;
    }

}
