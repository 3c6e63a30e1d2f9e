/*
 * Realm.init and setDefaultConfiguration must both run before getDefaultInstance, which keeps one
 * Realm per realm file for the life of the process. Every change goes between beginTransaction and
 * commitTransaction, and an object counts as stored while its realm field points at this Realm,
 * which manage sets and delete and remove clear.
 */
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Realm Java's io.realm.Realm, which can't run on a desktop JVM because its native
 * library doesn't load. It keeps the objects in memory, one table per class keyed by the field
 * marked @PrimaryKey, in the order they were added. Each commitTransaction writes every table and
 * the schema version as JSON (Gson) to files/&lt;realm file name&gt;.json, which is read on first
 * use, so the data outlives a restart. A stored version lower than the configured one runs the
 * configuration's migration and is then raised.
 */
public class Realm {
    private static final Gson GSON = new Gson();
    private static final Map<String, Realm> INSTANCES = new HashMap<>();
    private static File filesDir;
    private static RealmConfiguration defaultConfiguration;

    private final File file;
    private final Map<Class<?>, Map<Object, RealmObject>> tables = new LinkedHashMap<>();
    private long schemaVersion;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration, File file) {
        this.file = file;
        schemaVersion = configuration.getSchemaVersion();
        if (file.exists()) {
            load(configuration);
        }
    }

    public static synchronized void init(Context context) {
        filesDir = context.getFilesDir();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        // Realm.init in the library also installs a default configuration, so getDefaultInstance
        // works without setDefaultConfiguration; here it throws until both calls are made.
        if (filesDir == null || defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        File file = new File(filesDir, defaultConfiguration.getRealmFileName() + ".json");
        // Unlike the library, the same instance is given to every thread and caller, with no
        // reference count, close or thread check.
        Realm realm = INSTANCES.get(file.getPath());
        if (realm == null) {
            realm = new Realm(defaultConfiguration, file);
            INSTANCES.put(file.getPath(), realm);
        }
        return realm;
    }

    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + file);
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
        write();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        if (table(clazz).containsKey(primaryKeyValue)) {
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue + " .");
        }
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            primaryKeyField(clazz).set(object, primaryKeyValue);
            return manage(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Stores a copy of an unmanaged object; a managed one is returned as it is. */
    public <E extends RealmModel> E copyToRealm(E object, ImportFlag... flags) {
        checkInTransaction();
        if (((RealmObject) object).realm == this) {
            return object;
        }
        Object primaryKeyValue = primaryKey(object);
        if (table(object.getClass()).containsKey(primaryKeyValue)) {
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue + " .");
        }
        return manage(copy(object));
    }

    /**
     * Like copyToRealm, but an object with the same primary key is updated in place with the
     * values of the given one, and returned.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object, ImportFlag... flags) {
        checkInTransaction();
        if (((RealmObject) object).realm == this) {
            return object;
        }
        RealmObject stored = table(object.getClass()).get(primaryKey(object));
        if (stored == null) {
            return manage(copy(object));
        }
        copyFields(object, stored);
        return (E) stored;
    }

    /** Returns unmanaged copies, which later writes to the Realm leave alone. */
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) {
            copies.add(copy(object));
        }
        return copies;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        Map<Object, RealmObject> table = table(clazz);
        for (RealmObject object : table.values()) {
            object.realm = null;
        }
        table.clear();
    }

    public void deleteAll() {
        checkInTransaction();
        for (Class<?> clazz : tables.keySet()) {
            delete(clazz.asSubclass(RealmModel.class));
        }
    }

    void remove(RealmObject object) {
        checkInTransaction();
        table(object.getClass()).remove(primaryKey(object));
        object.realm = null;
    }

    Map<Object, RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, key -> new LinkedHashMap<>());
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private <E extends RealmModel> E manage(E object) {
        ((RealmObject) object).realm = this;
        table(object.getClass()).put(primaryKey(object), (RealmObject) object);
        return object;
    }

    private void load(RealmConfiguration configuration) {
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonObject root = GSON.fromJson(in, JsonObject.class);
            schemaVersion = root.get("schemaVersion").getAsLong();
            for (Map.Entry<String, JsonElement> table : root.getAsJsonObject("tables").entrySet()) {
                Class<? extends RealmObject> clazz = Class.forName(table.getKey()).asSubclass(RealmObject.class);
                for (JsonElement object : table.getValue().getAsJsonArray()) {
                    manage(GSON.fromJson(object, clazz));
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
        long version = configuration.getSchemaVersion();
        if (schemaVersion > version) {
            throw new IllegalArgumentException("Provided schema version " + version
                    + " is less than last set version " + schemaVersion + ".");
        }
        if (schemaVersion < version) {
            if (configuration.getMigration() != null) {
                configuration.getMigration().migrate(new DynamicRealm(), schemaVersion, version);
            }
            schemaVersion = version;
            write();
        }
    }

    /** Writes to a temporary file first, so a crash mid-write leaves the last commit readable. */
    private void write() {
        JsonObject root = new JsonObject();
        root.addProperty("schemaVersion", schemaVersion);
        JsonObject tablesJson = new JsonObject();
        for (Map.Entry<Class<?>, Map<Object, RealmObject>> table : tables.entrySet()) {
            JsonArray objects = new JsonArray();
            for (RealmObject object : table.getValue().values()) {
                objects.add(GSON.toJsonTree(object));
            }
            tablesJson.add(table.getKey().getName(), objects);
        }
        root.add("tables", tablesJson);
        File temp = new File(file.getPath() + ".tmp");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
            GSON.toJson(root, out);
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + file, e);
        }
        if (!temp.renameTo(file)) {
            throw new IllegalStateException("Could not write " + file);
        }
    }

    private static Field primaryKeyField(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                return field;
            }
        }
        // The library can store a class without a primary key; here every stored class needs a
        // @PrimaryKey field or this throws.
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no @PrimaryKey field.");
    }

    private static Object primaryKey(Object object) {
        try {
            return primaryKeyField(object.getClass()).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value of the named field of a stored object, as Realm's queries name fields. */
    static Object fieldValue(Object object, String fieldName) {
        // Only a plain field name is looked up; a dotted link path, which Realm queries accept,
        // ends in the not-found exception below.
        for (Class<?> clazz = object.getClass(); clazz != RealmObject.class; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // declared higher up, if anywhere
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in class '"
                + object.getClass().getSimpleName() + "'.");
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        try {
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            copyFields(object, copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Copies the stored fields (all but static and transient ones) of one object to another. */
    private static void copyFields(Object from, Object to) {
        for (Class<?> clazz = from.getClass(); clazz != RealmObject.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    field.setAccessible(true);
                    try {
                        field.set(to, field.get(from));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
