/*
 * Holds one session's DeviceDao, built from the config that DaoMaster registered, and is how
 * callers reach the DEVICE table.
 */
package net.norlavia.newgps.green;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import net.norlavia.newgps.bean.other.Device;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig deviceDaoConfig;
    private final DeviceDao deviceDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Cloned so each session gets its own identity scope; sharing the registered config would
        // let sessions share cached Device objects.
        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        // The type chosen in newSession decides whether loaded Device objects are cached within
        // this session.
        deviceDaoConfig.initIdentityScope(type);
        deviceDao = new DeviceDao(deviceDaoConfig, this);
        registerDao(Device.class, deviceDao);
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }
}
