/*
 * Serves subcategory lists from the local category table and falls back to a background web
 * request whose filtered result is then stored. Results are always posted as a SubcategoriesEvent
 * on the default EventBus, either directly or from the async executor's thread. A category flagged
 * as having no subcategories produces an empty list without any lookup or request. The class also
 * picks a category key out of a filter map.
 */
package de.cyvovo.medpex.manager;

import de.cyvovo.medpex.App;
import de.cyvovo.medpex.dao.CategoryDao;
import de.cyvovo.medpex.dao.DaoSession;
import de.cyvovo.medpex.model.Category;
import de.cyvovo.medpex.util.Events;
import de.greenrobot.dao.query.Query;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.util.AsyncExecutor;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CategoryManager {

    private final EventBus eventBus = EventBus.getDefault();

    private final RequestManager requestManager = App.get().getRequestManager();
    private final DaoSession daoSession = App.get().getDaoSession();
    private final CategoryDao categoryDao = daoSession.getCategoryDao();

    /**
     * Filters on Parent.
     */
    private final Query<Category> categoryQueryByParent = categoryDao.queryBuilder().where(CategoryDao.Properties.Parent.eq(null)).build();
    /**
     * Single-placeholder query on the category name, bound per call in getCategoryByName.
     */
    private final Query<Category> categoryQueryByName = categoryDao.queryBuilder().where(CategoryDao.Properties.Name.eq(null)).build();

    /**
     * Does nothing if no category with this name is stored yet.
     */
    public void setNoSubcategoriesFlag(String categoryName) {
        Category category = getCategoryByName(categoryName);

        if (category != null) {
            category.setHasNoSubcategories(true);
            categoryDao.insertOrReplace(category);
        }
    }

    /**
     * The name is used for the no-subcategories flag, while the code is used as the parent key for
     * stored children. Both are sent with the remote request.
     */
    public void subcategoriesRequest(final String name, final String code) {
        Category category = getCategoryByName(name);
        boolean hasNoSubcategories = category != null && category.getHasNoSubcategories();

        if (hasNoSubcategories) {
            eventBus.post(new Events.SubcategoriesEvent(Collections.<Category>emptyList()));
        } else {
            List<Category> list = getCategoriesForParentCategoryName(code);

            if (!list.isEmpty()) {
                eventBus.post(new Events.SubcategoriesEvent(list));
            } else {
                // Runs off the calling thread, so the event arrives asynchronously and any
                // exception from the request is left to the app's AsyncExecutor.
                App.get().getAsyncExecutor().execute(new AsyncExecutor.RunnableEx() {
                    @Override
                    public void run() throws Exception {
                        List<Category> subcategories = requestManager.requestSubcategories(name, code);

                        // Filtering happens before the insert, so the excluded categories are
                        // neither stored nor posted.
                        removeCategories(subcategories);
                        categoryDao.insertOrReplaceInTx(subcategories);
                        eventBus.post(new Events.SubcategoriesEvent(subcategories));
                    }
                });
            }
        }
    }

    /**
     * The deepest level wins: keys are checked from Category6 down to Category1. A map holding
     * Category1 and Category3 returns the Category3 value. With none present, the result is the
     * empty string.
     */
    public static String determineCategoryKey(Map<String, String> filterMap) {
        String key = "";

        for (int i = 6; i >= 1; i--) {
            if (filterMap.containsKey("Category" + i)) {
                key = filterMap.get("Category" + i);
                break;
            }
        }

        return key;
    }

    private void removeCategories(final List<Category> subcategories) {
        String cat;

        for (int i = 0; i < subcategories.size(); i++) {
            cat = subcategories.get(i).getName();

            if (cat.equals("Bestseller") || cat.equals("Themenshops") || cat.equals("Kontaktlinsen")) {
                // The list is changed in place; i-- offsets the shift after a removal so the next
                // element is not skipped.
                subcategories.remove(i);
                i--;
            }
        }
    }

    private List<Category> getCategoriesForParentCategoryName(String categoryName) {
        Query<Category> query = categoryQueryByParent.forCurrentThread();

        query.setParameter(0, categoryName);

        return query.list();
    }

    private Category getCategoryByName(String categoryName) {
        Query<Category> query = categoryQueryByName.forCurrentThread();

        query.setParameter(0, categoryName);

        List<Category> list = query.list();

        return list.size() > 0 ? list.get(0) : null;
    }
}
