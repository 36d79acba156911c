package com.beldara.sdk.Utils;

import android.text.TextUtils;

import com.beldara.sdk.api.helpers.BeldaraObjectInputStream;
import com.beldara.sdk.api.models.FieldDefinition;
import com.beldara.sdk.api.models.User;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Java serialization for the BLOB columns, and reflective reads of model fields by name.
 */
public class BlobUtils {

    /**
     * Null for null, or when the object cannot be serialized.
     */
    public static byte[] getBytesForBlob(Object object) {
        if (object == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bytes.toByteArray();
    }

    /**
     * Reads with BeldaraObjectInputStream, so blobs written under the old package names still
     * load. Null for null or unreadable bytes.
     */
    public static Object getObjectFromBlob(byte[] blob) {
        if (blob == null) {
            return null;
        }
        try (BeldaraObjectInputStream in = new BeldaraObjectInputStream(new ByteArrayInputStream(blob))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The named field of the class or of one of its superclasses, made accessible.
     */
    public static Field getField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Lists are joined with ", "; null stays null.
     */
    public static String getStringFromObject(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Collection) {
            return TextUtils.join(", ", (Collection<?>) value);
        }
        return String.valueOf(value);
    }

    /**
     * The user's value for the field (a static field or a custom one), null when empty.
     */
    public static String getStringValueFromField(FieldDefinition definition, User user) {
        String value = user.getRawValue(definition.getField_name());
        return TextUtils.isEmpty(value) ? null : value;
    }

    /**
     * The user's list value for the field (a static field or a custom one); a single text value
     * gives a list of one. Null when the user has no value.
     */
    public static ArrayList<String> getArrayListFromField(FieldDefinition definition, User user) {
        Object value;
        try {
            value = getField(user.getClass(), definition.getField_name()).get(user);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            value = user.getCustom_fields().get(definition.getField_name());
        }
        if (value == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>();
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                list.add(String.valueOf(item));
            }
        } else {
            list.add(String.valueOf(value));
        }
        return list;
    }

    public static Object getArrayFieldValue(Field field, User user) throws IllegalAccessException {
        return field.get(user);
    }
}
