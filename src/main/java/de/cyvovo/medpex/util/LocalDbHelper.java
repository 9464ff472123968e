/*
 * Opens the local SQLite database through the DaoMaster.OpenHelper base class and migrates older
 * schemas in onUpgrade. The upgrade blocks are tested in ascending order with no else, so every
 * block whose threshold the old version reaches runs. Each block assumes the columns added by the
 * blocks before it.
 */
package de.cyvovo.medpex.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import de.cyvovo.medpex.dao.DaoMaster;
import de.cyvovo.medpex.dao.ProductDao;
import de.cyvovo.medpex.dao.ProductListItemDao;

/** Database helper applying the schema migrations.
 * 
 * 
 */
public class LocalDbHelper extends DaoMaster.OpenHelper {

	public LocalDbHelper(Context context) {
		// The database file name is fixed here. Changing it would make the helper open a new,
		// empty database instead of the existing one.
		super(context, "tvguide", null);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The blocks accumulate because each test uses <= and none is an else branch. For example,
		// oldVersion 4 runs all four blocks, while oldVersion 6 runs only the last two.
		if (oldVersion <= 4) {
			// cart item
			db.execSQL("ALTER TABLE CART_LIST_ITEM ADD COLUMN 'FREE_SHIPPING' INTEGER NOT NULL DEFAULT 1");
			db.execSQL("UPDATE CART_LIST_ITEM SET COLD_CHAIN = 0 WHERE COLD_CHAIN IS NULL");
			db.execSQL("UPDATE CART_LIST_ITEM SET FREE_SHIPPING = 0 WHERE FREE_SHIPPING IS NULL");
			// memo item
			db.execSQL("UPDATE MEMO_LIST_ITEM SET COLD_CHAIN = 0 WHERE COLD_CHAIN IS NULL");
		}
		if (oldVersion <= 5) {
			// Calling drop with ifExists true and then create with ifNotExists true discards the
			// stored product rows and rebuilds the table to the current generated schema.
			ProductDao.dropTable(db, true);
			ProductDao.createTable(db, true);

			ProductListItemDao.dropTable(db, true);
			ProductListItemDao.createTable(db, true);

			// add types field
			db.execSQL("ALTER TABLE CART_LIST_ITEM ADD COLUMN 'TYPES' INTEGER NOT NULL DEFAULT 0");
			// Only rows whose PRODUCT_TYPE matches one of the three letters get a new TYPES value.
			// All other rows keep the column default of 0.
			db.execSQL("UPDATE CART_LIST_ITEM SET TYPES = 1 WHERE PRODUCT_TYPE = 'd'");
			db.execSQL("UPDATE CART_LIST_ITEM SET TYPES = 8 WHERE PRODUCT_TYPE = 'g'");
			db.execSQL("UPDATE CART_LIST_ITEM SET TYPES = 32 WHERE PRODUCT_TYPE = 'a'");

			// add version updated field
			db.execSQL("ALTER TABLE CART_LIST_ITEM ADD COLUMN 'VERSION' INTEGER NOT NULL DEFAULT 0");

			// add types field
			db.execSQL("ALTER TABLE MEMO_LIST_ITEM ADD COLUMN 'TYPES' INTEGER NOT NULL DEFAULT 0");
			db.execSQL("UPDATE MEMO_LIST_ITEM SET TYPES = 1 WHERE PRODUCT_TYPE = 'd'");
			db.execSQL("UPDATE MEMO_LIST_ITEM SET TYPES = 8 WHERE PRODUCT_TYPE = 'g'");
			db.execSQL("UPDATE MEMO_LIST_ITEM SET TYPES = 32 WHERE PRODUCT_TYPE = 'a'");

			// add version updated field
			db.execSQL("ALTER TABLE MEMO_LIST_ITEM ADD COLUMN 'VERSION' INTEGER NOT NULL DEFAULT 0");
		}

		// A database at version 5 or lower has the product table rebuilt here for the second time,
		// after the block above.
		if (oldVersion <= 6) {
			ProductDao.dropTable(db, true);
			ProductDao.createTable(db, true);
		}
		// SALEABLE is added to both list tables with a default of 1, so every existing cart and
		// memo row counts as saleable.
		if (oldVersion <= 7) {
			// add new field saleable
			db.execSQL("ALTER TABLE CART_LIST_ITEM ADD COLUMN 'SALEABLE' INTEGER NOT NULL DEFAULT 1");
			db.execSQL("ALTER TABLE MEMO_LIST_ITEM ADD COLUMN 'SALEABLE' INTEGER NOT NULL DEFAULT 1");

			// update old field to saleable
			db.execSQL("UPDATE CART_LIST_ITEM SET SALEABLE = 1 WHERE SALEABLE IS NULL");
			db.execSQL("UPDATE MEMO_LIST_ITEM SET SALEABLE = 1 WHERE SALEABLE IS NULL");
		}
	}
}
