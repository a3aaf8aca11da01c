/*
 * Holds one DocDao and one ScanResultDao built from the master's configs, and registers each DAO
 * under its entity class.
 */
package com.dorrotra.camerascanner.db;

import com.dorrotra.camerascanner.comom.Doc;
import com.dorrotra.camerascanner.qrcode.result.model.ResultRecord;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

	private final DocDao docDao;
	private final ScanResultDao scanResultDao;

	private final DaoConfig docDaoConfig;
	private final DaoConfig scanResultDaoConfig;

	public DaoSession(Database db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// Each config is cloned before its identity scope is set, so every session gets its own
		// entity cache and the master's map stays unchanged; a class missing from the map would
		// throw here.
		docDaoConfig = daoConfigMap.get(DocDao.class).clone();
		docDaoConfig.initIdentityScope(type);

		scanResultDaoConfig = daoConfigMap.get(ScanResultDao.class).clone();
		scanResultDaoConfig.initIdentityScope(type);

		docDao = new DocDao(docDaoConfig, this);
		scanResultDao = new ScanResultDao(scanResultDaoConfig, this);

		// Registration lets generic session calls such as insert(entity) find the DAO by the
		// entity's class; ResultRecord is routed to ScanResultDao.
		registerDao(Doc.class, docDao);
		registerDao(ResultRecord.class, scanResultDao);
	}

	public DocDao getDocDao() {
		return docDao;
	}

	public ScanResultDao getScanResultDao() {
		return scanResultDao;
	}

}
