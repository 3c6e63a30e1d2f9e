/*
 * Keeps radio stations in Realm with two flags, markAsFav and isSynced, which drive a favourites
 * sync. saveRadio upserts a station from a RadioDataBean, and updateFavStatus flips its favourite
 * flag. Paired queries split the unsynced rows into favourite and non-favourite sets for a sync
 * pass. markSynced sets the flag on a row without opening a transaction, so the caller must
 * already be inside one. getFavRadioBeans turns the favourites into ContentBeans ordered by title.
 */
package app.content.store;

import com.meltedor.android.application.AppController;
import com.meltedor.android.database.models.Radio;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.models.RadioDataBean;

import app.util.UrlUtils;
import app.dialogs.AppUtils;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

public class RadioStore {

    /**
     * Upserts a row keyed by radioId. Each call overwrites every display field and both flags,
     * whether the row is new or not.
     */
    public static void saveRadio(RadioDataBean bean, boolean markAsFav, boolean isSynced) {
        AppController.getInstance().getRealm().beginTransaction();
        RealmQuery<Radio> q = AppController.getInstance().getRealm().where(Radio.class);
        q.equalTo("radioId", bean.getRadioId());
        Radio radio = q.findFirst();

        if (radio == null) {
            radio = AppController.getInstance().getRealm().createObject(Radio.class, bean.getRadioId());
        }
        radio.setRadioTitle(bean.getRadioName());
        radio.setFavouriteCount(bean.getFavouriteCount());
        radio.setImageUrl(bean.getImageUrl());
        radio.setImageUrlThumbnail(bean.getImageUrlThumbnail());
        radio.setSmallImageUrl(bean.getSmallImageUrl());
        radio.setMarkAsFav(markAsFav);
        radio.setSynced(isSynced);
        AppController.getInstance().getRealm().copyToRealmOrUpdate(radio);
        AppController.getInstance().getRealm().commitTransaction();
    }

    public static void updateFavStatus(String radioId, boolean fav) {
        // The lookup runs outside a transaction; a write transaction is opened only when the row
        // exists, so an unknown id does nothing.
        RealmQuery<Radio> q = AppController.getInstance().getRealm().where(Radio.class);
        q.equalTo("radioId", radioId);
        Radio radio = q.findFirst();
        if (radio != null) {
            AppController.getInstance().getRealm().beginTransaction();
            radio.setMarkAsFav(fav);
            AppController.getInstance().getRealm().commitTransaction();
        }
    }

    public static boolean isRadioFav(String radioId) {
        RealmQuery<Radio> q = AppController.getInstance().getRealm().where(Radio.class);
        q.equalTo("radioId", radioId);
        Radio radio = q.findFirst();
        if (radio != null) {
            // This second lookup repeats the first with the same id, so it finds the same row; a
            // missing row returns false.
            RealmQuery<Radio> q2 = AppController.getInstance().getRealm().where(Radio.class);
            q2.equalTo("radioId", radioId);
            radio = q2.findFirst();
            return radio.isMarkAsFav();
        }
        return false;
    }

    /**
     * Unsynced rows that are not favourites; together with getFavUnsyncedRadios this covers every
     * row where isSynced is false.
     */
    public static RealmResults<Radio> getUnsyncedUnfavRadios() {
        RealmQuery<Radio> q = AppController.getInstance().getRealm().where(Radio.class);
        q.equalTo("markAsFav", false);
        q.equalTo("isSynced", false);
        RealmResults<Radio> radios = q.findAll();
        return radios;
    }

    public static RealmResults<Radio> getFavUnsyncedRadios() {
        RealmQuery<Radio> q = AppController.getInstance().getRealm().where(Radio.class);
        q.equalTo("markAsFav", true);
        q.equalTo("isSynced", false);
        RealmResults<Radio> radios = q.findAll();
        return radios;
    }

    /**
     * Returns null rather than an empty list when there are no favourites. Rows come back sorted
     * by ascending title.
     */
    public static ArrayList<ContentBean> getFavRadioBeans() {
        RealmQuery<Radio> q = AppController.getInstance().getRealm().where(Radio.class);
        q.equalTo("markAsFav", true);
        q.sort("radioTitle", Sort.ASCENDING);
        RealmResults<Radio> radios = q.findAll();
        if (radios == null || radios.isEmpty()) {
            return null;
        }

        ArrayList<ContentBean> beans = new ArrayList<>(radios.size());
        for (Radio radio : radios) {
            ContentBean bean = new ContentBean();
            bean.setRadioId(radio.getRadioId());
            // The title is stored in the radioDesc field, which insertIntoList reads to pick an
            // insert position.
            bean.setRadioDesc(radio.getRadioTitle());
            bean.setFavCount(radio.getFavouriteCount());
            bean.setImageUrl(radio.getImageUrl());
            bean.setImageUrlThumbnail(radio.getImageUrlThumbnail());
            bean.setSmallImageUrl(radio.getSmallImageUrl());
            insertIntoList(-1, bean, beans);
        }
        return beans;
    }

    /**
     * When position is -1, both branches append: beans.add(beans.size(), x) is the same as
     * beans.add(x). For example, with two beans already in the list, the new one goes to index 2
     * either way, so the sorted order is kept. For any other position, a bean whose first
     * character passes AppUtils.isUpperCaseLetter is appended, and any other bean is inserted at
     * position.
     */
    private static void insertIntoList(int position, ContentBean radio, ArrayList<ContentBean> beans) {
        String firstLetter = String.valueOf(AppUtils.charAtOrSpace(radio.getRadioDesc(), 0, true));
        if (AppUtils.isUpperCaseLetter(firstLetter)) {
            if (position == -1) {
                beans.add(beans.size(), radio);
            } else {
                beans.add(radio);
            }
        } else {
            if (position == -1) {
                beans.add(radio);
            } else {
                beans.add(position, radio);
            }
        }
    }

    /**
     * Rows returned by the query methods are managed Realm objects, so Realm only accepts this
     * change inside an open write transaction.
     */
    public static void markSynced(Radio radio) {
        radio.setSynced(true);
    }

    /**
     * Counts favourites in the database without loading rows and returns the number as a decimal
     * string.
     */
    public static String countFavRadios() {
        RealmQuery<Radio> q = AppController.getInstance().getRealm().where(Radio.class);
        q.equalTo("markAsFav", true);
        long count = q.count();
        return String.valueOf(count);
    }

    /**
     * True when any row is unsynced, whatever its favourite flag.
     */
    public static boolean hasUnsyncedRadios() {
        RealmQuery<Radio> q = AppController.getInstance().getRealm().where(Radio.class);
        q.equalTo("isSynced", false);
        RealmResults<Radio> radios = q.findAll();
        return radios != null && !radios.isEmpty();
    }

    public static void rewriteRadioUrls() {
        RealmResults<Radio> radios = AppController.getInstance().getRealm().where(Radio.class).findAll();
        if (radios == null || radios.isEmpty()) {
            return;
        }
        AppController.getInstance().getRealm().beginTransaction();
        for (Radio radio : radios) {
            // Only the three image links are rewritten, all in one commit opened above.
            radio.setImageUrl(UrlUtils.toHttps(radio.getImageUrl()));
            radio.setImageUrlThumbnail(UrlUtils.toHttps(radio.getImageUrlThumbnail()));
            radio.setSmallImageUrl(UrlUtils.toHttps(radio.getSmallImageUrl()));
        }
        AppController.getInstance().getRealm().commitTransaction();
    }
}
