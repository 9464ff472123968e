/*
 * Maps Product objects to rows of the SQLite table PRODUCT through greenDAO's AbstractDao, keyed
 * by the product's text code. Properties fixes each column's ordinal, Java type and column name.
 * createTable declares the columns in that same order, bindValues fills statement slots numbered
 * ordinal plus one, and both readEntity methods read cursor columns at offset plus ordinal. Those
 * four orders must stay in step, so adding, removing or moving a column means editing Properties,
 * the CREATE TABLE text, bindValues and both readers together. Booleans are stored as 0 or 1, the
 * timestamp as epoch milliseconds, and a null object field becomes SQL NULL by leaving its slot
 * unbound.
 */
package de.cyvovo.medpex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.cyvovo.medpex.model.Product;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table "PRODUCT".
*/
public class ProductDao extends AbstractDao<Product, String> {

    /**
     * createTable and dropTable write the name 'PRODUCT' out literally rather than using this
     * constant, so a rename has to touch all three places.
     */
    public static final String TABLENAME = "PRODUCT";

    /**
     * Properties of entity Product.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Code is the only property whose primary-key flag is true, and it is a String. The key
         * therefore comes from the entity itself, not from an SQLite rowid. Ordinal 0 means cursor
         * column offset + 0 and bind slot 1.
         */
        public final static Property Code = new Property(0, String.class, "code", true, "CODE");
        public final static Property HasAdditionalDetails = new Property(1, boolean.class, "hasAdditionalDetails", false, "HAS_ADDITIONAL_DETAILS");
        public final static Property Dosierung = new Property(2, String.class, "dosierung", false, "DOSIERUNG");
        public final static Property Zusammensetzung = new Property(3, String.class, "zusammensetzung", false, "ZUSAMMENSETZUNG");
        public final static Property Wirkungsweise = new Property(4, String.class, "wirkungsweise", false, "WIRKUNGSWEISE");
        public final static Property WichtigeHinweise = new Property(5, String.class, "wichtigeHinweise", false, "WICHTIGE_HINWEISE");
        public final static Property Nebenwirkungen = new Property(6, String.class, "nebenwirkungen", false, "NEBENWIRKUNGEN");
        public final static Property Anwendungshinweise = new Property(7, String.class, "anwendungshinweise", false, "ANWENDUNGSHINWEISE");
        public final static Property Gegenanzeigen = new Property(8, String.class, "gegenanzeigen", false, "GEGENANZEIGEN");
        public final static Property Aufbewahrung = new Property(9, String.class, "aufbewahrung", false, "AUFBEWAHRUNG");
        public final static Property HasDetails = new Property(10, boolean.class, "hasDetails", false, "HAS_DETAILS");
        /**
         * Timestamp is a java.util.Date held in an INTEGER column as milliseconds from
         * Date.getTime. A null Date leaves the column NULL, and reading it back yields null.
         */
        public final static Property Timestamp = new Property(11, Date.class, "timestamp", false, "TIMESTAMP");
        public final static Property AreasOfApplication = new Property(12, String.class, "areasOfApplication", false, "AREAS_OF_APPLICATION");
        /**
         * AverageRating is a float in a REAL column. bindValues widens it with bindDouble and the
         * readers narrow it back with getFloat, so the value passes through double on each round
         * trip.
         */
        public final static Property AverageRating = new Property(13, float.class, "averageRating", false, "AVERAGE_RATING");
        public final static Property BasePrice = new Property(14, String.class, "basePrice", false, "BASE_PRICE");
        public final static Property BonusPoints = new Property(15, int.class, "bonusPoints", false, "BONUS_POINTS");
        public final static Property Categorization = new Property(16, String.class, "categorization", false, "CATEGORIZATION");
        public final static Property ColdChain = new Property(17, boolean.class, "coldChain", false, "COLD_CHAIN");
        public final static Property CompanyName = new Property(18, String.class, "companyName", false, "COMPANY_NAME");
        public final static Property DeliveryTime = new Property(19, int.class, "deliveryTime", false, "DELIVERY_TIME");
        public final static Property Description = new Property(20, String.class, "description", false, "DESCRIPTION");
        public final static Property PharmaceuticalForm = new Property(21, String.class, "pharmaceuticalForm", false, "PHARMACEUTICAL_FORM");
        public final static Property PrescriptionPrice1 = new Property(22, int.class, "prescriptionPrice1", false, "PRESCRIPTION_PRICE1");
        public final static Property PrescriptionPrice2 = new Property(23, int.class, "prescriptionPrice2", false, "PRESCRIPTION_PRICE2");
        public final static Property PrescriptionRequirement = new Property(24, int.class, "prescriptionRequirement", false, "PRESCRIPTION_REQUIREMENT");
        public final static Property Price = new Property(25, int.class, "price", false, "PRICE");
        public final static Property ProductInformation = new Property(26, boolean.class, "productInformation", false, "PRODUCT_INFORMATION");
        public final static Property ProductName = new Property(27, String.class, "productName", false, "PRODUCT_NAME");
        public final static Property Quantity = new Property(28, String.class, "quantity", false, "QUANTITY");
        public final static Property RecommendedProduct = new Property(29, boolean.class, "recommendedProduct", false, "RECOMMENDED_PRODUCT");
        public final static Property Reimport = new Property(30, boolean.class, "reimport", false, "REIMPORT");
        public final static Property ReviewQuantity = new Property(31, int.class, "reviewQuantity", false, "REVIEW_QUANTITY");
        public final static Property SuggestedRetailPrice = new Property(32, int.class, "suggestedRetailPrice", false, "SUGGESTED_RETAIL_PRICE");
        /**
         * MaximumQuantityInCart is the only numeric property typed as boxed Integer. It alone
         * among the numbers may be absent: its column has no NOT NULL, and a null in the entity
         * stays NULL in the table.
         */
        public final static Property MaximumQuantityInCart = new Property(33, Integer.class, "maximumQuantityInCart", false, "MAXIMUM_QUANTITY_IN_CART");
        public final static Property Options = new Property(34, int.class, "options", false, "OPTIONS");
        public final static Property JsonMediaGroups = new Property(35, String.class, "jsonMediaGroups", false, "JSON_MEDIA_GROUPS");
        public final static Property Types = new Property(36, int.class, "types", false, "TYPES");
        public final static Property Version = new Property(37, int.class, "version", false, "VERSION");
        public final static Property Successor = new Property(38, String.class, "successor", false, "SUCCESSOR");
        public final static Property PublicPrescription = new Property(39, boolean.class, "publicPrescription", false, "PUBLIC_PRESCRIPTION");
        public final static Property FreePublicPrescription = new Property(40, boolean.class, "freePublicPrescription", false, "FREE_PUBLIC_PRESCRIPTION");
    }


    /**
     * Builds the DAO from a DaoConfig alone, without a DaoSession.
     */
    public ProductDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the single-argument constructor, but also hands a DaoSession to the AbstractDao base
     * class.
     */
    public ProductDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement begins "CREATE TABLE IF NOT EXISTS 'PRODUCT' (", and
        // running it against an existing table does nothing. With false it begins "CREATE TABLE
        // 'PRODUCT' (", and SQLite rejects it if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns follow Properties ordinals 0 to 40 exactly. Every primitive field (boolean, int,
        // float) is NOT NULL, while every object field (String, Date, Integer) may be NULL. CODE
        // is TEXT PRIMARY KEY NOT NULL, so a second product with the same code is refused by
        // SQLite instead of creating a duplicate row.
        db.execSQL("CREATE TABLE " + constraint + "'PRODUCT' (" +
                "'CODE' TEXT PRIMARY KEY NOT NULL ," + // 0: code
                "'HAS_ADDITIONAL_DETAILS' INTEGER NOT NULL ," + // 1: hasAdditionalDetails
                "'DOSIERUNG' TEXT," + // 2: dosierung
                "'ZUSAMMENSETZUNG' TEXT," + // 3: zusammensetzung
                "'WIRKUNGSWEISE' TEXT," + // 4: wirkungsweise
                "'WICHTIGE_HINWEISE' TEXT," + // 5: wichtigeHinweise
                "'NEBENWIRKUNGEN' TEXT," + // 6: nebenwirkungen
                "'ANWENDUNGSHINWEISE' TEXT," + // 7: anwendungshinweise
                "'GEGENANZEIGEN' TEXT," + // 8: gegenanzeigen
                "'AUFBEWAHRUNG' TEXT," + // 9: aufbewahrung
                "'HAS_DETAILS' INTEGER NOT NULL ," + // 10: hasDetails
                "'TIMESTAMP' INTEGER," + // 11: timestamp
                "'AREAS_OF_APPLICATION' TEXT," + // 12: areasOfApplication
                "'AVERAGE_RATING' REAL NOT NULL ," + // 13: averageRating
                "'BASE_PRICE' TEXT," + // 14: basePrice
                "'BONUS_POINTS' INTEGER NOT NULL ," + // 15: bonusPoints
                "'CATEGORIZATION' TEXT," + // 16: categorization
                "'COLD_CHAIN' INTEGER NOT NULL ," + // 17: coldChain
                "'COMPANY_NAME' TEXT," + // 18: companyName
                "'DELIVERY_TIME' INTEGER NOT NULL ," + // 19: deliveryTime
                "'DESCRIPTION' TEXT," + // 20: description
                "'PHARMACEUTICAL_FORM' TEXT," + // 21: pharmaceuticalForm
                "'PRESCRIPTION_PRICE1' INTEGER NOT NULL ," + // 22: prescriptionPrice1
                "'PRESCRIPTION_PRICE2' INTEGER NOT NULL ," + // 23: prescriptionPrice2
                "'PRESCRIPTION_REQUIREMENT' INTEGER NOT NULL ," + // 24: prescriptionRequirement
                "'PRICE' INTEGER NOT NULL ," + // 25: price
                "'PRODUCT_INFORMATION' INTEGER NOT NULL ," + // 26: productInformation
                "'PRODUCT_NAME' TEXT," + // 27: productName
                "'QUANTITY' TEXT," + // 28: quantity
                "'RECOMMENDED_PRODUCT' INTEGER NOT NULL ," + // 29: recommendedProduct
                "'REIMPORT' INTEGER NOT NULL ," + // 30: reimport
                "'REVIEW_QUANTITY' INTEGER NOT NULL ," + // 31: reviewQuantity
                "'SUGGESTED_RETAIL_PRICE' INTEGER NOT NULL ," + // 32: suggestedRetailPrice
                "'MAXIMUM_QUANTITY_IN_CART' INTEGER," + // 33: maximumQuantityInCart
                "'OPTIONS' INTEGER NOT NULL ," + // 34: options
                "'JSON_MEDIA_GROUPS' TEXT," + // 35: jsonMediaGroups
                "'TYPES' INTEGER NOT NULL ," + // 36: types
                "'VERSION' INTEGER NOT NULL ," + // 37: version
                "'SUCCESSOR' TEXT," + // 38: successor
                "'PUBLIC_PRESCRIPTION' INTEGER NOT NULL ," + // 39: publicPrescription
                "'FREE_PUBLIC_PRESCRIPTION' INTEGER NOT NULL );"); // 40: freePublicPrescription
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Example: ifExists false produces "DROP TABLE 'PRODUCT'", which SQLite rejects when the
        // table is missing. True produces "DROP TABLE IF EXISTS 'PRODUCT'", which runs either way.
        // All stored products are lost in both cases.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PRODUCT'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Product entity) {
        // Bindings are cleared first because the statement can be used for more than one entity.
        // Null fields are skipped rather than bound, so without this call a null field would
        // silently keep the value bound for the previous entity.
        stmt.clearBindings();
 
        String code = entity.getCode();
        // A null code leaves slot 1 NULL. Because CODE is declared NOT NULL, SQLite then rejects
        // the row with a constraint error instead of storing a keyless product.
        if (code != null) {
            stmt.bindString(1, code);
        }
        // Booleans are bound as longs: true becomes 1 and false becomes 0. The readers turn any
        // nonzero value back into true.
        stmt.bindLong(2, entity.getHasAdditionalDetails() ? 1L: 0L);
 
        String dosierung = entity.getDosierung();
        if (dosierung != null) {
            stmt.bindString(3, dosierung);
        }
 
        String zusammensetzung = entity.getZusammensetzung();
        if (zusammensetzung != null) {
            stmt.bindString(4, zusammensetzung);
        }
 
        String wirkungsweise = entity.getWirkungsweise();
        if (wirkungsweise != null) {
            stmt.bindString(5, wirkungsweise);
        }
 
        String wichtigeHinweise = entity.getWichtigeHinweise();
        if (wichtigeHinweise != null) {
            stmt.bindString(6, wichtigeHinweise);
        }
 
        String nebenwirkungen = entity.getNebenwirkungen();
        if (nebenwirkungen != null) {
            stmt.bindString(7, nebenwirkungen);
        }
 
        String anwendungshinweise = entity.getAnwendungshinweise();
        if (anwendungshinweise != null) {
            stmt.bindString(8, anwendungshinweise);
        }
 
        String gegenanzeigen = entity.getGegenanzeigen();
        if (gegenanzeigen != null) {
            stmt.bindString(9, gegenanzeigen);
        }
 
        String aufbewahrung = entity.getAufbewahrung();
        if (aufbewahrung != null) {
            stmt.bindString(10, aufbewahrung);
        }
        stmt.bindLong(11, entity.getHasDetails() ? 1L: 0L);
 
        java.util.Date timestamp = entity.getTimestamp();
        if (timestamp != null) {
            // Only the millisecond count is stored. For example, a Date whose getTime is 1500
            // binds 1500, and readEntity rebuilds it as new Date(1500). Any time-zone information
            // is not part of the stored value.
            stmt.bindLong(12, timestamp.getTime());
        }
 
        String areasOfApplication = entity.getAreasOfApplication();
        if (areasOfApplication != null) {
            stmt.bindString(13, areasOfApplication);
        }
        // The float rating is bound as a double, matching the REAL column. For example, 4.5f binds
        // as 4.5.
        stmt.bindDouble(14, entity.getAverageRating());
 
        String basePrice = entity.getBasePrice();
        if (basePrice != null) {
            stmt.bindString(15, basePrice);
        }
        // int fields such as bonusPoints are widened to long for bindLong. Every int fits, so no
        // value is lost here.
        stmt.bindLong(16, entity.getBonusPoints());
 
        String categorization = entity.getCategorization();
        if (categorization != null) {
            stmt.bindString(17, categorization);
        }
        stmt.bindLong(18, entity.getColdChain() ? 1L: 0L);
 
        String companyName = entity.getCompanyName();
        if (companyName != null) {
            stmt.bindString(19, companyName);
        }
        // deliveryTime is stored as the plain int held in the entity. No unit conversion happens
        // in this DAO.
        stmt.bindLong(20, entity.getDeliveryTime());
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(21, description);
        }
 
        String pharmaceuticalForm = entity.getPharmaceuticalForm();
        if (pharmaceuticalForm != null) {
            stmt.bindString(22, pharmaceuticalForm);
        }
        // The two prescription prices, prescriptionRequirement and price are ints written straight
        // to NOT NULL INTEGER columns, slots 23 to 26 for ordinals 22 to 25.
        stmt.bindLong(23, entity.getPrescriptionPrice1());
        stmt.bindLong(24, entity.getPrescriptionPrice2());
        stmt.bindLong(25, entity.getPrescriptionRequirement());
        stmt.bindLong(26, entity.getPrice());
        stmt.bindLong(27, entity.getProductInformation() ? 1L: 0L);
 
        String productName = entity.getProductName();
        if (productName != null) {
            stmt.bindString(28, productName);
        }
 
        String quantity = entity.getQuantity();
        if (quantity != null) {
            stmt.bindString(29, quantity);
        }
        stmt.bindLong(30, entity.getRecommendedProduct() ? 1L: 0L);
        stmt.bindLong(31, entity.getReimport() ? 1L: 0L);
        stmt.bindLong(32, entity.getReviewQuantity());
        stmt.bindLong(33, entity.getSuggestedRetailPrice());
 
        Integer maximumQuantityInCart = entity.getMaximumQuantityInCart();
        if (maximumQuantityInCart != null) {
            // The Integer is unboxed to a long only after the null check, so a missing cart limit
            // never reaches bindLong and the slot stays NULL.
            stmt.bindLong(34, maximumQuantityInCart);
        }
        stmt.bindLong(35, entity.getOptions());
 
        String jsonMediaGroups = entity.getJsonMediaGroups();
        if (jsonMediaGroups != null) {
            // jsonMediaGroups is bound as an opaque string. Its content is neither parsed nor
            // checked here.
            stmt.bindString(36, jsonMediaGroups);
        }
        stmt.bindLong(37, entity.getTypes());
        stmt.bindLong(38, entity.getVersion());
 
        String successor = entity.getSuccessor();
        if (successor != null) {
            stmt.bindString(39, successor);
        }
        stmt.bindLong(40, entity.getPublicPrescription() ? 1L: 0L);
        // Slot 41 is the last one, ordinal 40 plus one. A new column would take slot 42 and
        // ordinal 41.
        stmt.bindLong(41, entity.getFreePublicPrescription() ? 1L: 0L);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read from the first product column, at the offset the caller passes. The
        // offset lets product columns start partway through a wider row. For example, with offset
        // 5 the code is read from cursor column 5. A NULL there returns null rather than calling
        // getString.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override    
    public Product readEntity(Cursor cursor, int offset) {
        // The Product constructor's arguments are passed in column order, so its parameter list
        // has to match ordinals 0 to 40. Object columns are checked with isNull so that NULL
        // becomes Java null. Primitive columns are read directly, since the schema declares them
        // NOT NULL. Booleans come from getShort compared with 0, so any nonzero stored value reads
        // as true. The timestamp is rebuilt with new Date from the stored long.
        Product entity = new Product(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // code
            cursor.getShort(offset + 1) != 0, // hasAdditionalDetails
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // dosierung
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // zusammensetzung
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // wirkungsweise
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // wichtigeHinweise
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // nebenwirkungen
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // anwendungshinweise
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // gegenanzeigen
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // aufbewahrung
            cursor.getShort(offset + 10) != 0, // hasDetails
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // timestamp
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // areasOfApplication
            cursor.getFloat(offset + 13), // averageRating
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // basePrice
            cursor.getInt(offset + 15), // bonusPoints
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // categorization
            cursor.getShort(offset + 17) != 0, // coldChain
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // companyName
            cursor.getInt(offset + 19), // deliveryTime
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // description
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // pharmaceuticalForm
            cursor.getInt(offset + 22), // prescriptionPrice1
            cursor.getInt(offset + 23), // prescriptionPrice2
            cursor.getInt(offset + 24), // prescriptionRequirement
            cursor.getInt(offset + 25), // price
            cursor.getShort(offset + 26) != 0, // productInformation
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // productName
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // quantity
            cursor.getShort(offset + 29) != 0, // recommendedProduct
            cursor.getShort(offset + 30) != 0, // reimport
            cursor.getInt(offset + 31), // reviewQuantity
            cursor.getInt(offset + 32), // suggestedRetailPrice
            cursor.isNull(offset + 33) ? null : cursor.getInt(offset + 33), // maximumQuantityInCart
            cursor.getInt(offset + 34), // options
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // jsonMediaGroups
            cursor.getInt(offset + 36), // types
            cursor.getInt(offset + 37), // version
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // successor
            cursor.getShort(offset + 39) != 0, // publicPrescription
            cursor.getShort(offset + 40) != 0 // freePublicPrescription
        );
        // The returned Product is newly allocated on every call. The overload below writes into an
        // instance the caller already holds.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Product entity, int offset) {
        // Uses the same column mapping as the constructor-based readEntity but fills an existing
        // Product through its setters. Every field is overwritten, including the code, so the
        // instance ends up matching the row exactly.
        entity.setCode(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setHasAdditionalDetails(cursor.getShort(offset + 1) != 0);
        entity.setDosierung(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setZusammensetzung(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setWirkungsweise(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setWichtigeHinweise(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNebenwirkungen(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAnwendungshinweise(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGegenanzeigen(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAufbewahrung(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setHasDetails(cursor.getShort(offset + 10) != 0);
        // As in the constructor-based reader, a NULL timestamp column sets the field to null
        // rather than to a Date of zero milliseconds.
        entity.setTimestamp(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setAreasOfApplication(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setAverageRating(cursor.getFloat(offset + 13));
        entity.setBasePrice(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setBonusPoints(cursor.getInt(offset + 15));
        entity.setCategorization(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setColdChain(cursor.getShort(offset + 17) != 0);
        entity.setCompanyName(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setDeliveryTime(cursor.getInt(offset + 19));
        entity.setDescription(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setPharmaceuticalForm(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setPrescriptionPrice1(cursor.getInt(offset + 22));
        entity.setPrescriptionPrice2(cursor.getInt(offset + 23));
        entity.setPrescriptionRequirement(cursor.getInt(offset + 24));
        entity.setPrice(cursor.getInt(offset + 25));
        entity.setProductInformation(cursor.getShort(offset + 26) != 0);
        entity.setProductName(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setQuantity(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setRecommendedProduct(cursor.getShort(offset + 29) != 0);
        entity.setReimport(cursor.getShort(offset + 30) != 0);
        entity.setReviewQuantity(cursor.getInt(offset + 31));
        entity.setSuggestedRetailPrice(cursor.getInt(offset + 32));
        // The conditional's type is Integer, so a NULL column passes null to the setter, and any
        // other value is boxed from getInt. No unboxing happens here, so a NULL cannot throw.
        entity.setMaximumQuantityInCart(cursor.isNull(offset + 33) ? null : cursor.getInt(offset + 33));
        entity.setOptions(cursor.getInt(offset + 34));
        entity.setJsonMediaGroups(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setTypes(cursor.getInt(offset + 36));
        entity.setVersion(cursor.getInt(offset + 37));
        entity.setSuccessor(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setPublicPrescription(cursor.getShort(offset + 39) != 0);
        // The last column read is offset + 40, matching ordinal 40 and bind slot 41 in bindValues.
        entity.setFreePublicPrescription(cursor.getShort(offset + 40) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Product entity, long rowId) {
        // The rowId that SQLite assigns is ignored. The key is the code the entity already carried
        // before the insert, so the same string is returned unchanged.
        return entity.getCode();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Product entity) {
        // A null entity yields a null key instead of throwing. Otherwise the key is the entity's
        // code, which may itself be null if it was never set.
        if(entity != null) {
            return entity.getCode();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the AbstractDao base class that Product instances can be changed in
        // place, consistent with the setter-based readEntity overload above.
        return true;
    }
    
}
