/*
 * Stores the memo list with at most one entry per code and prescription pair; adding a duplicate
 * is silently ignored. Entries are built either from a product, priced for the chosen prescription
 * type, or copied from an existing cart row. Lookups go through one prepared two-parameter query
 * bound per thread.
 */
package de.cyvovo.medpex.manager;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.dao.DaoSession;
import de.cyvovo.medpex.dao.MemoListItemDao;
import de.cyvovo.medpex.model.CartListItem;
import de.cyvovo.medpex.model.MemoListItem;
import de.cyvovo.medpex.model.Product;
import de.greenrobot.dao.query.Query;

import java.util.List;

public class MemoManager {

    private final DaoSession daoSession = App.get().getDaoSession();
    private final MemoListItemDao memoListItemDao = daoSession.getMemoListItemDao();
    /**
     * Placeholder 0 is the code and placeholder 1 is the prescription number, bound in
     * getMemoListItems.
     */
    private final Query<MemoListItem> memoListItemQuery = memoListItemDao.queryBuilder().where(MemoListItemDao.Properties.Code.eq(null),
            MemoListItemDao.Properties.Prescription.eq(null)).build();

    /**
     * Nothing is inserted if an entry with the same code and prescription exists.
     */
    public void addMemoListItem(Product product, int prescription) {
        List<MemoListItem> list = getMemoListItems(product.getCode(), prescription);

        if (list.size() == 0) {
            MemoListItem item = new MemoListItem();

            item.setProductName(product.getProductName());
            item.setCode(product.getCode());
            item.setPrescription(prescription);
            item.setColdChain(product.getColdChain());
            item.setTypes(product.getTypes());
            // An unknown prescription number throws here, before anything is inserted.
            item.setPrice(CartManager.getPriceForPrescriptionType(product, prescription));
            item.setVersion(product.getVersion());

            memoListItemDao.insert(item);
        }
    }

    public boolean alreadyInList(Product product, int prescription) {
        List<MemoListItem> list = getMemoListItems(product.getCode(), prescription);

        return list.size() != 0;
    }

    /**
     * Copies the cart row's stored price and saleable flag as they are, instead of recomputing
     * them from a product.
     */
    public void addMemoListItem(CartListItem cartListItem) {
        List<MemoListItem> list = getMemoListItems(cartListItem.getCode(), cartListItem.getPrescription());

        if (list.size() == 0) {
            MemoListItem item = new MemoListItem(
                    cartListItem.getProductName(),
                    cartListItem.getCode(),
                    cartListItem.getPrescription(),
                    cartListItem.getPrice(),
                    cartListItem.getTypes(),
                    cartListItem.getColdChain(),
                    cartListItem.getVersion(),
                    cartListItem.getSaleable()
            );

            memoListItemDao.insert(item);
        }
    }

    public void deleteMemoListItem(MemoListItem item) {
        memoListItemDao.delete(item);
    }

    public void deleteMemoListItems(List<MemoListItem> items) {
        memoListItemDao.deleteInTx(items);
    }

    public void deleteAllMemoListItems() {
        memoListItemDao.deleteAll();
    }

    public List<MemoListItem> loadMemoList() {
        return memoListItemDao.loadAll();
    }

    private List<MemoListItem> getMemoListItems(String code, int prescription) {
        Query<MemoListItem> query = memoListItemQuery.forCurrentThread();

        query.setParameter(0, code);
        query.setParameter(1, prescription);

        return query.list();
    }
}
